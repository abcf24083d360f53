/*
 * Base for download tasks: tracks total and downloaded amounts, throttles progress reports, and
 * builds url-to-local-path request pairs for subclasses.
 */
package cn.callalin.android.voyager.lib.framework.task.download;

import cn.callalin.android.voyager.lib.framework.task.core.AbstractTask;
import cn.callalin.android.voyager.lib.framework.task.core.StringPair;
import cn.callalin.android.voyager.lib.framework.task.core.TaskCallback;

import java.io.File;

public abstract class DownloadTask extends AbstractTask {
    protected long totalSize;
    protected long downloadedSize = 0;

    private long lastReportTime = 0;
    private long lastReportedSize = 0;

    public DownloadTask(long taskId, TaskCallback callback) {
        super(taskId, callback);
    }

    // 间隔超过 1 秒且进度至少增长 1% 时才上报
    protected boolean shouldReportProgress() {
        // Example: with totalSize 500 a report needs a gain of at least 5. The first call always
        // passes the time check because lastReportTime starts at 0. With totalSize 0 any
        // non-negative gain passes, so reports come once per second. Both marks advance only when
        // a report is allowed.
        long now = System.currentTimeMillis();
        long timeGap = now - lastReportTime;
        if (timeGap <= 1000) {
            return false;
        }

        long sizeGap = downloadedSize - lastReportedSize;
        if (sizeGap * 100 < totalSize) {
            return false;
        }

        lastReportTime = now;
        lastReportedSize = downloadedSize;
        return true;
    }

    @Override
    protected boolean isDownloadType() {
        return true;
    }

    protected StringPair newRequest(String url, File localFile) {
        return newRequest(url, localFile.getAbsolutePath());
    }

    protected StringPair newRequest(String url, String localPath) {
        return new StringPair(url, localPath);
    }
}
