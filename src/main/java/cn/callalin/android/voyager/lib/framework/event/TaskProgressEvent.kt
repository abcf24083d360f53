/*
 * Wraps a task progress result, with optional extras attached. Two events are equal when their
 * task id and download flag match.
 */
package cn.callalin.android.voyager.lib.framework.event

import android.os.Bundle

import cn.callalin.android.voyager.lib.framework.task.core.TaskProgress

import java.util.Objects

/**
 * 任务进度有关的事件
 */
class TaskProgressEvent(val result: TaskProgress) {

    /**
     * Extras take no part in equality, so events that differ only in extras compare equal.
     */
    var extras: Bundle? = null

    /**
     * Hashes exactly the two fields that equals compares, keeping them consistent.
     */
    override fun hashCode(): Int {
        return Objects.hash(result.taskId, result.isDownloadType)
    }

    override fun equals(other: Any?): Boolean {
        if (other is TaskProgressEvent)
            return result.isDownloadType == other.result.isDownloadType && result.taskId == other.result.taskId
        return false
    }
}
