package app.main.core.api;

import com.google.gson.annotations.SerializedName;
import com.quabeto.talklife.model.QuestionDTO;

import java.util.List;

import app.shared.core.api.ApiResponse;

/**
 * A page of posts.
 */
public class QuestionListResponse extends ApiResponse {

    @SerializedName("Questions")
    public List<QuestionDTO> questions;
}
