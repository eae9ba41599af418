/*
 * One callback per tappable part of a post view, so a single listener can serve every post row;
 * the star and heart callbacks also get the tapped button, and the heart one its count view, along
 * with the post and its current state.
 */
package app.shared.core.listener;

import android.widget.ImageButton;
import android.widget.TextView;

import com.quabeto.talklife.model.QuestionDTO;

/**
 * What a post view reports when its parts are tapped.
 */
public interface ItemActionListener {

    void onUserClick(String userId);

    void onImageClick(String imagePath);

    void onAvatarClick(QuestionDTO question);

    void onOptionsClick(QuestionDTO question);

    void onKeywordClick(boolean isStarred, String keyword);

    void onModToolsClick(QuestionDTO question);

    void onStarClick(QuestionDTO question, boolean isStarred, ImageButton starButton);

    void onHeartClick(QuestionDTO question, boolean isHeart, ImageButton heartButton, TextView heartCount);

    void onPostClick(QuestionDTO question);

    void onPostAction(QuestionDTO question, boolean value);

    void onShareClick(QuestionDTO question);

    void onCommentClick(QuestionDTO question);
}
