package cn.callalin.android.core.api.exception;

/** The server could not be reached, or answered with an HTTP error status. */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
