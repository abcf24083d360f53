/*
 * Uploads one saved point to the server as a task. execute reloads the point by its localId, marks
 * it running, then fails early when there is no network, no login or no stored point; otherwise it
 * resolves the server id of the point's route and hands both to PointUploader. Each notify
 * override writes the resulting uploadStatus back through PointDao, and a successful upload also
 * posts three EventBus events so other parts of the app can refresh.
 */
package cn.callalin.android.voyager.lib.framework.task.upload;

import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.NetworkUtils;
import cn.callalin.android.voyager.lib.framework.db.dao.PointDao;
import cn.callalin.android.voyager.lib.framework.event.PointAddedEvent;
import cn.callalin.android.voyager.lib.framework.event.PointIndexEvent2;
import cn.callalin.android.voyager.lib.framework.event.RefreshEvent;
import cn.callalin.android.voyager.lib.framework.login.AccountHelper;
import cn.callalin.android.voyager.lib.framework.model.VygPoint;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.task.core.TaskCallback;
import cn.callalin.android.voyager.lib.framework.task.core.TaskStatus;

import de.greenrobot.event.EventBus;

import cn.callalin.android.voyager.lib.business.point.PointUploader;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;

public class PointUploadTask extends UploadTask {

    private static final String TAG = PointUploadTask.class.getSimpleName();

    /**
     * Replaced in execute by the stored copy, and becomes null there if no row matches, which is
     * why every notify override checks it before writing.
     */
    private VygPoint point;

    public PointUploadTask(long id, TaskCallback callback, VygPoint point) {
        super(id, callback);
        this.point = point;
    }

    @Override
    public synchronized void execute() throws Exception {
        super.execute();

        // Reloading before notifyRunning means the status written next lands on the current
        // database row, not on the copy passed to the constructor.
        this.point = PointDao.getInstance().findById(point.localId);

        // Called before the checks, so a point that then fails a check still moves from Running to
        // Fail in the database.
        notifyRunning();

        if (!NetworkUtils.isNetworkConnected()) {
            notifyError(new Exception("网络未连接"));
        } else if (!AccountHelper.isLoggedIn()) {
            notifyError(new Exception("用户未登录"));
        } else if (point == null) {
            notifyError(new Exception("打点不存在"));
        } else {
            // point.rid holds the local id of the route; the uploader needs the server rid
            // instead, and gets 0 when no route row matches.
            VygRoute route = RouteDao.getInstance().getRouteByLocalId(point.rid);
            try {
                PointUploader uploader = new PointUploader(this.point, route != null ? route.rid : 0);
                // A false return, as opposed to a thrown exception, is reported as a server error.
                if (uploader.upload()) {
                    LogUtils.error("PointUploadTask", "打点|" + point.description + "|上传成功");
                    notifyComplete();
                } else {
                    notifyError(new Exception("服务器异常"));
                }
            } catch (Exception exception) {
                notifyError(exception);
            }
        }
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    protected synchronized void notifyRunning() {
        super.notifyRunning();

        if (point != null) {
            point.uploadStatus = TaskStatus.Running;
            PointDao.getInstance().updateUploadStatus(point);
        }
    }

    @Override
    protected synchronized void notifyProgress(long totalSize, long speed) {
        super.notifyProgress(totalSize, speed);
    }

    @Override
    public synchronized void stop(boolean isSuccess) {
        super.stop(isSuccess);

        if (this.point != null) {
            if (!isSuccess) {
                point.uploadStatus = TaskStatus.Pausing;
            } else {
                point.uploadStatus = TaskStatus.Fail;
            }

            PointDao.getInstance().updateUploadStatus(point);
        }
    }

    @Override
    protected synchronized void notifyError(Exception exception) {
        super.notifyError(exception);
        LogUtils.logThrowable(TAG, "onFail, taskId" + taskId, exception);

        if (point != null) {
            point.uploadStatus = TaskStatus.Fail;
            PointDao.getInstance().updateUploadStatus(point);
        }
    }

    @Override
    protected synchronized void notifyComplete() {
        super.notifyComplete();
        LogUtils.error(TAG, "onSuccess, taskId" + taskId);

        // Posted only after super.notifyComplete has run, each carrying the point reloaded in
        // execute.
        EventBus.getDefault().post(new RefreshEvent());
        EventBus.getDefault().post(new PointAddedEvent(point));
        EventBus.getDefault().post(new PointIndexEvent2(point, 0));
    }
}
