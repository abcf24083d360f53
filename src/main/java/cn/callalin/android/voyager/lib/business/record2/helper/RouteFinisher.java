/*
 * Drives a finished recording to its stored state. saveRoute configures RouteSaveDialog. The
 * dialog's save callback writes the chosen name onto the target route and calls runSave, which
 * picks saveNewRoute when no existing route was given and updateExistingRoute otherwise. Both load
 * the trace, recompute timing, render a cover through CoverMaker on the shared mapView, then fill
 * in statistics and write the database. Save, merge and discard paths all end by posting a
 * callback result and destroying mapController, so one instance serves one finish. Cancelling only
 * notifies doneListener.
 */
package cn.callalin.android.voyager.lib.business.record2.helper;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.MainThreadUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.voyager.lib.business.map.controller.TextureMapController;
import cn.callalin.android.voyager.lib.business.record2.engine.EngineConfig;
import cn.callalin.android.voyager.lib.business.record2.model.TrackFileModel;
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel;
import cn.callalin.android.voyager.lib.business.route.save.RouteSaveDialog;
import cn.callalin.android.voyager.lib.business.route.save.RouteSaveInParam;
import cn.callalin.android.voyager.lib.business.route.track.RouteUtils;
import cn.callalin.android.voyager.lib.business.route.track.TraceFileWriter;
import cn.callalin.android.voyager.lib.business.trace.paser.cover.CoverMaker;
import cn.callalin.android.voyager.lib.framework.db.dao.PointDao;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.event.RouteRemovedEvent;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;
import cn.callalin.android.voyager.lib.framework.model.VygPoint;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.model.VygRouteExtraInfo;
import cn.callalin.android.voyager.lib.framework.route.Navigator;
import cn.callalin.android.voyager.lib.util.ToastUtils;

import com.amap.api.maps.TextureMapView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finishes a recording. It shows the save dialog, then saves a new route, merges the recording
 * into an existing route, or discards it. File and database work runs through
 * CallalinConfig.executeTask, while callbacks and map teardown are posted through MainThreadUtils.
 */
public class RouteFinisher {
    /**
     * Taken from mapController at construction and passed to CoverMaker for cover rendering.
     */
    private TextureMapView mapView;
    private TextureMapController mapController;
    /**
     * May be null, and every use is null-checked. onStart is called directly; the other results
     * are posted to the main thread.
     */
    private RecordCallback callback;

    /**
     * Notified only when the save dialog is cancelled; may be null.
     */
    private DoneListener doneListener;

    public void setDoneListener(DoneListener doneListener) {
        this.doneListener = doneListener;
    }

    public RouteFinisher(TextureMapController mapController, RecordCallback callback) {
        this.mapController = mapController;
        this.mapView = mapController.getMapView();
        this.callback = callback;
    }

    /**
     * route is the recording just finished. existing is the route it should be merged into, or
     * null to save it as a new route, in which case the dialog auto-fills a default name. The
     * dialog receives existing as the current route and route as the original.
     */
    public void saveRoute(final VygRoute route, final VygRoute existing, boolean showDialog) {
        RouteSaveDialog saveDialog = new RouteSaveDialog();
        if (existing == null) {
            RouteSaveInParam param = new RouteSaveInParam();
            param.setAutoFillDefaultName(true);
            saveDialog.setSaveParam(param);
        }
        saveDialog.setCurrentRoute(existing);
        saveDialog.setOriginalRoute(route);

        saveDialog.setInterceptor(new RouteSaveDialog.SaveInterceptor() {
            @Override
            public boolean canSave() {
                // When existing is null and the recording is shorter than
                // EngineConfig.minRouteDistance, saving is refused with a toast. The recording is
                // then discarded, which also tears down the map.
                if ((route == null || existing == null) && route.distance < EngineConfig.minRouteDistance) {
                    ToastUtils.showToast("路线太短啦，无法保存~");
                    discardRoute(route, existing);
                    return false;
                }
                return true;
            }
        });

        saveDialog.setListener(new RouteSaveDialog.SaveDialogListener() {

            @Override
            public void onSaved(String name, boolean showInRank, VygRouteExtraInfo extraInfo) {
                // onStart runs on the dialog's callback thread, before any background work begins.
                if (callback != null) {
                    callback.onStart();
                }

                // The user's name, visibility and extra info go onto the route that will be
                // stored; updateExistingRoute later copies them from existing onto the record it
                // reloads.
                if (existing != null) {
                    existing.title = name;
                    existing.open = showInRank;
                    existing.extraInfo = extraInfo;
                } else {
                    route.title = name;
                    route.open = showInRank;
                    route.extraInfo = extraInfo;
                }

                runSave(route, existing);
            }

            @Override
            public void onDiscard() {
                RouteFinisher.this.discardRoute(route, existing);
            }

            // Cancelling leaves files, records and the map untouched.
            @Override
            public void onCancel() {
                if (null != doneListener) {
                    doneListener.onDone();
                }
            }
        });
        saveDialog.showSaveDialog(showDialog, true);
    }

    /**
     * Because the branch tests existing, updateExistingRoute never receives a null existing route
     * from here.
     */
    private void runSave(final VygRoute route, final VygRoute existing) {
        CallalinConfig.executeTask(new Runnable() {
            @Override
            public void run() {
                if (existing == null) {
                    saveNewRoute(route);
                } else {
                    updateExistingRoute(route, existing);
                }
            }
        });
    }

    /**
     * A new recording loses its files and its record; a continuation is also restored through
     * discardAndResume. Only after that file work finishes are onDiscard and the map teardown
     * posted, with the callback first.
     */
    private void discardRoute(final VygRoute route, final VygRoute existing) {
        CallalinConfig.executeTask(new Runnable() {
            @Override
            public void run() {
                if (existing == null) {
                    deleteRouteFiles(route);
                } else {
                    discardAndResume(route, existing);
                }

                MainThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (RouteFinisher.this.callback != null) {
                            RouteFinisher.this.callback.onDiscard();
                        }
                        RouteFinisher.this.mapController.onDestroy();
                    }
                });
            }
        });
    }

    /**
     * 保存全新的一条路线
     */
    private void saveNewRoute(final VygRoute route) {
        // generateAll takes a list, so the single route is wrapped in one.
        List<VygRoute> list = new ArrayList<>();
        list.add(route);

        // Any exception while loading the trace or recomputing record time ends with onFailure and
        // no database write.
        try {
            // 为当前的route加载上轨迹数据
            new TraceFileWriter(false).loadTrace(route);
            computeRecordTime(route);
        } catch (Exception e) {
            finishWithError();
            return;
        }

        CoverMaker coverMaker = new CoverMaker();
        coverMaker.generateAll(mapView, list, new CoverMaker.CoverCallback() {
            @Override
            public void onSuccess() {
                // createTime and endTime come from two separate clock reads, and updateTime later
                // copies createTime.
                route.createTime = System.currentTimeMillis();

                route.isCurrentDevice = true;
                route.endTime = System.currentTimeMillis();
                // Example: startTime 1,000,000 and endTime 1,600,000 give a duration of 600.
                route.duration = (route.endTime - route.startTime) / 1000;
                // Example: recordTime 900 and speed0Duration 120,000 give a moveTime of 900 - 120
                // = 780.
                route.moveTime = route.recordTime - (route.speed0Duration / 1000);

                // A negative result falls back to recordTime when that is positive, and otherwise
                // to duration.
                if (route.moveTime < 0) {
                    if (route.recordTime > 0) {
                        route.moveTime = route.recordTime;
                    } else {
                        route.moveTime = route.duration;
                    }
                }
                // avgSpeed keeps its previous value when moveTime is not positive. Example:
                // distance 3000 and moveTime 600 give 3000 / 600 times 3.6 = 18.
                if (route.moveTime > 0) {
                    route.avgSpeed = ((float) route.distance) / route.moveTime * 3.6f;
                }
                route.isInRecord = false;
                route.updateTime = route.createTime;
                route.routeVersion = VygRoute.ROUTE_VERSION_1;

                // pointCount is left unchanged when points is null or empty.
                if (CollectionUtils.isNotEmpty(route.points)) {
                    route.pointCount = route.points.size();
                }

                // The record is written before deleteOtherTraceFiles clears the siblings of
                // routeTrace, so that directory keeps only the route's own trace file.
                route.setUser();
                RouteDao.getInstance().updateRouteRecord(route);
                deleteOtherTraceFiles(route);

                // finishAndRefresh is posted before the route detail page, so the callback and the
                // map teardown are queued first.
                finishAndRefresh();

                MainThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (route != null) {
                            Navigator.openRouteDetail(route.rid, route.localId, "", true, true);
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                MainThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (RouteFinisher.this.callback != null) {
                            RouteFinisher.this.callback.onSuccess();
                        }
                        RouteFinisher.this.mapController.onDestroy();
                    }
                });
            }
        });

    }

    /**
     * 更新现有的一条路线（合并）
     *
     * @param oldRoute      中间旧的一条路线
     * @param existingRoute 用户选中的一条路线
     */
    private void updateExistingRoute(final VygRoute oldRoute, final VygRoute existingRoute) {
        // The target is reloaded from RouteDao by its ids, so the merge works on the stored
        // record; the user's edits from the dialog are then copied onto it.
        final VygRoute updateRoute = existingRoute != null
                ? RouteDao.getInstance().getRouteByIds(existingRoute.localId, existingRoute.rid) : existingRoute;
        if (existingRoute != null) {
            updateRoute.title = existingRoute.title;
            updateRoute.open = existingRoute.open;
            updateRoute.extraInfo = existingRoute.extraInfo;
        }
        List<VygRoute> list = new ArrayList<>();
        list.add(updateRoute);

        try {
            // 轨迹数据的合并
            TrackFileModel fileModel = new TraceFileWriter(false).loadTrace(oldRoute);
            computeRecordTime(oldRoute);
            new TraceFileWriter(false).mergeTrace(updateRoute, oldRoute, fileModel);
        } catch (Exception e) {
            finishWithError();
            return;
        }

        CoverMaker coverMaker = new CoverMaker();
        coverMaker.generateAll(mapView, list, new CoverMaker.CoverCallback() {
            @Override
            public void onSuccess() {
                // The recording's own timing is derived the same way as in saveNewRoute, so its
                // duration and moveTime can be added to the target.
                oldRoute.endTime = System.currentTimeMillis();
                oldRoute.duration = (oldRoute.endTime - oldRoute.startTime) / 1000;
                oldRoute.moveTime = oldRoute.recordTime - (oldRoute.speed0Duration / 1000);

                if (oldRoute.moveTime < 0) {
                    if (oldRoute.recordTime > 0) {
                        oldRoute.moveTime = oldRoute.recordTime;
                    } else {
                        oldRoute.moveTime = oldRoute.duration;
                    }
                }

                updateRoute.isCurrentDevice = true;
                updateRoute.endTime = oldRoute.endTime;
                // Totals are summed: a target distance of 5000 and a recording of 2000 become
                // 7000. Duration, record and move time, pauses, GPS count, climb and descent are
                // summed the same way.
                updateRoute.distance += oldRoute.distance;
                updateRoute.duration += oldRoute.duration;
                updateRoute.recordTime += oldRoute.recordTime;
                updateRoute.moveTime += oldRoute.moveTime;
                updateRoute.pauseCount += oldRoute.pauseCount;
                updateRoute.gpsCount += oldRoute.gpsCount;
                updateRoute.accClimb += +oldRoute.accClimb;
                updateRoute.accDescend += +oldRoute.accDescend;
                // avgSpeed uses moveTime and falls back to duration. Example: distance 7000,
                // moveTime 0 and duration 1400 give 7000 / 1400 times 3.6 = 18. When both are
                // non-positive, the old value stays.
                if (updateRoute.moveTime > 0) {
                    updateRoute.avgSpeed = ((float) updateRoute.distance) / updateRoute.moveTime * 3.6f;
                } else if (updateRoute.duration > 0) {
                    updateRoute.avgSpeed = ((float) updateRoute.distance) / updateRoute.duration * 3.6f;
                }
                // The merged route is marked as a finished record, no longer recording or being
                // continued, and flagged localHighVersion.
                updateRoute.type = VygRoute.TYPE_RECORD;
                updateRoute.isInRecord = false;
                updateRoute.isInContinue = false;
                updateRoute.localHighVersion = true;
                updateRoute.routeVersion = VygRoute.ROUTE_VERSION_1;
                updateRoute.updateTime = System.currentTimeMillis();

                if (CollectionUtils.isNotEmpty(updateRoute.points)) {
                    updateRoute.pointCount = updateRoute.points.size();
                }

                // The merged route is written before the old segment's points are moved and its
                // record is removed.
                RouteDao.getInstance().updateRouteRecord(updateRoute);

                // Each point of the old segment is looked up by localId and moved to the merged
                // route; points no longer found are skipped.
                if (CollectionUtils.isNotEmpty(oldRoute.points)) {
                    for (int i = 0; i < oldRoute.points.size(); i++) {
                        VygPoint sgPoint = PointDao.getInstance().findById(oldRoute.points.get(i).localId);
                        if (sgPoint != null) {
                            sgPoint.rid = updateRoute.localId;
                            PointDao.getInstance().update(sgPoint);
                        }
                    }
                }
                // The recording's own record is removed only after its points have been moved to
                // the target.
                RouteDao.getInstance().deleteRouteRecord(oldRoute);

                // Trace files in the recording's trace directory are cleared, except the target's
                // trace.
                deleteStaleTraceFiles(updateRoute, oldRoute);

                finishAndRefresh();

                MainThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        Navigator.openRouteDetail(updateRoute.rid, updateRoute.localId, "", true, true);
                    }
                });
            }

            @Override
            public void onFailure() {
                finishAndRefresh();
            }
        });

    }

    /**
     * Shared success ending for save and merge: callback.onSuccess, then mapController.onDestroy,
     * both on the main thread.
     */
    private void finishAndRefresh() {
        MainThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (RouteFinisher.this.callback != null) {
                    RouteFinisher.this.callback.onSuccess();
                }
                RouteFinisher.this.mapController.onDestroy();
            }
        });
    }

    /**
     * Error ending after a trace load or merge exception: callback.onFailure, then
     * mapController.onDestroy.
     */
    private void finishWithError() {
        MainThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                if (RouteFinisher.this.callback != null) {
                    RouteFinisher.this.callback.onFailure();
                }
                RouteFinisher.this.mapController.onDestroy();
            }
        });
    }

    /**
     * 删除route对应不再使用的轨迹文件
     *
     * @param route 路线
     */
    private void deleteOtherTraceFiles(VygRoute route) {
        // Acts only when routeTrace names an existing file. The match is by string, so routeTrace
        // must hold the same absolute path that getAbsolutePath returns, or the route's own file
        // is deleted too.
        File traceFile = new File(route.routeTrace);
        if (traceFile.exists() && !traceFile.isDirectory()) {
            File parentFile = traceFile.getParentFile();
            File[] files = parentFile.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                if (!files[i].getAbsolutePath().equals(route.routeTrace)) {
                    files[i].delete();
                }
            }
        }
    }

    /**
     * 删除生命周期已经结束的轨迹文件
     *
     * @param currentRoute 当前路线
     * @param oldRoute     有文件的旧路线
     */
    private void deleteStaleTraceFiles(VygRoute currentRoute, VygRoute oldRoute) {
        // The directory comes from oldRoute but the file kept is currentRoute's. If currentRoute's
        // trace lies elsewhere, every file in that directory is deleted, oldRoute's trace
        // included.
        File traceFile = new File(oldRoute.routeTrace);
        if (traceFile.exists() && !traceFile.isDirectory()) {
            File parentFile = traceFile.getParentFile();
            File[] files = parentFile.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                if (!files[i].getAbsolutePath().equals(currentRoute.routeTrace)) {
                    files[i].delete();
                }
            }
        }
    }

    /**
     * recordTime becomes the span from the track's first point to its last, minus the gaps between
     * consecutive trace items. Example: items spanning 1000 to 4000 and 6000 to 10000 give 9000 -
     * 2000 = 7000.
     */
    private void computeRecordTime(VygRoute route) {
        long endTime = 0L;
        long startTime = 0L;
        long realMoveTime = 0L;
        TrackModel trackModel = RouteUtils.loadTrack(route);
        if (trackModel != null && CollectionUtils.isNotEmpty(trackModel.getTraceList())) {
            VygLatLng first = trackModel.getFirstPoint();
            if (first != null) {
                startTime = first.time;
            }
            VygLatLng last = trackModel.getLastPoint();
            if (last != null) {
                endTime = last.time;
            }
            // 计算间隔
            for (int i = 0; i < trackModel.getTraceList().size(); i++) {
                TrackModel.TrackItemModel item = trackModel.getTraceList().get(i);
                int stype = item.getType();
                if (i > 0) {
                    // Items of type 4 add no gap before them.
                    if (stype != 4) {
                        long preEndTime = 0L;
                        long curStartTime = 0L;
                        if (i - 1 < trackModel.getTraceList().size() && trackModel.getTraceList().get(i - 1) != null) {
                            TrackModel.TrackItemModel preItem = trackModel.getTraceList().get(i - 1);
                            VygLatLng preItemLP = preItem.getLastPoint();
                            if (preItemLP != null) {
                                preEndTime = preItemLP.time;
                            }
                        }
                        if (i < trackModel.getTraceList().size() && trackModel.getTraceList().get(i) != null) {
                            TrackModel.TrackItemModel currentItem = trackModel.getTraceList().get(i);
                            VygLatLng currentItemFP = currentItem.getFirstPoint();
                            if (currentItemFP != null) {
                                curStartTime = currentItemFP.time;
                            }
                        }
                        // A gap counts only when both times are positive and the item starts after
                        // the previous one ended.
                        if (preEndTime > 0 && curStartTime > 0 && curStartTime > preEndTime) {
                            realMoveTime += (curStartTime - preEndTime);
                        }
                    }
                }
            }
        }
        // Without a positive, increasing span, recordTime keeps its previous value. The gaps are
        // subtracted only when their sum is positive and smaller than the span.
        if (endTime > 0 && startTime > 0 && endTime > startTime) {
            route.recordTime = endTime - startTime;
            if (route.recordTime > realMoveTime && realMoveTime > 0) {
                route.recordTime -= realMoveTime;
            }
        }
    }

    /**
     * 删除路线轨迹文件及记录
     *
     * @param route 路线
     */
    private void deleteRouteFiles(VygRoute route) {
        // A null route is ignored; otherwise the record is detached even when routeTrace is empty.
        if (route != null) {
            if (StringUtils.isNotEmpty(route.routeTrace)) {
                File routeTraceFile = new File(route.routeTrace);
                // 清理已录制内容
                if (routeTraceFile.isDirectory()) {
                    File[] traceFiles = routeTraceFile.listFiles();
                    if (traceFiles != null) {
                        for (int i = 0; i < traceFiles.length; ++i) {
                            File file = traceFiles[i];
                            if (file != null) {
                                file.delete();
                            }
                        }
                    }
                }
                routeTraceFile.delete();
            }
            RouteDao.getInstance().detachRoute(route);
        }
    }

    /**
     * 舍弃，恢复原来的路线记录状态
     */
    private void discardAndResume(VygRoute discardRoute, VygRoute existingRoute) {
        // Performs the same file cleanup as deleteRouteFiles, but discardRoute is not null-checked
        // here.
        if (StringUtils.isNotEmpty(discardRoute.routeTrace)) {
            File routeTraceFile = new File(discardRoute.routeTrace);
            // 清理已录制内容
            if (routeTraceFile.isDirectory()) {
                File[] traceFiles = routeTraceFile.listFiles();
                if (traceFiles != null) {
                    for (int i = 0; i < traceFiles.length; ++i) {
                        File file = traceFiles[i];
                        if (file != null) {
                            file.delete();
                        }
                    }
                }
            }
            routeTraceFile.delete();
        }

        RouteDao.getInstance().detachRoute(discardRoute);
        // The existing route leaves continuation state and is saved before the RouteRemovedEvent
        // carrying it is posted on the default EventBus from the background task.
        existingRoute.isInContinue = false;
        RouteDao.getInstance().updateRouteRecord(existingRoute);

        EventBus.getDefault().post(new RouteRemovedEvent(existingRoute));
    }

    /**
     * Receives the finish result: onStart when the user saves, then onSuccess or onFailure;
     * discards report onDiscard.
     */
    public interface RecordCallback {

        void onStart();

        void onFinish(VygRoute route, VygRoute updateRoute, boolean saved);

        void onSuccess();

        void onFailure();

        void onDiscard();
    }

    public interface DoneListener {
        void onDone();
    }

}
