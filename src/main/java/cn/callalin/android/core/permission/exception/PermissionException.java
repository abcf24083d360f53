package cn.callalin.android.core.permission.exception;

/** A system call was refused for a missing permission. */
public class PermissionException extends Exception {

    public PermissionException(Throwable cause) {
        super(cause);
    }
}
