/*
 * Draws a recorded track on an AMap map. Live locations arrive through addLocation, which groups
 * them into runs of the same link type and redraws the current run as one polyline. drawTrack
 * renders the stored TrackModel segments at once. Live redraws and the archiving of a finished run
 * are posted through ToastUtils.postDelayed, so currentPolyline is replaced by a deferred task and
 * not during the caller's call. Finished polylines collect in polylines and markers collect in
 * markerPoints; hide removes both, unregisters the click listener given to the constructor, and
 * sets destroyed so that later posted draws are skipped.
 */
package cn.callalin.android.voyager.lib.business.record2.ui;

import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.business.map.MapHelper;
import cn.callalin.android.voyager.lib.business.map.controller.AMapController;
import cn.callalin.android.voyager.lib.business.map.mark.MarkItem;
import cn.callalin.android.voyager.lib.business.map.mark.MarkType;
import cn.callalin.android.voyager.lib.business.map.mark.MarkerStatus;
import cn.callalin.android.voyager.lib.business.map.mark.MarkerView;
import cn.callalin.android.voyager.lib.business.map.overlay.MapOverlay;
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel;
import cn.callalin.android.voyager.lib.framework.location.CoordinateTransform;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;
import cn.callalin.android.voyager.lib.framework.model.VygPoint;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class RecordRouteOverlay implements MapOverlay {
    /**
     * Static, so it is shared by every instance; the redraw task in show and the archive task in
     * addLocation both wait this long.
     */
    private static long delayMillis = 600;
    /**
     * Polyline for the run still being extended; each redraw replaces it, and it is set to null
     * when the run is archived into polylines.
     */
    private Polyline currentPolyline;
    /**
     * Points of the current run; after a link-type change the list restarts with the previous
     * run's last point so that the two lines join.
     */
    private List<LatLng> currentPoints;
    private AMap aMap;
    private List<Polyline> polylines;
    private boolean destroyed;

    /**
     * Link type of the most recent location; it is null until the first addLocation, and show
     * draws nothing while it is null or is neither FULL_LINE nor DOT_LINE.
     */
    private TrackLinkType lastLinkType;
    /**
     * Last point of the most recent non-empty segment in drawTrack, used as the start of the
     * dotted connector; appendTrack and drawTracks reset it to null.
     */
    private LatLng lastPoint;

    // 地图标记
    private AMapController mapController;
    private HashMap<Marker, VygPoint> markerPoints = new HashMap<>();
    private AMap.OnMarkerClickListener markerClickListener;


    /**
     * The listener is registered here right away; hide unregisters the same instance.
     */
    public RecordRouteOverlay(AMapController mapController, AMap.OnMarkerClickListener listener) {
        this.mapController = mapController;
        this.aMap = mapController.getAMap();
        polylines = new ArrayList<>();
        currentPoints = new ArrayList<>();
        markerClickListener = listener;
        mapController.addMarkerClickListener(listener);
        this.destroyed = false;
    }

    // 添加标记
    public void addRoutePoint(VygPoint point) {
        Marker marker = MapHelper.createMarker(mapController.getMapView().getContext(), mapController.getAMap(),
                MapHelper.toMarkerParams(point), null);
        marker.setObject(new MarkItem(MarkType.ROUTE_RECORD_POINT, point));
        markerPoints.put(marker, point);
    }

    // 添加标记样式
    public void styleMarker(VygPoint point, Marker marker) {
        MarkerView.MarkerData markerData = new MarkerView.MarkerData(MarkerStatus.DEFAULT);
        markerData.setDescription(point.getMarkerDesc());
        markerData.setCount(Integer.valueOf(point.style));
        MarkerView markerView = new MarkerView(mapController.getMapView().getContext(), null);
        // The return value of bindData becomes the horizontal anchor, while the vertical anchor
        // keeps the marker's existing value.
        float aX = markerView.bindData(markerData);
        marker.setIcon(BitmapDescriptorFactory.fromView(markerView));
        marker.setObject(new MarkItem(MarkType.ROUTE_RECORD_POINT, point));
        // 默认锚点位置是画布的中点，需要调整
        marker.setAnchor(aX, marker.getAnchorV());
    }


    // 添加地图坐标点
    public void addLocation(TrackLinkType type, AMapLocation location) {
        // The location's latitude and longitude are used as given, with no coordinate conversion.
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        if (lastLinkType == null) {
            // 首位置点
            currentPoints.add(latLng);
        } else if ((lastLinkType == TrackLinkType.FULL_LINE && type == TrackLinkType.FULL_LINE)
                || (lastLinkType == TrackLinkType.DOT_LINE && type == TrackLinkType.DOT_LINE)) {
            // 同类型线
            currentPoints.add(latLng);
        } else {
            // 不同类型转换点
            // Archived after the draws already posted for the previous segment have run.
            ToastUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Moving the finished run's line into polylines lets hide still remove it, and
                    // clearing currentPolyline makes the next redraw add a new line instead of
                    // removing this one.
                    polylines.add(currentPolyline);
                    currentPolyline = null;
                }
            }, delayMillis);

            // Example: FULL points A and B followed by a DOT point C give the new run [B, C],
            // drawn dotted from B to C, while A to B stays archived as a solid line.
            LatLng lastPoint = null;
            if (CollectionUtils.isNotEmpty(currentPoints)) {
                lastPoint = currentPoints.get(currentPoints.size() - 1);
            }
            currentPoints = new ArrayList<>();
            if (null != lastPoint) {
                // 存在上个点，则需要添加，好绘制衔接线
                currentPoints.add(lastPoint);
            }
            currentPoints.add(latLng);
        }
        // Stored after the branch so that the next call compares against this point's type and
        // show picks this type's style.
        lastLinkType = type;

        // 绘制轨迹线
        show();
    }

    // 绘制轨迹线
    @Override
    public void show() {
        int colorRes;
        // The style follows the latest location's type, so after a change the whole new run,
        // including the carried-over joint point, takes the new style.
        if (lastLinkType == TrackLinkType.FULL_LINE) {
            colorRes = R.drawable.vyg__line_arrow_blue;
        } else if (lastLinkType == TrackLinkType.DOT_LINE) {
            colorRes = R.drawable.vyg__line_arrow_blue_dot;
        } else {
            return;
        }

        final PolylineOptions options = MapHelper.createPolylineOptions(colorRes, 9, 16);
        options.addAll(currentPoints);
        ToastUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped after hide; otherwise the task would leave a line on the map that
                // nothing removes.
                if (!destroyed) {
                    // Each redraw replaces the run's previous line, so the current run appears on
                    // the map once, with all its points.
                    if (currentPolyline != null) {
                        currentPolyline.remove();
                    }
                    currentPolyline = aMap.addPolyline(options);
                }
            }
        }, delayMillis);
    }

    @Override
    public void hide() {
        // Set first so any draw still pending from show does nothing.
        destroyed = true;
        // Null entries are skipped because the archive task adds currentPolyline even when no line
        // had been drawn for that run yet.
        for (int i = 0; i < polylines.size(); i++) {
            Polyline polyline = polylines.get(i);
            if (polyline != null) {
                polyline.remove();
            }
        }
        if (currentPolyline != null) {
            currentPolyline.remove();
        }
        mapController.removeMarkerClickListener(markerClickListener);

        // 回收marker
        Set<Marker> markers = markerPoints.keySet();
        for (Marker marker : markers) {
            marker.remove();
        }
    }

    @Override
    public String getOverlayId() {
        // Fixed id shared by every instance of this overlay.
        return "recordRouteOverLay";
    }


    //绘制轨迹
    public void drawTrack(TrackModel trackModel) {
        // A null model or an empty trace list draws nothing.
        if (trackModel == null || CollectionUtils.isEmpty(trackModel.getTraceList())){
            return;
        }

        // Each segment with at least two points becomes a solid polyline; a segment with a single
        // point draws no line but still becomes lastPoint for the connector.
        for (int i = 0; i< trackModel.getTraceList().size(); i++) {
            if (CollectionUtils.isEmpty(trackModel.getTraceList().get(i).getTrace())) {
                continue;
            }
            // MapHelper converts the segment's points, whereas the connector below converts its
            // end point explicitly with CoordinateTransform.toGcj02, passing lng before lat.
            List<LatLng> points = MapHelper.toLatLngList(trackModel.getTraceList().get(i).getTrace());
            lastPoint = points.get(points.size() - 1);
            if (points.size() > 1) {
                PolylineOptions options = MapHelper.createPolylineOptions(R.drawable.vyg__line_arrow_blue, 9, 16);
                options.addAll(points);
                // Lines go straight into the archive list, so hide removes them together with the
                // live-track lines.
                Polyline polyline = mapController.getMapView().getMap().addPolyline(options);
                polylines.add(polyline);
            }

            // 下一段类型为 4 时，用虚线衔接到其首点
            if (i < trackModel.getTraceList().size() - 1) {
                // Example: a segment S0 ending at P, followed by S1 of type 4 starting at Q, adds
                // a dotted line from P to Q after S0's solid line; S1's own solid line is drawn on
                // the next iteration.
                if (CollectionUtils.isNotEmpty(trackModel.getTraceList().get(i + 1).getTrace())) {
                    TrackModel.TrackItemModel traceItem = trackModel.getTraceList().get(i + 1);
                    if (traceItem.getType() == 4) {
                        if (CollectionUtils.isEmpty(traceItem.getTrace())) {
                            continue;
                        }
                        points = new ArrayList();
                        points.add(lastPoint);
                        VygLatLng trackLat = traceItem.getTrace().get(0);
                        trackLat = CoordinateTransform.toGcj02(trackLat.lng, trackLat.lat);
                        points.add(new LatLng(trackLat.lat, trackLat.lng));
                        PolylineOptions options = MapHelper.createPolylineOptions(R.drawable.vyg__line_arrow_blue_dot, 9, 16);
                        options.addAll(points);
                        Polyline polyline = mapController.getMapView().getMap().addPolyline(options);
                        polylines.add(polyline);
                    }
                }
            }
        }
    }

    public void appendTrack(TrackModel trackModel) {
        drawTrack(trackModel);
        lastPoint = null;
    }

    /**
     * Connectors only link segments within one model's list, so the last segment of all is never
     * joined to the first segment of yesterday.
     */
    public void drawTracks(TrackModel all, TrackModel yesterday) {
        drawTrack(all);
        lastPoint = null;
        drawTrack(yesterday);
    }


    /**
     * 显示典型点
     */
    public void showPoints(List<VygPoint> points) {
        // A null or empty list adds no markers.
        if(!CollectionUtils.isEmpty(points)) {
            for (int i=0;i<points.size();i++) {
                VygPoint point = points.get(i);
                Marker marker = MapHelper.createMarker(mapController.getMapView().getContext(), mapController.getAMap(),
                        MapHelper.toMarkerParams(point), null);
                // Tagged with the bare VygPoint and not with a MarkItem, unlike addRoutePoint and
                // styleMarker.
                marker.setObject(point);
                markerPoints.put(marker, point);
            }
        }
    }

}
