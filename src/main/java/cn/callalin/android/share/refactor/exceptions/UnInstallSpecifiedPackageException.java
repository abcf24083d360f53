package cn.callalin.android.share.refactor.exceptions;

public class UnInstallSpecifiedPackageException extends Exception {

    public UnInstallSpecifiedPackageException(String message) {
        super(message);
    }
}
