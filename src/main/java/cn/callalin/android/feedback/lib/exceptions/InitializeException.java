package cn.callalin.android.feedback.lib.exceptions;

/**
 * The feedback library was used before FeedbackManager.init.
 */
public class InitializeException extends RuntimeException {
    public InitializeException(String message) {
        super(message);
    }
}
