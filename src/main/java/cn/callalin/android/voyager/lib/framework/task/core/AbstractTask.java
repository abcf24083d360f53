/*
 * Defines the base for queued work items that track a status and report state changes on the
 * Android main thread. The worker thread calls execute, and a subclass can call checkPaused
 * between steps and the notify methods as it goes. Each notify method posts to a main-looper
 * Handler that calls the TaskCallback when one is set, and otherwise posts a TaskProgressEvent on
 * the default EventBus. stop, reset and isPaused are synchronized and share status and cancelled
 * with the worker. stop sets the state that checkPaused turns into a PauseException. Equality and
 * hashing use taskId alone.
 */
package cn.callalin.android.voyager.lib.framework.task.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.callalin.android.voyager.lib.framework.event.TaskProgressEvent;
import de.greenrobot.event.EventBus;

import java.util.Objects;

public abstract class AbstractTask {
    /**
     * Bound to the main looper, so callbacks and events reach listeners on the UI thread whichever
     * thread calls a notify method.
     */
    private Handler handler;

    /**
     * Starts as Waiting and is changed by execute, stop, reset, notifyComplete and notifyError;
     * the posted runnables read it later, when they run.
     */
    private TaskStatus status = TaskStatus.Waiting;
    /**
     * When non-null, the notify methods call it instead of posting EventBus events; stop posts its
     * event whether or not this is set.
     */
    protected TaskCallback listener;

    /**
     * Set by stop and cleared by reset and notifyWaiting; isPaused reports true whenever it is
     * set.
     */
    private boolean cancelled;

    protected long taskId;

    public AbstractTask(long taskId, TaskCallback taskCallback) {
        this.handler = new Handler(Looper.getMainLooper());
        this.cancelled = false;
        this.taskId = taskId;
        this.listener = taskCallback;
    }

    public abstract boolean isValid();


    protected abstract boolean isDownloadType();

    /**
     * This only marks the task Running. A PauseException thrown from execute keeps the task in
     * TaskQueue, and any other exception gets it removed.
     */
    public synchronized void execute() throws Exception {
        this.status = TaskStatus.Running;
    }

    /**
     * Example: stop(true) gives Fail and cancelled=true, and stop(false) gives Pausing. In both
     * cases isPaused becomes true, so the next checkPaused throws.
     */
    public synchronized void stop(boolean cancelled) {
        this.cancelled = cancelled;
        this.status = cancelled ? TaskStatus.Fail : TaskStatus.Pausing;

        // Drops any of this task's posts that have not run yet, such as a queued progress update,
        // so that a stale notification cannot arrive after the stop event.
        this.handler.removeCallbacksAndMessages(null);
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // The status is read when the runnable runs, not when it is posted, so a change
                // made in between shows in the event.
                TaskProgressEvent event = new TaskProgressEvent(new TaskProgress(AbstractTask.this.taskId, AbstractTask.this.isDownloadType(), AbstractTask.this.status));
                event.setExtras(getExtras());
                EventBus.getDefault().post(event);
                // EventBus removes the stored sticky event of this type only if it equals this
                // event; notifyProgress posts its events as sticky.
                EventBus.getDefault().removeStickyEvent(event);
            }
        });
    }



    public synchronized void reset() {
        this.cancelled = false;
        this.status = TaskStatus.Waiting;
    }

    /**
     * Example: after stop(false) the status is Pausing, so this returns true. After notifyError
     * with an ordinary exception the status is Fail and the result is the current cancelled flag.
     */
    protected synchronized boolean isPaused() {
        boolean paused;
        if (this.status != TaskStatus.Pausing) {
            paused = this.cancelled;
        } else {
            paused = true;
        }
        return paused;
    }

    /**
     * Clears cancelled so that a task re-added after stop(true) no longer counts as paused; the
     * status is left for execute to set to Running. TaskQueue.addTask calls this before it queues
     * the task.
     */
    protected void notifyWaiting() {
        this.cancelled = false;
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (AbstractTask.this.listener != null) {
                    AbstractTask.this.listener.onWaiting();
                    return;
                }
                TaskProgressEvent event = new TaskProgressEvent(new TaskProgress(AbstractTask.this.taskId, AbstractTask.this.isDownloadType(), TaskStatus.Waiting));
                event.setExtras(AbstractTask.this.getExtras());
                EventBus.getDefault().post(event);
            }
        });
    }

    protected void notifyRunning() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (AbstractTask.this.listener != null) {
                    AbstractTask.this.listener.onRunning();
                    return;
                }
                TaskProgressEvent event = new TaskProgressEvent(new TaskProgress(AbstractTask.this.taskId, AbstractTask.this.isDownloadType(), TaskStatus.Running));
                event.setExtras(AbstractTask.this.getExtras());
                EventBus.getDefault().post(event);
            }
        });
    }


    /**
     * Progress events carry no extras and are posted sticky, so a subscriber that registers later
     * still gets the latest count. The status is not changed here.
     */
    protected void notifyProgress(final long progress, final long size) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (AbstractTask.this.listener != null) {
                    AbstractTask.this.listener.onProgress(progress, size);
                    return;
                }
                TaskProgressEvent event = new TaskProgressEvent(new TaskProgress(AbstractTask.this.taskId, AbstractTask.this.isDownloadType(), TaskStatus.Running, progress, size));
                EventBus.getDefault().postSticky(event);
            }
        });
    }

    protected void notifyComplete() {
        // Set at call time, so isPaused and later stop events see Complete before the posted
        // runnable runs.
        this.status = TaskStatus.Complete;
        this.handler.post((new Runnable() {
            @Override
            public void run() {
                if (AbstractTask.this.listener != null) {
                    AbstractTask.this.listener.onComplete();
                    return;
                }
                TaskProgressEvent event = new TaskProgressEvent(new TaskProgress(AbstractTask.this.taskId, AbstractTask.this.isDownloadType(), TaskStatus.Complete));
                event.setExtras(AbstractTask.this.getExtras());
                EventBus.getDefault().post(event);
                EventBus.getDefault().removeStickyEvent(event);
            }
        }));
    }

    protected void notifyError(final Exception error) {
        // A PauseException maps to Pausing and any other exception to Fail; the runnable below
        // reads this value.
        this.status = (error instanceof PauseException) ? TaskStatus.Pausing : TaskStatus.Fail;
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (AbstractTask.this.listener != null) {
                    AbstractTask.this.listener.onError(error);
                    return;
                }
                TaskProgressEvent event = new TaskProgressEvent(new TaskProgress(AbstractTask.this.taskId, AbstractTask.this.isDownloadType(), AbstractTask.this.status));
                event.setExtras(AbstractTask.this.getExtras());
                EventBus.getDefault().post(event);
                EventBus.getDefault().removeStickyEvent(event);
            }
        });
    }

    /**
     * Returns null by default; a subclass can override this to attach a Bundle to the waiting,
     * running, complete, error and stop events.
     */
    protected Bundle getExtras() {
        return null;
    }

    /**
     * Throwing here unwinds execute, and TaskQueue then keeps the task queued instead of removing
     * it.
     */
    protected void checkPaused() throws PauseException {
        if (isPaused()) {
            throw (new PauseException());
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Example: two different task objects that both have taskId 7 are equal, so
        // TaskQueue.addTask rejects the second and removeTask removes the first.
        return (obj instanceof AbstractTask) && (obj == this || ((AbstractTask) obj).taskId == this.taskId);
    }

    @Override
    public int hashCode() {
        // Hashes the same taskId that equals compares, so the two stay consistent.
        return Objects.hashCode(Long.valueOf(this.taskId));
    }
}
