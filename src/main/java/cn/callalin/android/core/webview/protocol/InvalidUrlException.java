package cn.callalin.android.core.webview.protocol;

/** A page asked for a request to a URL that can't be used. */
public class InvalidUrlException extends Exception {

    public InvalidUrlException(String message) {
        super(message);
    }
}
