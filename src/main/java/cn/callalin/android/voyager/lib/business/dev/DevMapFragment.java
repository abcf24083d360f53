/*
 * Shows one recorded route on a map for inspection, stepping a marker through its GPS points one
 * at a time. initView loads the track and the matching trace log on a background task, then hands
 * map work back to draw the route overlay and mark the first point. The add and reduce buttons
 * move a shared index over points, and the compare panel shows the point and the log line at that
 * same index, so log lines are paired with points purely by position. setRoute must be called
 * before the view is created, because the background task reads route.
 */
package cn.callalin.android.voyager.lib.business.dev;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.IOUtils;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.fragment.MapBaseFragment;
import cn.callalin.android.voyager.lib.business.map.overlay.RouteOverlayOptions;
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel;
import cn.callalin.android.voyager.lib.business.route.track.RouteUtils;
import cn.callalin.android.voyager.lib.framework.location.CoordinateTransform;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.route.VoyagerDirs;
import cn.callalin.android.voyager.lib.util.ToastUtils;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class DevMapFragment extends MapBaseFragment {

    private VygRoute route;

    /**
     * Filled by the background task; until then showCurrentPoint returns without drawing.
     */
    private List<VygLatLng> points = new ArrayList<VygLatLng>();

    private ImageView reduceButton;
    private ImageView addButton;

    private Button compareButton;
    private TextView pointInfoView;
    private TextView logInfoView;
    private TextView logLabelView;
    private ViewGroup compareLayout;
    private Button copyButton;

    /**
     * Null until loadRouteLog runs; afterwards one entry per line of the trace log file.
     */
    private List<String> logLines;

    /**
     * Position in points of the marked point and of the log line shown in the compare panel.
     */
    private int index = 0;

    private MarkerOptions markerOptions;
    private Marker marker;

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == reduceButton) {
                // Stepping below 0 resets to 0 and returns without redrawing, so the first point
                // stays marked.
                index--;
                if (index < 0) {
                    index = 0;
                    return;
                }
                showCurrentPoint();
            } else if (v == addButton) {
                // Past the end, index is pulled back to the last point; with no points that sets
                // it to -1, which the range checks in the compare branch then skip.
                index++;
                if (index >= points.size()) {
                    index = points.size() - 1;
                    return;
                }
                showCurrentPoint();
            } else if (v == compareButton) {
                if (compareLayout.getVisibility() == View.VISIBLE) {
                    compareLayout.setVisibility(View.GONE);
                } else {
                    compareLayout.setVisibility(View.VISIBLE);
                    // Log text is set only when a trace log line exists for the shown point.
                    if (CollectionUtils.isNotEmpty(logLines) && index >= 0 && index < logLines.size()) {
                        logInfoView.setText(logLines.get(index));
                    }
                    if (index >= 0 && index < points.size()) {
                        pointInfoView.setText(points.get(index).toString());
                    }
                }
            } else if (v == compareLayout) {
                compareLayout.setVisibility(View.GONE);
            } else if (v == copyButton) {
                // Copies point, log line and the column label together, one per line.
                String copyContent = pointInfoView.getText() + "\n" + logInfoView.getText() + "\n" + logLabelView.getText();
                ClipboardManager clipboardManager = (ClipboardManager) CallalinConfig.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("", copyContent);
                clipboardManager.setPrimaryClip(clipData);
                ToastUtils.showToast("已复制到剪贴板");
            }
        }
    };

    public void setRoute(VygRoute route) {
        this.route = route;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.vyg__dev_map_fragment;
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        this.reduceButton = (ImageView) findView(R.id.imgReduce);
        this.addButton = (ImageView) findView(R.id.imgAdd);

        this.compareButton = (Button) findView(R.id.btnCompare);
        this.compareLayout = (ViewGroup) findView(R.id.layout_compare);
        this.pointInfoView = (TextView) findView(R.id.tvPointInfo);
        this.logInfoView = (TextView) findView(R.id.tvLogInfo);
        this.logLabelView = (TextView) findView(R.id.tvLogLabel);
        this.copyButton = (Button) findView(R.id.btnCopy);

        reduceButton.setOnClickListener(buttonClickListener);
        addButton.setOnClickListener(buttonClickListener);
        compareButton.setOnClickListener(buttonClickListener);
        compareLayout.setOnClickListener(buttonClickListener);
        copyButton.setOnClickListener(buttonClickListener);

        // Reading the track and log file runs off the UI thread; the map calls go through
        // runIfAlive.
        CallalinConfig.executeTask(new Runnable() {
            @Override
            public void run() {
                if (isDestroyedOrDetached()) {
                    return;
                }
                // A null track leaves points empty, and the overlay is still built with a null
                // track.
                final TrackModel track = RouteUtils.loadTrack(route);
                if (track != null) {
                    points.addAll(track.getGpsPoints());
                }
                loadRouteLog();
                runIfAlive(new Runnable() {
                    @Override
                    public void run() {
                        getMapController().getGestureHandler().addOverlay(new RouteOverlayOptions(route, track));
                        showCurrentPoint();
                    }
                });
            }
        });

        logLabelView.setText("经度,纬度,海拔,时间戳,精确度,卫星数量,方位,AOI面名称信息,地区编码,城市名称,城市编码,国家,速度,卫星状态,省份,行政区,街道,街道数量,Floor");
    }

    private void loadRouteLog() {
        logLines = new ArrayList<String>();
        File dir = VoyagerDirs.getTraceLogDir();
        // Every "-f" is removed from the whole path before taking the last segment, so "a/x-f.log"
        // looks up "x.log" in the trace log directory.
        String fileName = new File(route.routeTrace.replace("-f", "")).getName();
        File localFile = new File(dir, fileName);
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        // A missing or unreadable file is swallowed below, leaving logLines empty or holding the
        // lines read before the failure.
        try {
            fis = new FileInputStream(localFile);
            isr = new InputStreamReader(fis, "utf-8");
            br = new BufferedReader(isr);
            String line = null;
            while ((line = br.readLine()) != null) {
                logLines.add(line);
            }
        } catch (Exception e) {
        } finally {
            // Closed outermost first: buffered reader, then stream reader, then the file stream.
            IOUtils.closeQuietly(br);
            IOUtils.closeQuietly(isr);
            IOUtils.closeQuietly((Closeable) fis);
        }
    }

    private void showCurrentPoint() {
        if (CollectionUtils.isEmpty(points)) {
            return;
        }
        // Removing the previous marker keeps exactly one marker on the map.
        if (marker != null) {
            marker.remove();
        }
        VygLatLng point = points.get(index);
        // toGcj02 takes longitude first; the converted coordinate is used for both marker and
        // camera.
        VygLatLng gcj02LatLng = CoordinateTransform.toGcj02(point.lng, point.lat);
        markerOptions = new MarkerOptions().position(gcj02LatLng.toLatLng());
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.vyg__map_icon_anchor));
        // The point sits halfway across and three quarters down the icon.
        markerOptions.anchor(0.5f, 0.75f);
        marker = getAMap().addMarker(markerOptions);
        // changeLatLng recenters the camera without changing zoom.
        getAMap().moveCamera(CameraUpdateFactory.changeLatLng(gcj02LatLng.toLatLng()));
    }

}
