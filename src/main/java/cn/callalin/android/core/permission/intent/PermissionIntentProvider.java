package cn.callalin.android.core.permission.intent;

import android.content.Intent;

/** The system screen where this app's permissions are set, on a given vendor's system. */
public interface PermissionIntentProvider {
    Intent createIntent();
}
