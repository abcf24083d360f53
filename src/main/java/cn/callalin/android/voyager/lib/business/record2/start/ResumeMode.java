/*
 * Start mode for resuming an unfinished recording with no pending route. prepare reloads the
 * recorded trace file and restores each segment's stored type by index. It then draws the single
 * track and the route's points. The start reason is RECOVER.
 */
package cn.callalin.android.voyager.lib.business.record2.start;

import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.voyager.lib.business.record2.model.StartReason;
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel;
import cn.callalin.android.voyager.lib.business.route.track.RouteUtils;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;

public class ResumeMode extends RecordStartMode {

    public ResumeMode(VygRoute v1) {
        this.startRoute = v1;
    }

    @Override
    public void prepare() {
        TrackModel gcj = RouteUtils.loadTrackPath(startRoute.routeVersion, startRoute.routeTrace);
        if (CollectionUtils.isNotEmpty(startRoute.trackItemModelList)
                && gcj != null
                && CollectionUtils.isNotEmpty(gcj.getTraceList())) {
            // Pairs by index up to the shorter list. With 2 stored items and 4 loaded segments,
            // only segments 0 and 1 change type.
            int dataCount = Math.min(startRoute.trackItemModelList.size(), gcj.getTraceList().size());
            for (int j = 0; j < dataCount; j++) {
                gcj.getTraceList().get(j).setType(startRoute.trackItemModelList.get(j).getType());
            }
        }
        trackView.drawTrack(gcj);
        trackView.showPoints(startRoute.points);
    }

    @Override
    public StartReason getStartReason() {
        return StartReason.RECOVER;
    }

    @Override
    public String getStatusText() {
        return "正在恢复中";
    }
}
