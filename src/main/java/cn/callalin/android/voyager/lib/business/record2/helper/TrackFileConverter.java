/*
 * Turns an in-memory TrackModel into a TrackFileModel whose segments hold their points as text. It
 * copies extend and node points as they are. Each segment's point list is then written through
 * RouteTextWriter.appendPoint into one trimmed string. Segments whose text ends up empty are
 * dropped. A null input returns null.
 */
package cn.callalin.android.voyager.lib.business.record2.helper;

import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.voyager.lib.business.record2.model.TrackFileModel;
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel;
import cn.callalin.android.voyager.lib.business.route.track.RouteTextWriter;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;

import java.util.ArrayList;
import java.util.List;

public class TrackFileConverter {
    public TrackFileModel convert(TrackModel trackModel) {
        if (trackModel == null) {
            return null;
        }
        TrackFileModel trackFileModel = new TrackFileModel();
        trackFileModel.extend = trackModel.getExtend();
        trackFileModel.nodePoints = trackModel.getNodePoints();

        // With no trace list, traceList is left unassigned rather than set to an empty list.
        if (CollectionUtils.isNotEmpty(trackModel.getTraceList())) {
            trackFileModel.traceList = new ArrayList<>();
            for (int i = 0; i < trackModel.getTraceList().size(); i++) {
                TrackFileModel.TrackFileItemModel model = new TrackFileModel.TrackFileItemModel();
                model.name = trackModel.getTraceList().get(i).getName();
                model.distance = trackModel.getTraceList().get(i).getDistance();
                model.type = trackModel.getTraceList().get(i).getType();
                List<VygLatLng> trace = trackModel.getTraceList().get(i).getTrace();
                if (CollectionUtils.isNotEmpty(trace)) {
                    StringBuilder trackString = new StringBuilder();
                    // Null points are skipped. A segment made only of nulls yields empty text and
                    // is dropped below.
                    for (VygLatLng latLng : trace) {
                        if (latLng != null) {
                            RouteTextWriter.appendPoint(trackString, latLng.lng, latLng.lat
                                    , latLng.alt, latLng.time, latLng.bearing, latLng.speed);
                        }
                    }
                    // trim strips any separator that appendPoint leaves at either end of the
                    // joined text.
                    model.trace = trackString.toString().trim();
                }
                // Dropping empty segments means output positions can differ from input positions.
                // For example, three segments with an empty middle one give two items, and the
                // third input becomes index 1.
                if (StringUtils.isNotEmpty(model.trace)) {
                    trackFileModel.traceList.add(model);
                }
            }
        }
        return trackFileModel;
    }
}
