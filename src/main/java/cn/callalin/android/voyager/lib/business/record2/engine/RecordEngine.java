/*
 * Drives one recording session as a process-wide singleton. start builds the per-session helpers,
 * a self-rescheduling one-second tick counts record time, and onLocation sends each fix on a
 * single worker thread to the paused, valid or invalid handler. The handlers write trace files and
 * logs, update statistics, and post listener callbacks through ToastUtils.post. Route fields are
 * written to RouteDao after each fix and on each tick. stop nulls the helpers, so start must run
 * before pause, addPoint or location handling.
 */
package cn.callalin.android.voyager.lib.business.record2.engine;

import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.voyager.lib.business.record2.CatchRunnable;
import cn.callalin.android.voyager.lib.business.record2.helper.LocationFilter;
import cn.callalin.android.voyager.lib.business.record2.model.RecordStartInfo;
import cn.callalin.android.voyager.lib.business.record2.model.StartReason;
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel;
import cn.callalin.android.voyager.lib.business.record2.ui.TrackLinkType;
import cn.callalin.android.voyager.lib.framework.db.dao.PointDao;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.event.PointIndexEvent;
import cn.callalin.android.voyager.lib.framework.event.PointIndexEvent2;
import cn.callalin.android.voyager.lib.framework.location.CoordinateTransform;
import cn.callalin.android.voyager.lib.framework.location.LocationService;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;
import cn.callalin.android.voyager.lib.framework.model.VygPoint;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.task.TaskIds;
import cn.callalin.android.voyager.lib.framework.task.TaskManager;
import cn.callalin.android.voyager.lib.framework.task.upload.PointUploadTask;
import cn.callalin.android.voyager.lib.business.route.track.TraceFileWriter;

import com.amap.api.location.AMapLocation;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 记录引擎
 * 从定位开始记录到记录结束
 * 整个过程中只有一个实例
 */
public class RecordEngine {
    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static RecordEngine instance = new RecordEngine();

    /**
     * Synchronized because the worker thread and posted callbacks read this flag while other
     * threads change it.
     */
    public synchronized boolean isRecording() {
        return recording;
    }

    public synchronized void setRecording(boolean recording) {
        this.recording = recording;
    }

    private boolean recording;
    private boolean paused;
    /**
     * Set by resume and cleared by the next valid fix, which opens a new trace file and adds a
     * track item of type 1.
     */
    public boolean newSegment = false;

    private VygRoute startRoute;
    private VygRoute continueRoute;
    private RecordStartInfo startParams;

    /**
     * Classifies each fix while not paused; anything other than VALID goes to onInvalidLocation.
     */
    private RecordChecker locationFilter;
    /**
     * Held weakly so the engine does not keep the listener alive; once it is collected, callbacks
     * are skipped.
     */
    private WeakReference<RecordListener> listener;
    private TraceFileWriter routeTraceBuilder;
    private TrackLogWriter pointLogger;
    private TrackRecorder statistics;
    private LocationFilter motionDetector;


    /**
     * A single thread runs location handling and database writes one at a time, in submission
     * order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public static RecordEngine getInstance() {
        return instance;
    }

    private RecordEngine() {}

    public boolean isPaused() {
        return paused;
    }

    public VygRoute getStartRoute() {
        return startRoute;
    }

    public VygRoute getContinueRoute() {
        return continueRoute;
    }

    public void setListener(RecordListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Deprecated
    public void clearListener() {
        listener = null;
    }

    /**
     * The order matters: the trace file is prepared before the log writer takes it and before any
     * track item records its path, and tick starts the one-second chain. The start reason picks
     * the first track item type: DEFAULT 0, RECOVER 3, CONTINUE 2, CONTINUE_RECOVER 3. The
     * restored distance is reported at once; for CONTINUE_RECOVER a continued route of 1200 plus a
     * start route of 300 reports 1500.
     */
    public void start(VygRoute startRoute, VygRoute continueRoute, RecordStartInfo params) {
        this.startRoute = startRoute;
        this.continueRoute = continueRoute;
        this.startParams = params;
        locationFilter = new RecordChecker();
        // startRoute is dereferenced here, so it must not be null.
        routeTraceBuilder = new TraceFileWriter(startRoute.routeTrace);
        routeTraceBuilder.prepareNextFile();
        statistics = new TrackRecorder(startRoute, null);
        // Built after prepareNextFile, so it receives the file prepared just above.
        pointLogger = new TrackLogWriter(routeTraceBuilder.getTraceFile());
        motionDetector = new LocationFilter();
        setRecording(true);
        paused = false;
        tick();

        // With null params no initial track item is added and no distance is reported.
        if (params != null) {
            if (params.startReason == StartReason.DEFAULT) {
                addTrackItem(0);
            } else if (params.startReason == StartReason.RECOVER) {
                addTrackItem(3);
                if (listener != null) {
                    RecordListener l = listener.get();
                    if (l != null && startRoute != null) {
                        l.onDistanceChanged(startRoute.distance);
                    }
                }
            } else if (params.startReason == StartReason.CONTINUE) {
                addTrackItem(2);
                if (listener != null) {
                    RecordListener l = listener.get();
                    if (l != null && continueRoute != null) {
                        l.onDistanceChanged(continueRoute.distance);
                    }
                }
            } else if (params.startReason == StartReason.CONTINUE_RECOVER) {
                addTrackItem(3);
                if (listener != null) {
                    RecordListener l = listener.get();
                    if (l != null && continueRoute != null && startRoute != null) {
                        l.onDistanceChanged(continueRoute.distance + startRoute.distance);
                    }
                }
            }
        }
    }

    /**
     * Posted callbacks and the tick both check isRecording or startRoute, so after this they do
     * nothing and the tick chain ends.
     */
    public void stop() {
        startRoute = null;
        continueRoute = null;
        setRecording(false);
        locationFilter = null;
        routeTraceBuilder = null;
        pointLogger = null;
        statistics = null;
        motionDetector = null;
        clearListener();
    }

    /**
     * Called right after prepareNextFile, so the recorded path is the trace file just opened; the
     * list is created on first use.
     */
    private void addTrackItem(int type) {
        TrackModel.TrackItemModel trackItemModel = new TrackModel.TrackItemModel();
        trackItemModel.setPath(routeTraceBuilder.getTracePath());
        trackItemModel.setType(type);
        if (startRoute.trackItemModelList == null) {
            startRoute.trackItemModelList = new ArrayList<>();
        }
        startRoute.trackItemModelList.add(trackItemModel);
    }

    public interface RecordListener {
        void onTick();

        /**
         * 轨迹链接状态
         */
        void onTrackLinkChanged(TrackLinkType status, AMapLocation location);

        /**
         * 定位刷新的处理方法
         */
        void onPositionUpdate(float speed, double altitude);

        /**
         * 里程变化
         */
        void onDistanceChanged(long distance);

        /**
         * 时间变化 秒
         */
        void onTimeChanged(long time);
    }

    /**
     * True while a delayed tick is queued; resume reads it to avoid starting a second chain.
     */
    private boolean tickPending;

    private CatchRunnable tickCallback = new CatchRunnable() {
        @Override
        public void execute() {
            // Cleared before tick so that tick can set it again when it reschedules.
            tickPending = false;
            tick();
        }
    };

    /**
     * Runs once per second while recording, not paused and with a route. When any of those fails,
     * the chain ends. Each call from outside the chain starts another chain, so resume calls it
     * only when no tick is pending.
     */
    private void tick() {
        if (!paused && isRecording() && startRoute != null) {
            startRoute.recordTime++;
            if (listener != null) {
                RecordListener l = listener.get();
                if (l != null) {
                    // The reported time covers both routes; for example, 100 s recorded now plus
                    // 50 s in the continued route reports 150.
                    long time = startRoute.recordTime;
                    if (continueRoute != null) {
                        time += continueRoute.recordTime;
                    }
                    l.onTimeChanged(time);
                }
            }
            // Persisted on the worker thread so the database write stays in order with location
            // handling.
            executor.execute(new CatchRunnable() {
                @Override
                public void execute() {
                    if (startRoute != null) {
                        RouteDao.getInstance().updateRouteRecord(startRoute);
                    }

                }
            });
            tickPending = true;
            // Reschedules itself one second later; the chain ends at the first tick whose
            // condition fails.
            ToastUtils.postDelayed(tickCallback, 1000);
        }
    }

    /**
     * Ignored unless a route is being recorded. It resets the statistics, starts motion detection
     * for paused fixes and persists the new pause count.
     */
    public void pause() {
        if (startRoute != null && recording) {
            paused = true;
            startRoute.pauseCount++;
            statistics.reset();
            motionDetector.start();
            executor.execute(new CatchRunnable() {
                @Override
                public void execute() {
                    RouteDao.getInstance().updateRouteRecord(startRoute);
                }
            });
        }
    }

    /**
     * Does not check recording, because tick itself stops when not recording. newSegment makes the
     * next valid fix begin a new trace file.
     */
    public void resume() {
        paused = false;
        newSegment = true;
        if (!tickPending) {
            tick();
        }
    }

    public void flushMotion() {
        // Null after stop, hence the check.
        if (motionDetector != null) {
            motionDetector.stop();
        }
    }

    /**
     * The in-memory list and pointCount are updated on the caller's thread. Saving, the index
     * event and the upload task then run in that order on the worker, so the upload is queued
     * after the save.
     */
    public void addPoint(final VygPoint vygPoint) {
        if (startRoute.points == null) {
            startRoute.points = new ArrayList<>();
        }
        vygPoint.rid = startRoute.localId;
        startRoute.points.add(vygPoint);
        startRoute.pointCount = startRoute.points.size();
        vygPoint.setUser();
        executor.execute(new CatchRunnable() {
            @Override
            public void execute() {
                PointDao.getInstance().save(vygPoint);
                EventBus.getDefault().post(new PointIndexEvent(vygPoint, 2));
                TaskManager.getInstance().addTask(new PointUploadTask(TaskIds.pointId(vygPoint), null, vygPoint));
            }
        });
    }

    public void updatePoint(final VygPoint vygPoint) {
        executor.execute(new CatchRunnable() {
            @Override
            public void execute() {
                // A return of -1 counts as failure and only shows a toast; no event or upload
                // follows.
                boolean success = PointDao.getInstance().update(vygPoint) > -1;
                if (success) {
                    EventBus.getDefault().post(new PointIndexEvent2(vygPoint, 2));
                    TaskManager.getInstance().addTask(new PointUploadTask(TaskIds.pointId(vygPoint), null, vygPoint));
                }else {
                    ToastUtils.showToast("更新打点失败");
                }
            }
        });
    }

    /**
     * 总入口 有效点还是无效点再处里
     */
    public void onLocation(final AMapLocation location) {
        // 无论如何都要回调！
        LocationService.getInstance().updateLocation(location);

        // Every check runs on the worker, so fixes are handled in arrival order and after any
        // earlier database writes.
        executor.execute(new CatchRunnable() {
            @Override
            public void execute() {
                if (isRecording()) {
                    if (paused) {
                        onPausedLocation(location);
                    } else {
                        RecordCheckResult checkResult = locationFilter.check(location);
                        if (checkResult == RecordCheckResult.VALID) {
                            onValidLocation(location, checkResult);
                        } else {
                            onInvalidLocation(location, checkResult);
                        }
                    }
                    // Runs after paused, valid and invalid fixes alike, so the route row tracks
                    // the latest statistics.
                    saveProgress();
                }
            }
        });
    }

    /* 是暂停状态，只处理暂停需要的定位部分*/
    private void onPausedLocation(AMapLocation location) {
        // The listener is read once so that every callback below goes to the same object.
        final RecordListener tmp = listener != null ? listener.get() : null;
        statistics.updateFromLocation(location);
        // When the motion detector accepts the fix, onTick is posted to the listener.
        if (motionDetector.acceptLocation(location)) {
            if (tmp != null) {
                final RecordListener tmp2 = tmp;
                ToastUtils.post(new CatchRunnable() {
                    @Override
                    public void execute() {
                        if (tmp2 != null) {
                            tmp2.onTick();
                        }
                    }
                });
            }
        }

        // toWgs84 takes longitude first.
        VygLatLng gcj = CoordinateTransform.toWgs84(location.getLongitude(), location.getLatitude());
        double lat = gcj.lat;
        double lng = gcj.lng;
        double alt = location.getAltitude();
        // Milliseconds become whole seconds by truncation; for example, 61,999 ms becomes 61.
        long time = location.getTime() / 1000;
        pointLogger.writePoint("暂停", lat, lng, alt, time, location);
        if (tmp != null) {
            final RecordListener tmp2 = tmp;
            ToastUtils.post(new CatchRunnable() {
                @Override
                public void execute() {
                    if (isRecording()) {
                        // The distance shown is this session's distance plus any continued route's
                        // distance.
                        long distance = statistics.stats.distance;
                        if (continueRoute != null) {
                            distance += continueRoute.distance;
                        }
                        if (tmp2 != null) {
                            tmp2.onDistanceChanged(distance);
                            tmp2.onPositionUpdate(statistics.stats.speed, statistics.stats.altitude);
                        }
                    }
                }
            });
        }
    }

    private void onValidLocation(final AMapLocation location, RecordCheckResult checkResult) {
        // The flag reports whether this fix joins the previous one normally; the branches below
        // can override it.
        final MultiTrackFlag flag = statistics.classify(location);
        motionDetector.setLastLocation(location);
        // Captured because newSegment is cleared below, while the posted callback runs later and
        // still needs the value from this fix.
        final boolean newTrack = newSegment;
        // The first valid fix after resume always starts a new file with type 1 and is marked as
        // not normal.
        if (newTrack) {
            routeTraceBuilder.prepareNextFile();
            addTrackItem(1);
            flag.currentPointIsNormal = false;
            newSegment = false;
        } else if (!flag.currentPointIsNormal) {
            routeTraceBuilder.prepareNextFile();
            addTrackItem(4);
        }

        VygLatLng wgs84 = CoordinateTransform.toWgs84(location.getLongitude(), location.getLatitude());
        double lat = wgs84.lat;
        double lng = wgs84.lng;
        double alt = location.getAltitude();
        float dir = location.getBearing();
        long time = location.getTime() / 1000;
        float speed = location.getSpeed();
        routeTraceBuilder.appendPoint(lat, lng, alt, time, dir, speed);
        pointLogger.writePointWithResult("正常", lat, lng, alt, time, location, checkResult);
        final RecordListener tmp = listener != null ? listener.get() : null;
        if (tmp != null) {
            final RecordListener tmp2 = tmp;
            ToastUtils.post(new CatchRunnable() {
                @Override
                public void execute() {
                    if (isRecording()) {
                        long distance = statistics.stats.distance;
                        if (continueRoute != null) {
                            distance += continueRoute.distance;
                        }
                        tmp2.onDistanceChanged(distance);
                        tmp2.onPositionUpdate(statistics.stats.speed, statistics.stats.altitude);
                        // NONE is checked first, so a fix after resume is never linked, even
                        // though its flag is false. Otherwise a normal fix gives FULL_LINE and an
                        // abnormal one gives DOT_LINE.
                        TrackLinkType linkType;
                        if (newTrack) {
                            linkType = TrackLinkType.NONE;
                        } else if (flag.currentPointIsNormal) {
                            linkType = TrackLinkType.FULL_LINE;
                        } else {
                            linkType = TrackLinkType.DOT_LINE;
                        }
                        tmp2.onTrackLinkChanged(linkType, location);
                    }
                }
            });

        }
        // A stored value of exactly 0 counts as unset, so the first valid fix sets the start
        // coordinates.
        if (startRoute.startLat == 0) {
            startRoute.startLat = lat;
        }
        if (startRoute.startLng == 0) {
            startRoute.startLng = lng;
        }
        startRoute.endLat = lat;
        startRoute.endLng = lng;
        // End time is wall-clock time, not the fix's own timestamp.
        startRoute.endTime = System.currentTimeMillis();
    }

    /**
     * Invalid fixes still update the statistics and are logged with the checker's reason, but
     * nothing is added to the trace file.
     */
    private void onInvalidLocation(final AMapLocation location, RecordCheckResult checkResult) {
        statistics.updateFromLocation(location);
        VygLatLng wgs84 = CoordinateTransform.toWgs84(location.getLongitude(), location.getLatitude());
        double lat = wgs84.lat;
        double lng = wgs84.lng;
        double alt = location.getAltitude();
        long time = location.getTime() / 1000;
        pointLogger.writePointWithResult(checkResult.reason, lat, lng, alt, time, location, checkResult);
        final RecordListener tmp = listener != null ? listener.get() : null;
        if (tmp != null) {
            final RecordListener tmp2 = tmp;
            ToastUtils.post(new CatchRunnable() {
                @Override
                public void execute() {
                    if (isRecording()) {
                        long distance = statistics.stats.distance;
                        if (continueRoute != null) {
                            distance += continueRoute.distance;
                        }
                        tmp2.onDistanceChanged(distance);
                        tmp2.onPositionUpdate(statistics.stats.speed, statistics.stats.altitude);
                    }
                }
            });
        }
    }

    /**
     * startTime is set on the first save if it is 0. duration is wall-clock seconds since then, so
     * it includes paused periods; for example, 125,400 ms gives 125. The distance saved is this
     * session's alone, without the continued route.
     */
    private void saveProgress() {
        if (startRoute != null) {
            if (startRoute.startTime == 0) {
                startRoute.startTime = System.currentTimeMillis();
            }
            startRoute.distance = statistics.stats.distance;
            startRoute.gpsCount = statistics.stats.gpsCount;
            startRoute.duration = (System.currentTimeMillis() - startRoute.startTime) / 1000;
            startRoute.maxAlt = statistics.stats.maxAlt;
            startRoute.minAlt = statistics.stats.minAlt;
            startRoute.avgAlt = statistics.stats.avgAlt;
            startRoute.maxSpeed = statistics.stats.maxSpeed;
            startRoute.speed0Duration = statistics.stats.speed0Duration;
            RouteDao.getInstance().updateRouteRecord(startRoute);
        }
    }

}
