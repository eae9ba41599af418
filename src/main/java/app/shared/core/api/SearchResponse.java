/*
 * Gson fills each list from its own key, so users, blogs, questions and answers arrive separately.
 * The three counts cover only users, questions and answers; there is no count for blogs.
 */
package app.shared.core.api;

import com.google.gson.annotations.SerializedName;
import com.quabeto.talklife.model.MainComment;
import com.quabeto.talklife.model.QuestionDTO;
import com.quabeto.talklife.model.Users;

import java.util.List;

/**
 * One page of keyword search results; the counts are how many of each kind have been sent so far,
 * which the next page request sends back.
 */
public class SearchResponse extends ApiResponse {

    @SerializedName("UsersCount")
    public int usersCount;
    @SerializedName("QuestionsCount")
    public int questionsCount;
    @SerializedName("AnswersCount")
    public int answersCount;
    @SerializedName("Users")
    public List<Users> users;
    /**
     * Blogs and questions share the QuestionDTO type but come under separate keys.
     */
    @SerializedName("Blogs")
    public List<QuestionDTO> blogs;
    @SerializedName("Questions")
    public List<QuestionDTO> questions;
    @SerializedName("Answers")
    public List<MainComment> answers;
}
