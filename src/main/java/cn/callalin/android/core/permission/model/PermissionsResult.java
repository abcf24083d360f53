package cn.callalin.android.core.permission.model;

import java.util.List;

/** The outcome of a permission request: whether all were granted, and each permission's own. */
public class PermissionsResult {

    private final boolean grantedAll;
    private final List<PermissionModel> permissions;

    public PermissionsResult(boolean grantedAll, List<PermissionModel> permissions) {
        this.grantedAll = grantedAll;
        this.permissions = permissions;
    }

    public boolean getGrantedAll() {
        return grantedAll;
    }

    public List<PermissionModel> getPermissions() {
        return permissions;
    }
}
