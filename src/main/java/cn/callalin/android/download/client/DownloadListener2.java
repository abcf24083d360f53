/*
 * Callbacks that DownloadManager fans out to its registered listeners: finished task ids, status
 * changes and batches of progress snapshots.
 */
package cn.callalin.android.download.client;

import cn.callalin.android.download.DownloadProgress;
import cn.callalin.android.download.DownloadStatusChange;

import java.util.List;

public interface DownloadListener2 {

    void onTaskFinished(long taskId);

    void onStatusChanged(DownloadStatusChange statusChange);

    void onProgress(List<DownloadProgress> progress);

}
