/*
 * Downloads an update APK through the download service, shows its progress as a notification,
 * records each finished package in a local table and opens the system installer for it. A download
 * starts with download(), which cancels the previous task and hands a DownloadTaskListener to the
 * manager. The listener receives the task id through onResult and stores it in shared preferences.
 * It then ignores every event whose id is not the stored one, so only the latest download reacts.
 * handleUpdateInfo later decides whether to offer a stored package for install or to open the
 * update screen. cleanDownloadedApks removes packages that are no newer than the running app and
 * then sends the saved install-complete report.
 */
package cn.callalin.android.core.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.db.SqlQuery;
import cn.callalin.android.core.task.TaskScheduler;
import cn.callalin.android.core.update.db.DownloadApkDb;
import cn.callalin.android.core.update.db.DownloadApkEntity;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.FileUtils2;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.SharedPrefsUtils;
import cn.callalin.android.core.utils.StatUtils;
import cn.callalin.android.core.utils.StorageUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.core.utils.DeviceUtils;
import cn.callalin.android.download.DownloadProgress;
import cn.callalin.android.download.DownloadStatusChange;
import cn.callalin.android.download.DownloadUtils;
import cn.callalin.android.download.client.Callback;
import cn.callalin.android.download.client.DownloadManager;
import cn.callalin.android.download.client.DownloadServiceConnection;

import java.io.File;
import java.util.List;

/**
 * 控制apk下载与安装
 */
public class UpdateApkManager {

    /**
     * Tells the caller that a download has ended. The listener calls it after a failure status,
     * and after onTaskFinished handles its own task id, whether or not the package was accepted.
     */
    interface FinishCallback {
        void onFinished();
    }

    /**
     * Package-visible setter for the install-dialog counter. handleUpdateInfo compares this
     * counter with three, and showInstallDialog raises it by one for each dialog shown.
     */
    static void setInstallDialogCount(int count) {
        saveInstallDialogCount(count);
    }

    /**
     * 下载更新包
     *
     * @param trackAction 下载、安装完成后的上报信息
     * @param callback    下载结束后的回调
     */
    public static void download(String url, final CheckUpdateInfo.TrackAction trackAction, FinishCallback callback) {
        // Removes the previous task, whose id is stored in preferences, and clears this app's
        // notifications before starting a new download.
        cancelDownload();
        File dirFile = new File(getApkDir());
        // mkdir creates only the last path segment, so the parent cache directory must already
        // exist.
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        // The current time in milliseconds names the file, so each call writes a new file instead
        // of overwriting an earlier package.
        File file = new File(getApkDir(), System.currentTimeMillis() + ".apk");
        // One listener fills two roles. It is the enqueue result callback, which supplies the task
        // id, and it is the service connection that receives progress, status and finish events.
        DownloadTaskListener listener = new DownloadTaskListener(url, file, trackAction, callback);
        DownloadManager
                .getInstance()
                .enqueue(new DownloadManager
                        .Request(url)
                        .setDownloadGroup("callalin:updateapp")
                        .setNetworkType(3)
                        .setStorePath(file), listener);

        // Registers the listener for service events; the listener itself filters those events by
        // task id.
        DownloadManager
                .getInstance()
                .addListener(listener);
    }

    /**
     * Apk下载路径
     *
     * @return apk下载路径
     */
    public static String getApkDir() {
        // Prefers the external cache path plus /apk, and falls back to the cache dir plus
        // /cache/apk when the external path is null.
        return StorageUtils.getExternalCachePath() != null ? StorageUtils.getExternalCachePath() + "/apk" : StorageUtils.getCacheDirPath() + "/cache/apk";
    }

    /**
     * Holds the install-complete report URL saved when a download finishes; an empty string means
     * no report is pending.
     */
    public static String getInstallComplete() {
        return SharedPrefsUtils.getString("update_apk_manager", "install_complete", "");
    }

    public static void setInstallComplete(String value) {
        SharedPrefsUtils.putString("update_apk_manager", "install_complete", value);
    }

    /**
     * 程序启动，清除已安装过的更新包
     * 并上报安装完成
     */
    public static void cleanDownloadedApks() {
        // Runs as a background task because it queries the database and deletes files.
        CallalinConfig.executeTask(new Runnable() {
            @Override
            public void run() {
                boolean needInstall = false;
                try {
                    List<DownloadApkEntity> list = DownloadApkDb.getInstance()
                            .queryList(DownloadApkEntity.class, new SqlQuery("select * from t_download_apk"));
                    if (!CollectionUtils.isEmpty(list)) {
                        for (DownloadApkEntity apkEntity : list) {
                            // A version code of zero is skipped. A package at or below the running
                            // version code is removed, both its file and its row. For example, a
                            // stored code of 205 with running code 205 is deleted.
                            if (apkEntity.getDownloadedVersionCode() != 0
                                    && apkEntity.getDownloadedVersionCode() <= DeviceUtils.getVersionCode()) {
                                needInstall = true;
                                FileUtils2.deleteFile(apkEntity.getStorePath());
                                DownloadApkDb.getInstance()
                                        .delete(DownloadApkEntity.class, apkEntity.getId());
                            }
                        }
                        // The report is sent only if at least one package was removed. The stored
                        // URL is cleared after createRequest returns, so the report is not
                        // repeated on the next start.
                        if (needInstall) {
                            String url = getInstallComplete();
                            if (!StringUtils.isEmpty(url)) {
                                UpdateApi updateApi = new UpdateApi("");
                                updateApi.createRequest(url);
                                setInstallComplete("");
                            }

                        }
                    }
                } catch (Exception e) {
                    // Any database or file error is logged, and the pending report stays stored
                    // for a later start.
                    LogUtils.exception("Exception", e);
                }
            }
        });
    }

    /**
     * Id of the latest enqueued download, written by DownloadTaskListener.onResult; zero when none
     * has been stored.
     */
    private static long getUpdateTaskId() {
        return SharedPrefsUtils.getLong("update_apk_manager", "update_apk_task_id", 0L);
    }

    private static void saveUpdateTaskId(long taskId) {
        SharedPrefsUtils.putLong("update_apk_manager", "update_apk_task_id", taskId);
    }

    public static void cancelDownload() {
        NotificationManager manager = (NotificationManager) CallalinConfig.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
        DownloadManager.getInstance().remove(getUpdateTaskId());
    }

    /**
     * Takes update info from the server. With no stored packages it opens the update screen.
     * Otherwise it looks for a stored package whose version code exceeds the running one and whose
     * archive version name is at least the server's. If none matches, the dialog counter resets
     * and the update screen opens. If one matches, the install dialog is offered at most once a
     * day, and only while fewer than three dialogs have been shown.
     */
    public static void handleUpdateInfo(final CheckUpdateInfo updateInfo) {
        final List<DownloadApkEntity> downloadApkEntities = DownloadApkDb.getInstance()
                .queryList(DownloadApkEntity.class, new SqlQuery("select * from t_download_apk"));
        if (CollectionUtils.isEmpty(downloadApkEntities)) {
            showUpdateActivity(updateInfo);
            return;
        } else {
            try {
                // 查找已下载且版本不低于服务器版本的更新包
                int position = -1;
                for (int index = 0; index < downloadApkEntities.size(); index++) {
                    DownloadApkEntity entity = downloadApkEntities.get(index);
                    // Example: with running code 100, a package with code 101 and name 2.1.0 is
                    // compared with server 2.0.5. That gives 2001000 - 2000005 = 995, which is at
                    // least zero, so the package is chosen.
                    if (entity.getDownloadedVersionCode() == 0 || entity.getDownloadedVersionCode() <= DeviceUtils.getVersionCode()) {
                        continue;
                    }
                    // The version name comes from the archive file itself, not from the table row.
                    Version myVersion = new Version(DownloadUtils.getArchiveVersionName(CallalinConfig.getContext(), entity.getStorePath()));
                    Version newVersion = new Version(updateInfo.getVersion());
                    LogUtils.info("UpdateApkManager", "myVersion=" + myVersion + ",newVersion=" + newVersion);
                    if (myVersion.compareVersion(newVersion) >= 0) {
                        LogUtils.info("UpdateApkManager", "服务器返回的版本号不比我方大");
                        position = index;
                        break;
                    }
                }
                if (position < 0) {
                    saveInstallDialogCount(0);
                    showUpdateActivity(updateInfo);
                    return;
                }
                // The counter resets here only when no package matches. So once three dialogs have
                // been shown, no more are offered while a matching package remains.
                if (UpdateApkManager.getInstallDialogCount() < 3) {
                    TaskScheduler.DayRunner dayRunner = TaskScheduler.DayRunner
                            .create(CallalinConfig.getContext(), "UpdateApkManager.dayRunnerName");
                    // The day runner is marked done before the dialog is requested. The daily slot
                    // is therefore used up even if no usable activity is present when the dialog
                    // would show.
                    if (dayRunner != null && !dayRunner.isDoneToday()) {
                        dayRunner.markDone();
                        showInstallDialog(downloadApkEntities.get(position).getStorePath());
                    }
                }
            } catch (Exception e) {
                // A failure while reading the archive or comparing versions falls back to the
                // update screen.
                showUpdateActivity(updateInfo);
                LogUtils.error("updateApkManager", e.toString());
            }
        }
    }

    /**
     * Builds a non-cancelable dialog on the UI thread over the current activity. The counter rises
     * when the dialog is shown, not when the user taps a button.
     */
    private static void showInstallDialog(final String apkPath) {
        ToastUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = CallalinConfig.getCurrentActivity();
                if (activity != null && !activity.isFinishing()) {
                    new AlertDialog.Builder(activity)
                            .setTitle("新版本安装")
                            .setMessage("检查到您有最新版本应用已下载，是否进行安装?")
                            .setCancelable(false)
                            .setNegativeButton("暂不安装", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    StatUtils.onEvent("core", "引导安装弹窗-暂不安装");
                                }
                            })
                            .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    StatUtils.onEvent("core", "引导安装弹窗-立即安装");
                                    // The application context starts the installer, which is why
                                    // FLAG_ACTIVITY_NEW_TASK is set. setFileIntent attaches the
                                    // file with the package-archive MIME type.
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    FileUtils2.setFileIntent(CallalinConfig.getContext(), intent, "application/vnd.android.package-archive", new File(apkPath), true);
                                    CallalinConfig.getContext().startActivity(intent);
                                }
                            })
                            .create()
                            .show();
                    UpdateApkManager.setInstallDialogCount(UpdateApkManager.getInstallDialogCount() + 1);
                }
            }
        });
    }

    /**
     * Opens the update screen only when a current activity exists; otherwise the info is dropped.
     */
    private static void showUpdateActivity(final CheckUpdateInfo updateInfo) {
        ToastUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = CallalinConfig.getCurrentActivity();
                if (activity != null) {
                    UpdateInfoActivity.launch(activity, updateInfo);
                }
            }
        });
    }

    /**
     * Counts install dialogs shown; stored in preferences so the limit holds across restarts.
     */
    private static int getInstallDialogCount() {
        return SharedPrefsUtils.getInt("update_apk_manager", "install_dialog", 0);
    }

    private static void saveInstallDialogCount(int count) {
        SharedPrefsUtils.putInt("update_apk_manager", "install_dialog", count);
    }

    /**
     * Connects one enqueued download to the download service. Its result callback stores the task
     * id. Its service callbacks update the notification, handle failure statuses and, on finish,
     * check the APK and install it.
     */
    private static class DownloadTaskListener extends DownloadServiceConnection
            implements Callback<Long> {
        private NotificationManager notificationManager;
        private File apkFile;
        /**
         * Zero until onResult delivers the id assigned by the download manager.
         */
        private long taskId;
        private String url;
        private CheckUpdateInfo.TrackAction trackAction;
        private int notificationId;
        private FinishCallback callback;

        public DownloadTaskListener(String url, File file, CheckUpdateInfo.TrackAction trackAction, FinishCallback callback) {
            notificationManager = (NotificationManager) CallalinConfig
                    .getContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification channels exist from Android O onward. onProgress builds with the same
            // channel id, so the channel must be created first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final String channelId = "callalin_update_apk_manager_download_channel";
                NotificationChannel channel = new NotificationChannel(
                        channelId,
                        "检查更新",
                        NotificationManager.IMPORTANCE_LOW
                );
                notificationManager.createNotificationChannel(channel);
            }
            // The current time cast to int gives each listener its own notification id; the cast
            // keeps only the low 32 bits.
            notificationId = (int) System.currentTimeMillis();
            this.apkFile = file;
            this.url = url;
            this.trackAction = trackAction;
            this.callback = callback;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onProgress(List<DownloadProgress> list) {
            // Both checks are needed. The stored id must equal this listener's id, and the list
            // may carry progress for other tasks.
            if (!isCurrentTask() || CollectionUtils.isEmpty(list)) {
                return;
            }
            DownloadProgress downloadProgress = null;
            for (DownloadProgress d : list) {
                if (d.taskId == taskId) {
                    downloadProgress = d;
                    break;
                }
            }
            if (downloadProgress != null) {
                final long total = downloadProgress.contentLength;
                // With a zero or unknown content length no notification is posted, which also
                // avoids dividing by zero.
                if (total > 0) {
                    // Multiplying before dividing keeps precision in long arithmetic. For example,
                    // 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25.
                    final int progress = (int) (100 * downloadProgress.downloadedLength / total);
                    ApplicationInfo appInfo = CallalinConfig.getContext().getApplicationInfo();
                    LogUtils.debug("UpdateApkManager", "onDownloadProgressChange,progress: " + progress);
                    NotificationCompat.Builder builder = null;
                    // The builder that takes a channel id is used from Android O onward. Earlier
                    // versions use the deprecated constructor, which the suppression covers.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        builder = new NotificationCompat.Builder(CallalinConfig.getContext(), "callalin_update_apk_manager_download_channel");
                    } else {
                        //noinspection deprecation
                        builder = new NotificationCompat.Builder(CallalinConfig.getContext());
                    }
                    builder
                            .setAutoCancel(true)
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setSmallIcon(appInfo.icon)
                            .setTicker("")
                            .setProgress(100, progress, false)
                            .setContentTitle(DownloadUtils.getAppLabel(CallalinConfig.getContext()) + "更新包下载")
                            .setContentText("正在下载:" + progress + "%")
                            .setWhen(System.currentTimeMillis());
                    Notification notification = builder.build();

                    // Reusing notificationId replaces the previous progress notification instead
                    // of stacking new ones.
                    notificationManager.notify(notificationId, notification);
                }
            }
        }

        @Override
        public void onStatusChanged(DownloadStatusChange statusChange) {
            if (!isCurrentTask() || statusChange.taskId != taskId) {
                return;
            }
            LogUtils.debug("UpdateApkManager", "onDownloadStatusChange: " + statusChange.status);
            switch (statusChange.status) {
                // Statuses 128 and 512 end the attempt. The notification is removed, the task is
                // dropped, the listener unbinds and the callback fires.
                case 128:
                case 512:
                    LogUtils.debug("UpdateApkManager", "下载出现异常");
                    ToastUtils.showToast("下载出现异常，请重试");
                    notificationManager.cancel(notificationId);
                    DownloadManager.getInstance().remove(taskId);
                    DownloadManager.getInstance().unbindService(this);
                    if (callback != null) {
                        callback.onFinished();
                    }
                    break;
                // Status 256, logged as killed by the system, resumes the same task instead of
                // failing it.
                case 256:
                    LogUtils.debug("UpdateApkManager", "STATUS_KILLED_BY_SYS");
                    DownloadManager.getInstance().resume(taskId);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onTaskFinished(long taskId) {
            // Checked before the try block so that finish events of other tasks do not reach the
            // finally callback.
            if (taskId != this.taskId) {
                return;
            }
            try {
                if (!isCurrentTask()) {
                    return;
                }
                // A package whose name is unreadable or differs from this app's is removed from
                // the manager. It is never recorded or installed, though the callback still fires
                // in finally.
                CharSequence archivePackageName = DownloadUtils.getArchivePackageName(CallalinConfig.getContext(), apkFile.getAbsolutePath());
                if (TextUtils.isEmpty(archivePackageName)
                        || !TextUtils.equals(archivePackageName, CallalinConfig.getContext().getPackageName())) {
                    DownloadManager.getInstance().remove(taskId);
                    LogUtils.debug("UpdateApkManager", "安装包异常，无法安装");
                    DownloadManager.getInstance().unbindService(this);
                    return;
                }
                // The stored row lets handleUpdateInfo offer the package later, and lets
                // cleanDownloadedApks delete it once the app reaches its version code.
                DownloadApkEntity downloadApkEntity = new DownloadApkEntity();
                downloadApkEntity.setDownloadedVersionCode(DownloadUtils.getArchiveVersionCode(CallalinConfig.getContext(), apkFile.getAbsolutePath()));
                downloadApkEntity.setStorePath(apkFile.getAbsolutePath());
                downloadApkEntity.setUrl(url);
                DownloadApkDb.getInstance().insert(downloadApkEntity);
                if (trackAction != null) {
                    // The install-complete URL is saved for cleanDownloadedApks to send on a later
                    // start. The download-complete report is sent now, on a background task.
                    setInstallComplete(trackAction.getInstall().getComplete());
                    CallalinConfig.executeTask(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CheckUpdateInfo.TrackActionItem item = trackAction.getDownload();
                                UpdateApi updateApi = new UpdateApi("");
                                updateApi.createRequest(item.getComplete());
                            } catch (Exception e) {
                                LogUtils.exception("UpdateApkManager", e);
                            }
                        }
                    });
                }
                notificationManager.cancel(notificationId);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                FileUtils2.setFileIntent(CallalinConfig.getContext(), intent, "application/vnd.android.package-archive", apkFile, true);
                CallalinConfig.getContext().startActivity(intent);
                DownloadManager.getInstance().unbindService(this);
            } catch (Exception e) {
                // On any failure the notification is removed and the listener unbinds; a row that
                // was already inserted stays in the table.
                notificationManager.cancel(notificationId);
                DownloadManager.getInstance().unbindService(this);
                LogUtils.exception("UpdateApkManager", e);
            } finally {
                if (callback != null) {
                    callback.onFinished();
                }
            }
        }

        @Override
        public void onResult(Long result) {
            // Saving the id makes this listener the current task and lets cancelDownload remove
            // the task later.
            this.taskId = result;
            saveUpdateTaskId(taskId);
        }

        /**
         * A newer download overwrites the stored id, so an older listener stops reacting to all
         * events.
         */
        private boolean isCurrentTask() {
            long taskId = getUpdateTaskId();
            return this.taskId == taskId;
        }
    }
}
