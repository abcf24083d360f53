/*
 * Route-list row model built on VygBaseItemViewModel with type ROUTE_LIST. It wraps a nullable
 * VygRoute and derives a download id from it once, at construction, then holds mutable per-row
 * state: task progress, a recorded track, voice points and two flags, isGaoDeRoute and
 * startEndChange. Every field is a plain getter/setter pair with no checks, so callers own keeping
 * these values consistent with each other.
 */
package cn.callalin.android.voyager.lib.business.routesearch;

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.model.VygVoicePoint;
import cn.callalin.android.voyager.lib.framework.task.TaskIds;
import cn.callalin.android.voyager.lib.framework.task.core.TaskProgress;

import java.util.List;

import org.jetbrains.annotations.Nullable;

@kotlin.Metadata
public class RouteSearchViewModel extends VygBaseItemViewModel {
    /**
     * Id produced by TaskIds.routeId, linking this row to its route task.
     */
    private long downloadId;
    private boolean isGaoDeRoute;
    @Nullable
    private VygRoute routeInfo;
    private boolean startEndChange;
    /**
     * Null until a caller supplies progress; nothing here updates it.
     */
    @Nullable
    private TaskProgress taskProgress;
    @Nullable
    private TrackModel trackModel;
    @Nullable
    private List<VygVoicePoint> voicePoints;

    @Nullable
    public final VygRoute getRouteInfo() {
        return this.routeInfo;
    }

    public final void setRouteInfo(@Nullable VygRoute vygRoute) {
        this.routeInfo = vygRoute;
    }

    public final long getDownloadId() {
        return this.downloadId;
    }

    public final void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    @Nullable
    public final TaskProgress getTaskProgress() {
        return this.taskProgress;
    }

    public final void setTaskProgress(@Nullable TaskProgress taskProgress) {
        this.taskProgress = taskProgress;
    }

    public final boolean isGaoDeRoute() {
        return this.isGaoDeRoute;
    }

    public final void setGaoDeRoute(boolean isGaoDeRoute) {
        this.isGaoDeRoute = isGaoDeRoute;
    }

    @Nullable
    public final TrackModel getTrackModel() {
        return this.trackModel;
    }

    public final void setTrackModel(@Nullable TrackModel trackModel) {
        this.trackModel = trackModel;
    }

    public final boolean getStartEndChange() {
        return this.startEndChange;
    }

    public final void setStartEndChange(boolean startEndChange) {
        this.startEndChange = startEndChange;
    }

    @Nullable
    public final List<VygVoicePoint> getVoicePoints() {
        return this.voicePoints;
    }

    public final void setVoicePoints(@Nullable List<VygVoicePoint> voicePoints) {
        this.voicePoints = voicePoints;
    }

    /**
     * The constructor is the only place downloadId is derived from the route; setRouteInfo later
     * replaces the route without recomputing it, so code that swaps routes must also call
     * setDownloadId to keep the two matched.
     */
    public RouteSearchViewModel(@Nullable VygRoute vygRoute) {
        super(Type.ROUTE_LIST);
        this.routeInfo = vygRoute;
        // Reads the field assigned just above, so the id always reflects the constructor argument,
        // null included.
        this.downloadId = TaskIds.routeId(this.routeInfo);
    }
}
