/*
 * Start mode for when both an unfinished recording and a pending route exist. prepare loads the
 * pending track and the recorded trace file, read according to the route's version. It copies the
 * stored segment types onto the loaded segments, then draws both tracks together with both sets of
 * points. The start reason is CONTINUE_RECOVER.
 */
package cn.callalin.android.voyager.lib.business.record2.start;

import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.voyager.lib.business.record2.model.StartReason;
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel;
import cn.callalin.android.voyager.lib.business.route.track.RouteUtils;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;

public class RecoverMode extends RecordStartMode {

    public RecoverMode(VygRoute v1, VygRoute v2) {
        this.startRoute = v1;
        this.pendingRoute = v2;
    }

    @Override
    public void prepare() {
        TrackModel pending = RouteUtils.loadTrack(pendingRoute);
        trackView.showPoints(pendingRoute.points);
        // The recorded trace is read from startRoute's trace path using its routeVersion.
        TrackModel gcj = RouteUtils.loadTrackPath(startRoute.routeVersion, startRoute.routeTrace);
        if (gcj != null && CollectionUtils.isNotEmpty(startRoute.trackItemModelList)
                && CollectionUtils.isNotEmpty(gcj.getTraceList())) {
            // Types are matched by index up to the shorter list. With 3 stored items and 5 loaded
            // segments, segments 0 to 2 take stored types and segments 3 and 4 keep their loaded
            // ones.
            int dataCount = Math.min(startRoute.trackItemModelList.size(), gcj.getTraceList().size());
            for (int j = 0; j < dataCount; j++) {
                gcj.getTraceList().get(j).setType(startRoute.trackItemModelList.get(j).getType());
            }
        }
        // If the guard above fails, gcj reaches drawTracks unchanged, including when it is null.
        trackView.drawTracks(pending, gcj);
        trackView.showPoints(startRoute.points);
    }

    @Override
    public StartReason getStartReason() {
        return StartReason.CONTINUE_RECOVER;
    }

    @Override
    public String getStatusText() {
        return "正在恢复中";
    }
}
