package cn.callalin.android.core.api.exception;

/** The Activity or other object a callback held weakly is gone or finishing. */
public class WeakRefLostException extends RuntimeException {

    public WeakRefLostException(String message) {
        super(message);
    }
}
