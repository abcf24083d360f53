package cn.callalin.android.core.permission.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** The platform's details page of this app. */
public class DefaultPermissionSettings implements PermissionIntentProvider {

    private final Context context;

    public DefaultPermissionSettings(Context context) {
        this.context = context;
    }

    @Override
    public Intent createIntent() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
