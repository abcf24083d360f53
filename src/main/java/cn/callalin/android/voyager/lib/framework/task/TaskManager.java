/*
 * Singleton dispatcher that sorts tasks by runtime type into two download queues and one upload
 * queue. Offline-map downloads and other downloads go to separate queues, and uploads are accepted
 * only while an account is logged in. Cancel, busy, pause and stop act on the download queues
 * only, while lookup by id searches only the upload queue.
 */
package cn.callalin.android.voyager.lib.framework.task;

import cn.callalin.android.voyager.lib.framework.login.AccountHelper;
import cn.callalin.android.voyager.lib.framework.task.download.DownloadTask;
import cn.callalin.android.voyager.lib.framework.task.download.OfflineMapDownloadTask;
import cn.callalin.android.voyager.lib.framework.task.core.AbstractTask;
import cn.callalin.android.voyager.lib.framework.task.core.PrimaryTaskQueue;
import cn.callalin.android.voyager.lib.framework.task.core.SecondaryTaskQueue;
import cn.callalin.android.voyager.lib.framework.task.upload.UploadTask;

import java.util.List;

public class TaskManager {
    /**
     * The holder class delays creating the instance until getInstance first runs, and JVM class
     * initialization makes that creation happen once.
     */
    private static final class InstanceHolder {
        public static final TaskManager INSTANCE = new TaskManager();
    }

    public static TaskManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private PrimaryTaskQueue routeQueue;
    private SecondaryTaskQueue taskRegistry;
    private PrimaryTaskQueue offlineQueue;

    private TaskManager() {
        routeQueue = new PrimaryTaskQueue();
        taskRegistry = new SecondaryTaskQueue();
        offlineQueue = new PrimaryTaskQueue();
    }

    public void addTask(AbstractTask task) {
        if (task == null) {
            return;
        }
        // OfflineMapDownloadTask extends DownloadTask, so it must be tested first or it would land
        // in the route queue.
        if (task instanceof OfflineMapDownloadTask) {
            offlineQueue.addTask(task);
        } else if (task instanceof DownloadTask) {
            routeQueue.addTask(task);
        } else if (task instanceof UploadTask) {
            // Uploads submitted while logged out are dropped, not kept for later, and tasks of any
            // other type are ignored too.
            if (AccountHelper.isLoggedIn()) {
                taskRegistry.addTask(task);
            }
        }
    }

    public void addTasks(List<AbstractTask> tasks) {
        if (tasks == null) {
            return;
        }
        for (AbstractTask task : tasks) {
            addTask(task);
        }
    }

    public void cancelRouteTask(long taskId) {
        routeQueue.removeTaskById(taskId);
    }

    public void cancelOfflineTask(long taskId) {
        offlineQueue.removeTaskById(taskId);
    }

    public boolean isBusy() {
        return routeQueue.hasTasks() || offlineQueue.hasTasks();
    }

    /**
     * Only the upload queue is searched, so the ids of queued downloads return false.
     */
    public boolean containsTask(long taskId) {
        return taskRegistry.findTask(taskId) != null;
    }

    public void pauseAll() {
        routeQueue.pauseDownloadTasks();
        offlineQueue.pauseDownloadTasks();
    }

    public void stopAll() {
        routeQueue.resetAll();
        offlineQueue.resetAll();
    }
}
