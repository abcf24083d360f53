/*
 * Gates startup on location, external storage and phone-state permissions. On API 23 and above,
 * when PermissionUtils.hasPermissions reports them not held, the first call shows a guide dialog
 * that lists the three permissions. The permissions are requested when the dialog's callback
 * fires, whatever its confirmed value. Later calls request them directly. Below API 23, or when
 * the permissions are held, the callback immediately gets a granted result with an empty list.
 */
package cn.callalin.android.voyager.splash;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import cn.callalin.android.core.permission.callback.PermissionCallback;
import cn.callalin.android.core.permission.dialog.PermissionGuideDialog;
import cn.callalin.android.core.permission.model.PermissionGuideModel;
import cn.callalin.android.core.permission.model.PermissionsResult;
import cn.callalin.android.core.permission.mvp.PermissionItemModel;
import cn.callalin.android.core.utils.PermissionUtils;
import cn.callalin.android.voyager.R;
import cn.callalin.android.voyager.lib.util.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

class PermissionHelper {
    static void checkAndRequest(FragmentActivity activity, PermissionCallback callback) {
        // 6.0 及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !PermissionUtils.hasPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE)) {
            if (PrefsUtils.getBoolean("key_show_permission_guide_dialog", true)) {
                showPermissionGuide(
                        activity,
                        activity.getSupportFragmentManager(),
                        callback
                );
                // The flag is cleared as soon as the dialog is shown, not when the user answers
                // it. The guide therefore appears at most once, even if the app closes before the
                // user responds.
                PrefsUtils.putBoolean("key_show_permission_guide_dialog", false);
            } else {
                PermissionUtils.requestPermissions(
                        activity, callback,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE);
            }
        } else {
            // No request is made on this path, so the callback runs synchronously inside
            // checkAndRequest.
            callback.onPermissionsResult(new PermissionsResult(true, new ArrayList<>()));
        }
    }

    private static void showPermissionGuide(
            final Activity activity,
            FragmentManager fragmentManager,
            final PermissionCallback callback
    ) {
        // Item order matches the permission order used in every request: location, storage, phone
        // state.
        List<PermissionItemModel> list = new ArrayList<>();
        list.add(new PermissionItemModel("定位信息", "开启定位权限，便于使用路线及导航相关功能", R.drawable.vyg__ic_permission_location));
        list.add(new PermissionItemModel("手机存储", "开启手机存储权限，便于存储相关路线数据，使用离线地图功能", R.drawable.vyg__ic_permission_storage));
        list.add(new PermissionItemModel("手机状态", "开启手机状态权限，便于提供更精准的推荐服务", R.drawable.vyg__ic_permission_phone));
        PermissionGuideDialog.show(fragmentManager, new PermissionGuideModel(
                "温馨提示",
                "感谢您下载火星路线，为了给您提供更好的体验，建议您自行开启以下权限",
                "知道了",
                list
        ), confirmed -> PermissionUtils.requestPermissions(
                activity, callback,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE));
    }
}
