package cn.callalin.android.feedback.lib.exceptions;

/**
 * The feedback library was set up with a context that is not the application.
 */
public class ApplicationException extends RuntimeException {
    public ApplicationException(String message) {
        super(message);
    }
}
