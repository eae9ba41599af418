/*
 * Keeps one process-wide holder of queued posts and seen post ids. Callers read and change both
 * fields directly, and isSeen only checks whether an id was added to the set.
 */
package app.shared.core.managers;

import com.quabeto.talklife.model.QuestionDTO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The posts waiting to pop up on the main screen, and the ids of those already shown in this run.
 */
public class QuestionCache {

    private static QuestionCache instance;

    public ArrayList<QuestionDTO> questions = new ArrayList<>();
    public final Set<String> seenIds = new HashSet<>();

    /**
     * Synchronized so two threads asking at the same time cannot each create a holder.
     */
    public static synchronized QuestionCache getInstance() {
        if (instance == null) {
            instance = new QuestionCache();
        }
        return instance;
    }

    public boolean isSeen(String questionId) {
        return seenIds.contains(questionId);
    }
}
