/*
 * Start mode for continuing a pending route when no recording is unfinished. prepare loads the
 * pending route's track and draws it with its points on trackView. It then creates and inserts a
 * new record route with its own trace directory. The pending route is passed on to the record
 * service with reason CONTINUE.
 */
package cn.callalin.android.voyager.lib.business.record2.start;

import cn.callalin.android.voyager.lib.business.record2.model.StartReason;
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel;
import cn.callalin.android.voyager.lib.business.route.track.RouteUtils;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.route.VoyagerDirs;
import cn.callalin.android.voyager.lib.util.DateUtils;
import cn.callalin.android.voyager.lib.util.FileUtils;

import java.io.File;

public class NewRouteMode extends RecordStartMode {
    public NewRouteMode(VygRoute pending) {
        this.pendingRoute = pending;
        this.startRoute = new VygRoute();
    }

    @Override
    public void prepare() {
        // trackView comes from attach, so attach must be called before begin, which leads here.
        TrackModel pending = RouteUtils.loadTrack(pendingRoute);
        trackView.appendTrack(pending);
        trackView.showPoints(pendingRoute.points);

        startRoute.type = VygRoute.TYPE_RECORD;
        startRoute.startTime = System.currentTimeMillis();
        startRoute.sourceType = VygRoute.SOURCE_TYPE_RECORD;
        startRoute.routeVersion = VygRoute.ROUTE_VERSION_1;
        // This route gets neither open nor a trackItemModelList, unlike the one made by
        // LoadingMode.
        startRoute.isInRecord = true;
        // Uses the same timestamp-plus-nanoTime naming as LoadingMode, giving each start its own
        // trace directory.
        File trace = new File(VoyagerDirs.getTraceDir(),
                DateUtils.formatFileTimestamp() + "-" + System.nanoTime());
        FileUtils.recreateDir(trace);
        startRoute.routeTrace = trace.getAbsolutePath();
        RouteDao.getInstance().insertRoute(startRoute);
    }

    @Override
    public StartReason getStartReason() {
        return StartReason.CONTINUE;
    }

    @Override
    public String getStatusText() {
        return "正在绘制原路线";
    }
}
