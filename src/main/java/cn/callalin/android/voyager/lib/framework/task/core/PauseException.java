/*
 * Signals a pause: TaskQueue keeps the task queued, and notifyError maps this exception to
 * Pausing.
 */
package cn.callalin.android.voyager.lib.framework.task.core;

public final class PauseException extends TaskException {
    public PauseException() {
        super("任务已暂停");
    }
}
