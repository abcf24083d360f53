package cn.callalin.android.download.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.download.DownloadEntity;
import cn.callalin.android.download.DownloadProgress;
import cn.callalin.android.download.DownloadStatusChange;
import cn.callalin.android.download.client.DownloadListener2;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shows a notification for each task enqueued with notification on, and keeps it up to date with
 * the task's progress and end.
 */
public class DownloadNotifier implements DownloadListener2 {

    private static final String CHANNEL = "callalin_download_channel";
    private static final DownloadNotifier instance = new DownloadNotifier();

    private final Map<Long, String> titles = new ConcurrentHashMap<>();

    public static DownloadNotifier getInstance() {
        return instance;
    }

    public void show(DownloadEntity entity) {
        titles.put(entity.getId(), entity.getTitle() == null ? "" : entity.getTitle());
        notify(entity.getId(), "等待下载", 0, true);
    }

    public void cancel(long taskId) {
        if (titles.remove(taskId) != null) {
            ((NotificationManager) CallalinConfig.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel((int) taskId);
        }
    }

    @Override
    public void onProgress(List<DownloadProgress> progress) {
        for (DownloadProgress item : progress) {
            if (titles.containsKey(item.taskId) && item.contentLength > 0) {
                int percent = (int) (item.downloadedLength * 100 / item.contentLength);
                notify(item.taskId, "正在下载:" + percent + "%", percent, true);
            }
        }
    }

    @Override
    public void onStatusChanged(DownloadStatusChange statusChange) {
        if (titles.containsKey(statusChange.taskId) && (statusChange.status == 64 || statusChange.status == 128)) {
            notify(statusChange.taskId, "下载失败", 0, false);
            titles.remove(statusChange.taskId);
        } else if (titles.containsKey(statusChange.taskId) && statusChange.status == 16) {
            notify(statusChange.taskId, "已暂停", 0, false);
        }
    }

    @Override
    public void onTaskFinished(long taskId) {
        if (titles.containsKey(taskId)) {
            notify(taskId, "下载完成", 100, false);
            titles.remove(taskId);
        }
    }

    private void notify(long taskId, String text, int percent, boolean ongoing) {
        Context context = CallalinConfig.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "下载", NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(ongoing ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
                .setContentTitle(titles.get(taskId))
                .setContentText(text)
                .setProgress(ongoing ? 100 : 0, percent, false)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing)
                .build();
        manager.notify((int) taskId, notification);
    }
}
