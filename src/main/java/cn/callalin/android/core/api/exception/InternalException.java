package cn.callalin.android.core.api.exception;

/** Anything else that went wrong on the app's side, such as a body that is no envelope. */
public class InternalException extends Exception {

    public InternalException(String message) {
        super(message);
    }

    public InternalException(Throwable cause) {
        super(cause);
    }
}
