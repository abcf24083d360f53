package cn.callalin.android.voyager.lib.business.route.share;

import cn.callalin.android.voyager.lib.business.record2.model.TrackModel;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Getters are declared non-null and the apply methods take non-null input, so callers need no null
 * checks on either side.
 */
public interface RouteShareDataRepository {

    @NotNull
    VygRoute getRoute();

    void applyTrack(@NotNull TrackModel trackModel);

    void applyRoute(@NotNull VygRoute route);

    void applyLatLngs(@NotNull List<? extends VygLatLng> latLngs);

    @NotNull
    List<VygLatLng> getLatLngs();

    @NotNull
    TrackModel getTrack();
}
