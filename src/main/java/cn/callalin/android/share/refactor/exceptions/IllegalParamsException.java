package cn.callalin.android.share.refactor.exceptions;

public class IllegalParamsException extends RuntimeException {

    public IllegalParamsException(String message) {
        super(message);
    }
}
