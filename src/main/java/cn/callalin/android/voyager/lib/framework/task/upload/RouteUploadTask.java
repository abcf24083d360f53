/*
 * Uploads a recorded route with everything it references, then saves it on the server. execute
 * reloads the route, marks it running and checks network, login and existence; it then uploads
 * each point, the trace file, the detail file and the cover, replacing each local path with the
 * returned URL, and finally updates the route when the database already holds a server rid or
 * creates it otherwise. Any failing step calls notifyError and returns, so later steps never run.
 * Uploaded local files are copied to paths derived from their URLs and collected in tempFiles, and
 * every status change is written through RouteDao.
 */
package cn.callalin.android.voyager.lib.framework.task.upload;

import android.os.Bundle;
import android.webkit.URLUtil;

import cn.callalin.android.core.api.upload.UploadImageResult;
import cn.callalin.android.core.api.upload.UploadResult;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.FileUtils2;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.NetworkUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.voyager.lib.business.route.RouteMediaHelper;
import cn.callalin.android.voyager.lib.business.route.RouteUtils;
import cn.callalin.android.voyager.lib.business.route.detail.api.RouteSaveApi;
import cn.callalin.android.voyager.lib.business.search.PoiSearchHelper;
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.event.RouteCancelEvent;
import cn.callalin.android.voyager.lib.framework.event.RouteEndEvent;
import cn.callalin.android.voyager.lib.framework.event.RouteUpdatedEvent;
import cn.callalin.android.voyager.lib.framework.login.AccountHelper;
import cn.callalin.android.voyager.lib.framework.model.VygPoint;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.task.core.TaskCallback;
import cn.callalin.android.voyager.lib.framework.task.core.TaskStatus;
import cn.callalin.android.voyager.lib.framework.upload.UploadHelper;
import cn.callalin.android.voyager.lib.util.DateUtils;
import cn.callalin.android.voyager.lib.business.point.PointUploader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RouteUploadTask extends UploadTask {

    private VygRoute route;
    /**
     * Set in execute: true after createRoute, false after updateRoute; notifyComplete uses it to
     * choose which event to post.
     */
    private boolean newRoute;
    private boolean pointsChanged = false;

    /**
     * Local originals whose uploaded copy has already been stored under a URL-based path; removed
     * by deleteTempFiles on completion or error.
     */
    private List<File> tempFiles = new ArrayList<>();

    public RouteUploadTask(long id, VygRoute route, TaskCallback callback) {
        super(id, callback);
        this.route = route;
    }

    @Override
    protected Bundle getExtras() {
        Bundle extras = new Bundle();
        extras.putSerializable("route", route);
        return extras;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    protected synchronized void notifyRunning() {
        LogUtils.error("RouteUploadTask", "onStart()");

        // The status row is written before the base class reports running; the null check covers a
        // route that was not found on reload.
        if (route != null) {
            route.uploadStatus = TaskStatus.Running;
            RouteDao.getInstance().updateUploadStatus(route);
        }
        super.notifyRunning();
    }

    @Override
    protected void notifyWaiting() {
        LogUtils.error("RouteUploadTask", "onWait()");

        route.uploadStatus = TaskStatus.Waiting;
        RouteDao.getInstance().updateUploadStatus(route);
        super.notifyWaiting();
    }

    @Override
    public synchronized void execute() throws Exception {
        super.execute();
        LogUtils.error("RouteUploadTask", "run()");

        // get fresh route from db
        this.route = RouteDao.getInstance().getRouteByLocalId(route.localId);

        notifyRunning();

        if (!NetworkUtils.isNetworkConnected()) {
            notifyError(new Exception("网络未连接"));
        } else if (!AccountHelper.isLoggedIn()) {
            notifyError(new Exception("用户未登录"));
        } else if (route == null) {
            notifyError(new Exception("路线不存在"));
        } else {
            // 打点
            if (CollectionUtils.isNotEmpty(route.points)) {
                // The first point whose upload throws ends the task; the remaining points and
                // every later step are skipped.
                for (VygPoint point : route.points) {
                    try {
                        new PointUploader(point, route.rid).upload();
                    } catch (Exception exception) {
                        notifyError(exception);
                        return;
                    }
                }
            }

            // 轨迹
            if (!URLUtil.isNetworkUrl(route.routeTrace)) {
                if (StringUtils.isEmpty(route.routeTrace)) {
                    notifyError(new Exception("轨迹点文件不存在"));
                    return;
                } else if (!new File(route.routeTrace).exists()) {
                    // When the recorded path no longer exists, the path stored in the database is
                    // tried instead; if that is empty the old path is kept and fails the existence
                    // check below.
                    VygRoute dbRoute = RouteDao.getInstance().getRouteByLocalId(route.localId);
                    if (dbRoute != null && StringUtils.isNotEmpty(dbRoute.routeTrace)) {
                        route.routeTrace = dbRoute.routeTrace;
                    }
                }

                File traceFile = new File(route.routeTrace);
                if (traceFile.exists() && traceFile.isFile()) {
                    try {
                        UploadResult result = UploadHelper.uploadFile(traceFile);
                        route.routeTrace = result.url;
                        // The URL is persisted right away, so even if a later step fails, the
                        // stored trace is a network URL and a rerun skips this step.
                        RouteDao.getInstance().updateRouteTrace(route.localId, route.routeTrace);
                        // The local file is copied to the path RouteUtils derives from the new URL
                        // before the original is queued for deletion.
                        FileUtils2.copyFile(traceFile, RouteUtils.getTraceFile(route.routeTrace));
                        tempFiles.add(traceFile);
                    } catch (Exception exception) {
                        notifyError(exception);
                        return;
                    }
                } else {
                    notifyError(new Exception("轨迹点文件不存在"));
                    return;
                }
            }

            // 详细轨迹
            if (StringUtils.isNotEmpty(route.routeInfo)) {
                if (!URLUtil.isNetworkUrl(route.routeInfo)) {
                    File file = new File(route.routeInfo);
                    if (file.exists() && file.isFile()) {
                        try {
                            UploadResult result = UploadHelper.uploadFile(file);
                            FileUtils2.copyFile(file, RouteUtils.getInfoFile(result.url));
                            tempFiles.add(file);
                            route.routeInfo = result.url;
                        } catch (Exception exception) {
                            notifyError(exception);
                            return;
                        }
                    }
                }
            }

            // 封面
            if (!URLUtil.isNetworkUrl(route.cover) && StringUtils.isNotEmpty(route.cover)) {
                try {
                    File file = new File(route.cover);
                    UploadImageResult uploadImageResult = UploadHelper.uploadImage(file);
                    route.cover = uploadImageResult.url + "!jpg";
                    RouteDao.getInstance().updateCover(route.localId, route.cover);
                    FileUtils2.copyFile(file, RouteMediaHelper.getMediaFile(route.cover));
                    tempFiles.add(file);
                } catch (Exception exception) {
                    notifyError(exception);
                    return;
                }
            }

            try {
                // 获取服务器保存的rid，为0时需要先创建否则使用保存的rid作为保存
                route.rid = RouteDao.getInstance().getRidByLocalId(route.localId);
                if (route.rid > 0) {
                    route.rid = new RouteSaveApi().updateRoute(route);
                    newRoute = false;

                    if (route.rid > 0) {
                        notifyComplete();
                    } else {
                        // On a failed update the rid is restored from the database before
                        // notifyError saves the route, so the stored rid is not replaced by the
                        // failed result.
                        route.rid = RouteDao.getInstance().getRidByLocalId(route.localId);
                        notifyError(new Exception("路线上传失败"));
                    }
                } else {
                    // Only routes being created get a generated title; updates keep the title as
                    // it is.
                    ensureTitle();
                    VygRoute uploadedRoute = new RouteSaveApi().createRoute(route);
                    if (uploadedRoute != null) {
                        VygRoute.updateLocalRoute(route, uploadedRoute);

                        // 标记这些打点来自当前设备
                        if (CollectionUtils.isNotEmpty(uploadedRoute.points)) {
                            for (int i = 0; i < uploadedRoute.points.size(); i++) {
                                uploadedRoute.points.get(i).isCurrentDevice = true;
                            }
                        }

                        // From here the server's copy, with its points flagged, is the route that
                        // notifyComplete saves and posts.
                        route = uploadedRoute;
                        newRoute = true;
                        notifyComplete();
                    } else {
                        notifyError(new Exception("路线上传失败"));
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                notifyError(exception);
            }
        }
    }

    private void ensureTitle() {
        // Only a title that DateUtils sees as a compact date is replaced; the new name combines
        // the current time with reverse-geocoded addresses looked up from the stored start and end
        // coordinates.
        if (DateUtils.isCompactDate(route.title)) {
            PoiAddress start = PoiSearchHelper.reverseGeocode(CallalinConfig.getContext(), route.startLng, route.startLat, false);
            PoiAddress end = PoiSearchHelper.reverseGeocode(CallalinConfig.getContext(), route.endLng, route.endLat, false);

            route.title = RouteUtils.buildRouteName(System.currentTimeMillis(), start, end);
        }
    }

    @Override
    protected synchronized void notifyProgress(long totalSize, long speed) {
        super.notifyProgress(totalSize, speed);
        LogUtils.error("RouteUploadTask", "onProgress()");
    }

    @Override
    public synchronized void stop(boolean isSuccess) {
        super.stop(isSuccess);
        LogUtils.error("RouteUploadTask", "onPause()");

        if (!isSuccess) {
            route.uploadStatus = TaskStatus.Pausing;
        } else {
            route.uploadStatus = TaskStatus.Fail;
        }

        // Unlike the notify paths, this writes through updateRouteRecord rather than updateRoute.
        RouteDao.getInstance().updateRouteRecord(route);
    }

    @Override
    protected synchronized void notifyError(Exception exception) {
        super.notifyError(exception);
        LogUtils.logThrowable("RouteUploadTask", "onFail() taskId:" + taskId, exception);

        // The whole route is saved with Fail status, including any URLs already set by earlier
        // steps.
        if (route != null) {
            route.uploadStatus = TaskStatus.Fail;
            saveRoute(route);
        }

        deleteTempFiles();
    }

    @Override
    protected synchronized void notifyComplete() {
        LogUtils.error("RouteUploadTask", "onSuccess() taskId:" + taskId);

        // localHighVersion is cleared and the route saved before the base callback fires, so the
        // stored row already shows Complete.
        route.uploadStatus = TaskStatus.Complete;
        route.localHighVersion = false;
        saveRoute(route);
        super.notifyComplete();

        // A newly created route posts RouteUpdatedEvent, an updated one RouteEndEvent.
        if (newRoute) {
            EventBus.getDefault().post(new RouteUpdatedEvent(route));
        } else {
            EventBus.getDefault().post(new RouteEndEvent(route));
        }

        if (pointsChanged) {
            if(route.points != null){
                route.pointCount = route.points.size();
            }
            EventBus.getDefault().post(new RouteCancelEvent(route));
        }

        deleteTempFiles();
    }

    private synchronized void saveRoute(VygRoute route) {
        RouteDao.getInstance().updateRoute(route);
    }

    /**
     * Only the local originals listed in tempFiles are deleted; the copies made from them under
     * URL-based paths are kept.
     */
    private synchronized void deleteTempFiles() {
        for (int i = 0; i < tempFiles.size(); i++) {
            FileUtils2.deleteFile(tempFiles.get(i));
        }
    }
}
