/*
 * Runs a user-triggered update check. It shows a blocking progress dialog and fetches update info
 * on a background task. When the server version is newer than the running version name, it passes
 * the info to UpdateApkManager.handleUpdateInfo; otherwise it shows a toast. The dialog is
 * dismissed in every outcome, including network errors.
 */
package cn.callalin.android.core.update;

import android.app.Activity;
import android.app.ProgressDialog;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.AppUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.ToastUtils;

/**
 * 检查更新
 */
public class UpdateChecker {
    private static final String TAG = UpdateChecker.class.getSimpleName();

    /**
     * Single shared instance; the class holds no per-call state.
     */
    private static final UpdateChecker INSTANCE = new UpdateChecker();

    private UpdateChecker() {
    }

    public static UpdateChecker getInstance() {
        return INSTANCE;
    }

    /**
     * 手动检测更新
     *
     * @param activity 容器界面
     */
    public void checkUpdate(Activity activity) {

        // The dialog cannot be cancelled, so the user waits until the background task dismisses it
        // in finally.
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("正在检查更新,请稍侯...");
        progressDialog.show();

        CallalinConfig.executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    UpdateApi updateApi = new UpdateApi();
                    CheckUpdateInfo checkUpdateInfo = updateApi.fetchManualUpdate();

                    if (isNewerVersion(checkUpdateInfo)) {
                        showUpdate(checkUpdateInfo);
                    } else {
                        ToastUtils.showToast("当前已是最新版本");
                    }
                } catch (Exception e) {
                    LogUtils.exception(TAG, e);
                    // Any exception during fetch or comparison is reported to the user as a
                    // network error.
                    ToastUtils.showToast("网络连接出错");
                } finally {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * 更新版本比较
     *
     * @param checkUpdateInfo 服务器端最新版本信息
     * @return 服务器端版本是否比当前版本新
     */
    private boolean isNewerVersion(CheckUpdateInfo checkUpdateInfo) {
        // Null info counts as not newer. Example: running 1.2.3 against server 1.3.0 gives 1002003
        // - 1003000 = -997, so the server version is newer.
        boolean flag = false;
        if (checkUpdateInfo != null) {
            Version myVersion = new Version(AppUtils.getVersionName());
            Version newVersion = new Version(checkUpdateInfo.getVersion());
            LogUtils.info("jdoe", "myVersion=" + myVersion + ",newVersion=" + newVersion);
            if (myVersion.compareVersion(newVersion) >= 0) {
                LogUtils.info("jdoe", "服务器返回的版本号不比我方大");
            } else {
                flag = true;
            }
        }
        return flag;
    }

    private void showUpdate(CheckUpdateInfo checkUpdateInfo) {
        UpdateApkManager.handleUpdateInfo(checkUpdateInfo);
    }
}
