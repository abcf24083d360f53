package cn.callalin.android.core.permission.model;

/** One permission's outcome: granted, and whether the system would still show its request. */
public class PermissionModel {

    private final String permission;
    private boolean granted;
    private boolean shouldShowRequest;

    public PermissionModel(String permission) {
        this(permission, false, false);
    }

    public PermissionModel(String permission, boolean granted) {
        this(permission, granted, false);
    }

    public PermissionModel(String permission, boolean granted, boolean shouldShowRequest) {
        this.permission = permission;
        this.granted = granted;
        this.shouldShowRequest = shouldShowRequest;
    }

    public String getPermission() {
        return permission;
    }

    public boolean isGranted() {
        return granted;
    }

    public void setGranted(boolean granted) {
        this.granted = granted;
    }

    public boolean isShouldShowRequest() {
        return shouldShowRequest;
    }

    public void setShouldShowRequest(boolean shouldShowRequest) {
        this.shouldShowRequest = shouldShowRequest;
    }
}
