/*
 * Runs after every change to the post screen's comment input. It sets the Send button's state and
 * then checks whether the cursor is inside an @-word. If so, it creates the MentionSuggestions
 * popup when first needed and searches; otherwise it dismisses any popup already open.
 */
package app.shared.core;

import android.content.Context;
import android.text.Editable;

import com.quabeto.talklife.PostDetailActivity;

import app.shared.core.mention.MentionSuggestions;
import app.shared.core.text.BaseTextWatcher;

/**
 * Watches the comment input: Send is enabled only while there is text, and a word starting with
 * "@" just before the cursor is looked up as a user to mention (curtag marks where it starts).
 */
public class MentionTextWatcher extends BaseTextWatcher {

    private final PostDetailActivity activity;
    private final Context context;

    public MentionTextWatcher(PostDetailActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        boolean blank = text.trim().isEmpty();
        activity.sendButton.setEnabled(!blank);
        // A disabled Send button is also drawn at half opacity.
        activity.sendButton.setAlpha(blank ? 0.5f : 1f);

        int cursor = activity.commentInput.getSelectionEnd();
        // The last '@' at or before the cursor counts only if it starts the text or follows
        // whitespace, and no whitespace lies between it and the cursor. Example: in "hi @an" with
        // the cursor at 6, at is 3 and the query is "@an"; in "mail@x" the '@' follows 'l', so
        // there is no lookup.
        int at = cursor > 0 ? text.lastIndexOf('@', cursor - 1) : -1;
        boolean typingMention = at >= 0 && (at == 0 || Character.isWhitespace(text.charAt(at - 1)));
        for (int i = at + 1; typingMention && i < cursor; i++) {
            typingMention = !Character.isWhitespace(text.charAt(i));
        }
        if (typingMention) {
            // curtag keeps the '@' position so that a chosen mention can replace the word from
            // there.
            activity.curtag = at;
            if (activity.mentionSuggestions == null) {
                activity.mentionSuggestions = new MentionSuggestions(context, activity.commentInput, activity.mentionCallback);
            }
            activity.mentionSuggestions.search(text.substring(at, cursor));
        } else if (activity.mentionSuggestions != null) {
            activity.mentionSuggestions.dismiss();
        }
    }
}
