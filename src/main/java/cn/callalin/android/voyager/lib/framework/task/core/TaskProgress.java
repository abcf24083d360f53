/*
 * Holds a Serializable snapshot of one task's id, kind, status and optional byte counts, which
 * TaskProgressEvent carries.
 */
package cn.callalin.android.voyager.lib.framework.task.core;

import java.io.Serializable;

public class TaskProgress implements Serializable {
    public boolean isDownloadType = true;
    public TaskStatus status;
    public long taskId;

    public long progress;

    public long size;

    public TaskProgress(long taskId, boolean isDownloadType, TaskStatus status) {
        this.taskId = taskId;
        this.isDownloadType = isDownloadType;
        this.status = status;
    }

    public TaskProgress(long taskId, boolean isDownloadType, TaskStatus status, long progress, long size) {
        this(taskId, isDownloadType, status);
        this.progress = progress;
        this.size = size;
    }

    public String getPercent() {
        if (this.size > 0) {
            // Integer division truncates: 512 of 2048 gives "25%". A size of zero or less returns
            // "0%" and so avoids dividing by zero.
            return (this.progress * 100) / this.size + "%";
        } else {
            return "0%";
        }
    }
}
