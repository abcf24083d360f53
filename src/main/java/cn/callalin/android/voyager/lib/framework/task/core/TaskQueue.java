/*
 * Runs added tasks one at a time, oldest first, on a single background thread that it starts when
 * needed. addTask appends a task and then wakes or starts the thread. The thread peeks at the
 * head, calls execute, and removes the task unless a PauseException was thrown; it sleeps on lock
 * while the list is empty. The list and thread fields are guarded by the queue's own monitor. lock
 * and taskAdded form a separate wake-up signal, so the worker can wait without holding that
 * monitor.
 */
package cn.callalin.android.voyager.lib.framework.task.core;

import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.voyager.lib.framework.task.download.DownloadTask;

import java.util.ArrayList;
import java.util.List;

public class TaskQueue {
    private Object lock = new Object();
    private boolean taskAdded = false;
    /**
     * Insertion order is execution order. The running task stays at index 0 until it finishes, so
     * contains and the size checks still count it.
     */
    private List<AbstractTask> tasks = new ArrayList<>();
    private TaskThread taskThread;
    private boolean stopped = false;
    private static final String TAG = TaskQueue.class.getSimpleName();

    private final class TaskThread extends Thread {
        @Override
        public void run() {
            LogUtils.error(TAG, "task thread start");
            // The loop ends only when the thread is both interrupted and stopped is set; otherwise
            // it keeps peeking.
            while (!isInterrupted() || !TaskQueue.this.stopped) {
                try {
                    // The head is peeked, not removed, so a task left in place after a
                    // PauseException is peeked again on the next pass.
                    AbstractTask peekFirstTask = TaskQueue.this.peekFirstTask();
                    if (peekFirstTask == null) {
                        TaskQueue.this.waitForTask();
                        continue;
                    }
                    boolean shouldRemove = true;
                    try {
                        peekFirstTask.execute();
                    } catch (Exception e) {
                        LogUtils.logThrowable(TAG, "TaskThread run exception, " + e.getMessage(), e);
                        // a paused task stays in the queue
                        shouldRemove = !(e instanceof PauseException);
                    } finally {
                        if (shouldRemove) {
                            TaskQueue.this.removeTask(peekFirstTask);
                        }
                    }
                } catch (Exception e) {
                    // Exceptions from outside execute, such as an InterruptedException from
                    // waitForTask, end the thread; the next notifyTask sees that it is dead and
                    // starts a new one.
                    LogUtils.logThrowable(TAG, "TaskThread exception, " + e.getMessage(), e);
                    return;
                }
            }
        }
    }

    public synchronized AbstractTask findTask(long taskId) {
        AbstractTask find = null;
        for (AbstractTask task : this.tasks) {
            if (task.taskId == taskId) {
                find = task;
                break;
            }
        }
        return find;
    }

    public synchronized boolean hasTasks() {
        boolean hasTask = false;
        if (this.tasks != null && !this.tasks.isEmpty()) {
            hasTask = true;
        }
        return hasTask;
    }

    public synchronized boolean addTask(AbstractTask abstractTask) {
        boolean addTask = false;
        // Rejects null, invalid tasks, and any task equal by taskId to one already queued,
        // including the task that is running.
        if (abstractTask != null && abstractTask.isValid() && !this.tasks.contains(abstractTask)) {
            abstractTask.notifyWaiting();
            this.tasks.add(abstractTask);
            // notifyTask acts only when this add took the list from empty to one task.
            notifyTask();
            addTask = true;
        }
        return addTask;
    }

    public synchronized boolean removeTask(AbstractTask abstractTask) {
        // Returns false when the task is absent. Because equality is by taskId, another object
        // with the same id removes the queued one.
        return !this.tasks.contains(abstractTask) ? false : this.tasks.remove(abstractTask);
    }

    private synchronized void notifyTask() {
        this.stopped = false;
        // Only the change from empty to one task needs a wake-up; with more tasks queued, the
        // worker is busy and will peek the next one after the current task.
        if (this.tasks.size() == 1) {
            if (this.taskThread == null) {
                this.taskThread = new TaskThread();
                this.taskThread.start();
            } else if (!this.taskThread.isAlive()) {
                this.taskThread = new TaskThread();
                this.taskThread.start();
            } else {
                try {
                    synchronized (this.lock) {
                        // The flag is set before notifyAll, so a worker that found the list empty
                        // but has not yet reached wait skips waiting instead of missing the
                        // signal.
                        this.taskAdded = true;
                        this.lock.notifyAll();
                    }
                } catch (Exception e) {
                    LogUtils.error(TAG, "notifyTask() object notify exception: " + e.getMessage());
                }
            }
        }
    }

    private synchronized AbstractTask peekFirstTask() {
        AbstractTask firstTask;
        if (this.tasks.size() == 0) {
            firstTask = null;
        } else {
            firstTask = this.tasks.get(0);
        }
        return firstTask;
    }

    /**
     * Waits on lock rather than the queue monitor, so addTask and the other synchronized methods
     * can run while the worker sleeps.
     */
    private void waitForTask() throws InterruptedException {
        synchronized (this.lock) {
            // Waits only when no add has been signalled since the last wake-up, and then clears
            // the flag for the next round.
            if (!this.taskAdded) {
                this.lock.wait();
            }
            this.taskAdded = false;
        }
    }

    /**
     * Stops the first task with this id as Pausing and drops it from the list. The break ends the
     * loop right after the removal, before the iterator is used again. If that task was running,
     * the worker's later removeTask finds nothing to remove.
     */
    public synchronized void removeTaskById(long taskId) {
        for (AbstractTask task : this.tasks) {
            if (task.taskId == taskId) {
                task.stop(false);
                this.tasks.remove(task);
                break;
            }
        }
    }

    /**
     * Marks each DownloadTask as failed and cancelled through stop(true); the tasks stay in the
     * list.
     */
    public synchronized void pauseDownloadTasks() {
        for (AbstractTask task : this.tasks) {
            if (task instanceof DownloadTask) {
                task.stop(true);
            }
        }
    }

    /**
     * Puts every queued task back to Waiting with cancelled cleared.
     */
    public synchronized void resetAll() {
        for (AbstractTask task : this.tasks) {
            task.reset();
        }
    }
}
