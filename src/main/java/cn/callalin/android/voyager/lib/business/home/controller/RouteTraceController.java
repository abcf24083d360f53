/*
 * Shows saved trace routes on the map and keeps the trace button label in step with them.
 * loadTraces clears old overlays, reads routes from RouteDao in a task run by
 * CallalinConfig.executeTask, posts one overlay draw per route through ToastUtils.post, and may
 * move the camera to fit the points. While traces show, the screen is kept on and a tracing
 * keep-alive runs; clearTraces stops the keep-alive and, unless recording, the screen-on flag. A
 * TraceEvent reloads at once or, if not editable, sets pendingRefresh for resumeTrace or the next
 * RouteHolder event. The constructor registers with EventBus and starts the first load, so
 * unregister must follow.
 */
package cn.callalin.android.voyager.lib.business.home.controller;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.callalin.android.core.result.ActivityResultCallback;
import cn.callalin.android.core.result.ActivityResultHelper;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.ActivityUtils;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.home.view.RouteInfoPopup;
import cn.callalin.android.voyager.lib.business.keepalive.wake.KeepAliveManager;
import cn.callalin.android.voyager.lib.business.map.MapHelper;
import cn.callalin.android.voyager.lib.business.map.controller.AMapController;
import cn.callalin.android.voyager.lib.business.map.controller.OverlayManager;
import cn.callalin.android.voyager.lib.business.map.overlay.RouteOverlayOptions;
import cn.callalin.android.voyager.lib.business.record2.engine.RecordEngine;
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel;
import cn.callalin.android.voyager.lib.business.route.track.RouteUtils;
import cn.callalin.android.voyager.lib.business.trace.RouteHolder;
import cn.callalin.android.voyager.lib.business.trace.TraceEvent;
import cn.callalin.android.voyager.lib.business.trace.TrackListFragment;
import cn.callalin.android.voyager.lib.business.ucenter.item.route.MyRouteItemViewModel;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.stat.EventTracker;
import cn.callalin.android.voyager.lib.util.PrefsUtils;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 地图页面 - 循迹控制
 */
public class RouteTraceController {
    /**
     * Static, so every controller instance shares it; loadTraces replaces it with a copy of the
     * loaded list, clearTraces empties it in place, and getTraceCount reads its size.
     */
    public static List<MyRouteItemViewModel> routeItems; //循迹路线，在后台线程加载

    private MapView mapView;

    private View traceButton;
    private TextView traceLabel;

    private OverlayManager overlayManager;

    /**
     * Stays true until a load finds at least one trace to draw, so loads that are hidden or find
     * nothing keep the first-load camera rule for the next load.
     */
    private boolean firstLoad = true;
    /**
     * Set by a non-editable TraceEvent; consumed and reset by resumeTrace or by the RouteHolder
     * handler, which then reload instead of acting at once.
     */
    private boolean pendingRefresh = false;
    /**
     * Route carried by the last deferred TraceEvent; resumeTrace fits the camera only when it is
     * non-null, and it is never cleared, so each later deferred event overwrites it.
     */
    private VygRoute pendingRoute;

    /**
     * Both arrays need at least five entries because drawTrackOverlay indexes them with index % 5;
     * index 5 wraps to entry 0, the orange pair.
     */
    private int[] lineArrowIcons = new int[]{
            R.drawable.vyg__line_arrow_orange,
            R.drawable.vyg__line_arrow_red,
            R.drawable.vyg__line_arrow_cyan,
            R.drawable.vyg__line_arrow_purple,
            R.drawable.vyg__line_arrow_flesh
    };

    private int[] lineArrowDotIcons = new int[]{
            R.drawable.vyg__line_arrow_orange_dot,
            R.drawable.vyg__line_arrow_red_dot,
            R.drawable.vyg__line_arrow_cyan_dot,
            R.drawable.vyg__line_arrow_purple_dot,
            R.drawable.vyg__line_arrow_flesh_dot
    };

    private AMapController mapController;

    /**
     * A missing preference counts as true, so traces show until the setting is turned off.
     */
    public static boolean isShowTrace() {
        return PrefsUtils.getBoolean("key_map_show_trace", true);
    }

    /**
     * Counts the shared routeItems list from the last load; zero before any load or when the DAO
     * returned null.
     */
    public static int getTraceCount() {
        if (routeItems == null) {
            return 0;
        }
        return routeItems.size();
    }

    public RouteTraceController(MapView mapView, View traceButton, TextView traceLabel, AMapController mapController) {
        this.mapView = mapView;
        this.traceButton = traceButton;
        this.traceLabel = traceLabel;
        this.mapController = mapController;
        this.overlayManager = mapController.getGestureHandler();

        // Opens the trace list page for result with request code 100; only RESULT_OK for that same
        // code posts a TraceEvent, which reaches onEventMainThread(TraceEvent) in every registered
        // subscriber, this one included.
        this.traceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.track("地图-循迹-点击");

                Intent intent = FragmentContainerActivity.createIntent(
                        CallalinConfig.getCurrentActivity(),
                        new FragmentContainerActivity.PageParam()
                                .fragmentClass(TrackListFragment.class.getName())
                                .stateName("循迹列表")
                );

                ActivityResultHelper.from(CallalinConfig.getCurrentActivity()).startActivityForResult(
                        intent,
                        100,
                        new ActivityResultCallback() {
                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
                                    TraceEvent d = new TraceEvent();
                                    EventBus.getDefault().post(d);
                                }
                            }
                        }
                );
            }
        });
        EventBus.getDefault().register(this);
        // The first load passes no route, and since firstLoad is still true the camera stays where
        // it is.
        loadRoute(null);
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Always asks for the camera to fit, which only takes effect for a non-null route or after the
     * first load.
     */
    private void loadRoute(VygRoute route) {
        loadRouteTrace(route, true);
    }

    /**
     * The count comes from getAllTraceViewModels, not from the overlays drawn; onTraceDrawn fires
     * once per overlay with the same total, e.g. three traces set "循迹:3" three times, while zero
     * or onTraceReady show the plain label.
     */
    private void loadRouteTrace(VygRoute route, boolean fitBounds) {
        loadTraces(route, fitBounds, new TraceLoadListener() {

            @Override
            public void onTraceDrawn(int count) {
                if (count == 0) {
                    traceLabel.setText("循迹");
                } else {
                    traceLabel.setText("循迹:" + count);
                }
            }

            @Override
            public void onTraceReady() {
                traceLabel.setText("循迹");
            }
        });
    }

    /**
     * 重新加载循迹
     */
    public void onEventMainThread(TraceEvent event) {
        // An editable event reloads now without a route, moving the camera only when the event is
        // dirty and it is not the first load; otherwise the reload waits and the route is kept for
        // later.
        if (event.getEditable()) {
            loadRouteTrace(null, event.getDirty());
        } else {
            pendingRefresh = true;
            pendingRoute = event.getRoute();
        }
    }

    /**
     * Reloads only when a deferred event is waiting, fitting the camera only if that event carried
     * a route; the flag is reset even when nothing was pending.
     */
    public void resumeTrace() {
        if (pendingRefresh) {
            loadRouteTrace(pendingRoute, pendingRoute != null);
        }
        pendingRefresh = false;
    }

    /**
     * 聚焦循迹
     *
     * @param e 事件
     */
    public void onEventMainThread(RouteHolder e) {
        // A waiting refresh is served with this event's route instead of pendingRoute; without
        // one, focusRoute moves the camera or, if traces are hidden, turns them on and reloads.
        if (pendingRefresh) {
            loadRoute(e.route);
            pendingRefresh = false;
        } else {
            focusRoute(e.route);
        }
    }

    /**
     * Callbacks from loadTraces: onTraceReady when the trace query came back empty, onTraceDrawn
     * with the total count after each overlay is drawn, or once when traces are hidden.
     */
    public interface TraceLoadListener {
        void onTraceReady();

        void onTraceDrawn(int traceCount);
    }

    public void loadTraces(final VygRoute route, final boolean fitBounds, final TraceLoadListener listener) {
        // Old overlays, routeItems, screen-on and keep-alive are cleared before the task starts,
        // so a hidden or empty result leaves the map with no traces.
        clearTraces();
        mapController.setOverlayState(false, false);
        CallalinConfig.executeTask(new Runnable() {
            @Override
            public void run() {
                List<MyRouteItemViewModel> routeViewModels = RouteDao.getInstance().getAllTraceViewModels();
                final int traceCount = routeViewModels == null ? 0 : routeViewModels.size();
                // With traces hidden nothing is drawn and firstLoad is unchanged, yet the label
                // still gets the full count.
                if (!isShowTrace()) {ToastUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onTraceDrawn(traceCount);
                        }
                    }
                });
                } else {
                    // Asked with 5 and the show-trace-point preference; routeItems gets a copy of
                    // the result, or null, so clearTraces never empties the list held here.
                    final List<MyRouteItemViewModel> items = RouteDao.getInstance().getTraceViewModels(5, PrefsUtils.getBoolean("key_map_show_trace_point", false));
                    routeItems = items == null ? null : new ArrayList<MyRouteItemViewModel>(items);
                    // With no traces the label resets, screen-on is dropped unless a recording is
                    // running, and the tracing keep-alive stops.
                    if (CollectionUtils.isEmpty(items)) {
                        ToastUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onTraceReady();
                                }
                                if (!RecordEngine.getInstance().isRecording()) {
                                    ActivityUtils.getActivity(mapView).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                }
                                KeepAliveManager.getInstance().stopKeepAlive("BUSINESS_NAME_TRACE");//停止循迹的保活
                            }
                        });
                    } else {
                        // hasBounds turns true only when a point is included, so build() is only
                        // called on a builder that holds points.
                        final LatLngBounds.Builder llb = new LatLngBounds.Builder();
                        boolean hasBounds = false;
                        if (CollectionUtils.isNotEmpty(items)) {
                            ToastUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    //屏幕常亮
                                    ActivityUtils.getActivity(mapView).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    KeepAliveManager.getInstance().startKeepAlive("BUSINESS_NAME_TRACE");//开启循迹的保活
                                }
                            });
                        }

                        // Each track is loaded here on the task and only the draw is posted;
                        // routes without a track or GPS points are skipped but keep their index,
                        // so if item 1 is skipped, item 2 still gets the cyan pair.
                        for (int i = 0; i < items.size(); i++) {
                            final VygRoute vygRoute = items.get(i).getVygRoute();
                            final TrackModel model = RouteUtils.loadTrack(vygRoute);
                            if (model == null || CollectionUtils.isEmpty(model.getGpsPoints())) {
                                continue;
                            }
                            // Without a route, every drawn route's points count toward the bounds,
                            // but only after the first load and when fitBounds is set.
                            if (route == null) {
                                List<LatLng> latLngs = MapHelper.toLatLngList(model.getGpsPoints());
                                if (!firstLoad && fitBounds) {
                                    for (int j = 0; j < latLngs.size(); j++) {
                                        LatLng latLng = latLngs.get(j);
                                        llb.include(latLng);
                                        hasBounds = true;
                                    }
                                }
                            } else {
                                if (fitBounds) {
                                    // With a route, only an item matching it by localId or by rid
                                    // adds points, e.g. localId 7 matches an item with localId 7
                                    // even when the rids differ.
                                    if (route.localId == items.get(i).getVygRoute().localId
                                            || route.rid == items.get(i).getVygRoute().rid) {
                                        List<LatLng> latLngs = MapHelper.toLatLngList(model.getGpsPoints());
                                        for (int j = 0; j < latLngs.size(); j++) {
                                            LatLng latLng = latLngs.get(j);
                                            llb.include(latLng);
                                            hasBounds = true;
                                        }
                                    }
                                }
                            }
                            // index decides the colour pair in drawTrackOverlay; ct carries the
                            // total count for the label.
                            final int index = i;
                            final int ct = traceCount;
                            ToastUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    drawTrackOverlay(vygRoute, model, index, listener, ct);
                                }
                            });
                        }

                        // On the first load the camera moves only if a route was chosen. Every
                        // later load moves it when any points were gathered.
                        if (firstLoad) {
                            firstLoad = false;
                            if (route != null && hasBounds) { //首次加载，如果没有选择路线，就不要调整地图焦点了
                                moveCameraToBounds(llb.build());
                            }
                        } else if (hasBounds) {
                            moveCameraToBounds(llb.build());
                        }
                    }
                }
            }
        });

    }

    /**
     * Adds one route overlay coloured by index % 5, e.g. index 7 uses entry 2, the cyan pair;
     * tapping the line opens a RouteInfoPopup for the tapped route, centred on the current
     * activity's window.
     */
    private void drawTrackOverlay(final VygRoute vygRoute, TrackModel model, int index, TraceLoadListener listener, int traceCount) {
        overlayManager.addOverlay(new RouteOverlayOptions(vygRoute, model)
                .setIconVisible(false)
                .setFillColor(lineArrowIcons[index % 5])
                .setStrokeColor(lineArrowDotIcons[index % 5])
                .setWidth(6.0F)
                .setRouteClickListener(new Function1<VygRoute, Unit>() {
                    @Override
                    public Unit invoke(VygRoute vygRoute) {
                        RouteInfoPopup popup = new RouteInfoPopup(mapController.getMapView().getContext(), vygRoute);
                        popup.showAtLocation(CallalinConfig.getCurrentActivity().getWindow().getDecorView(),
                                Gravity.CENTER,
                                0,
                                0);
                        return null;
                    }
                })
        );

        // The listener is told after every overlay, so the label shows the total as soon as the
        // first trace appears.
        if (listener != null) {
            listener.onTraceDrawn(traceCount);
        }
    }

    /**
     * Waits 500 ms, then fits the camera to the bounds with a padding of 100; the bounds must be
     * fully built before this call since the Runnable only reads them.
     */
    private void moveCameraToBounds(final LatLngBounds bounds) {
        ToastUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                mapController.getAMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
            }
        }, 500);
    }

    /**
     * With traces shown only the camera moves: the route's points are gathered on the task and
     * fitted after 500 ms, and nothing happens if the route has no points. With traces hidden the
     * preference is switched on and a full reload follows, which fits the camera to this route
     * when it is among the loaded traces.
     */
    private void focusRoute(final VygRoute route) {
        if (isShowTrace()) {
            CallalinConfig.executeTask(new Runnable() {
                @Override
                public void run() {
                    List<VygLatLng> routePoints = RouteUtils.routePoints(route);
                    if (CollectionUtils.isEmpty(routePoints)) {
                        return;
                    }
                    List<LatLng> latLngs = MapHelper.toLatLngList(routePoints);

                    if (CollectionUtils.isEmpty(latLngs)) {
                        return;
                    }

                    final LatLngBounds.Builder onlyBuilder = new LatLngBounds.Builder();
                    for (int i = 0; i < latLngs.size(); i++) {
                        LatLng latLng = latLngs.get(i);
                        onlyBuilder.include(latLng);
                    }

                    ToastUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mapController.setOverlayState(false, false);
                            mapController.getAMap().moveCamera(CameraUpdateFactory.newLatLngBounds(onlyBuilder.build(), 100));
                        }
                    }, 500);
                }
            });
        } else {
            PrefsUtils.putBoolean("key_map_show_trace", true);

            loadRoute(route);
        }
    }

    /**
     * routeItems may be null here; when present it is emptied in place, so every controller
     * sharing it sees zero from getTraceCount. Screen-on is kept while a recording runs; the
     * tracing keep-alive is stopped regardless.
     */
    public void clearTraces() {
        if (routeItems != null) {
            routeItems.clear();
        }
        overlayManager.clearRoutes();
        if (!RecordEngine.getInstance().isRecording()) {
            ActivityUtils.getActivity(mapView).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        KeepAliveManager.getInstance().stopKeepAlive("BUSINESS_NAME_TRACE");
    }
}
