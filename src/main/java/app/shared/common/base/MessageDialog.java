/*
 * Carries the content of a message dialog as immutable fields; this class only holds them and
 * shows nothing itself.
 */
package app.shared.common.base;

/**
 * What a screen's message dialog shows: title, message, the two button labels (null for no button)
 * and who hears the answer. BaseActivity.showDialog shows it.
 */
public class MessageDialog {

    /**
     * Callbacks for each possible answer: the positive button, the negative button, or the dialog
     * closing.
     */
    public interface Listener {
        void onPositive();

        void onNegative();

        void onDismiss();
    }

    public final String title;
    public final String message;
    public final String positive;
    public final String negative;
    public final Listener listener;

    public MessageDialog(String title, String message, String positive, String negative, Listener listener) {
        this.title = title;
        this.message = message;
        this.positive = positive;
        this.negative = negative;
        this.listener = listener;
    }
}
