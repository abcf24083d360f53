/*
 * Coordinates the home map screen: it wires the map controller to toolbar, trace, notice bar,
 * article and compass helpers, and keeps exactly one status handler (default or record) active at
 * a time. Lifecycle calls from the host (resume, activity ready, stop, background, release) are
 * fanned out to those helpers. Location updates are started and stopped here, but are left running
 * while navigation or recording is active. EventBus main-thread events feed record data, map
 * redraws and navigation starts back into the presenter. The record data is deferred until
 * onActivityReady, and navigation starts are delayed by 300 ms.
 */
package cn.callalin.android.voyager.lib.business.home;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.ActivityUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.home.article.HomeArticleMapPresenter;
import cn.callalin.android.voyager.lib.business.home.article.HomeArticleView;
import cn.callalin.android.voyager.lib.business.home.controller.CompassController;
import cn.callalin.android.voyager.lib.business.home.controller.HandDrawController;
import cn.callalin.android.voyager.lib.business.home.controller.HomeActionController;
import cn.callalin.android.voyager.lib.business.home.controller.RoutePlanController;
import cn.callalin.android.voyager.lib.business.home.controller.RouteTraceController;
import cn.callalin.android.voyager.lib.business.home.handler.BaseStatusHandler;
import cn.callalin.android.voyager.lib.business.home.handler.HandleOptions;
import cn.callalin.android.voyager.lib.business.home.handler.MapHandleStatus;
import cn.callalin.android.voyager.lib.business.home.handler.RecordStatusHandler;
import cn.callalin.android.voyager.lib.business.home.listener.HomeActionListener;
import cn.callalin.android.voyager.lib.business.home.listener.MapHandleListener;
import cn.callalin.android.voyager.lib.business.home.measure.MeasureDistanceFragment;
import cn.callalin.android.voyager.lib.business.home.view.MapActionPanel;
import cn.callalin.android.voyager.lib.business.keepalive.setting.NoticeBarController;
import cn.callalin.android.voyager.lib.business.map.controller.AMapController;
import cn.callalin.android.voyager.lib.business.map.listener.MapStateListener;
import cn.callalin.android.voyager.lib.business.nav.run.NavRunBase;
import cn.callalin.android.voyager.lib.business.nav.run.NavRunChecker;
import cn.callalin.android.voyager.lib.business.nav.run.base.NaviRunBase;
import cn.callalin.android.voyager.lib.business.nav.run.route.RouteNavController;
import cn.callalin.android.voyager.lib.business.nav.run.route.RouteNavState;
import cn.callalin.android.voyager.lib.business.nav.run.route2.NavParam;
import cn.callalin.android.voyager.lib.business.nav.run.route2.NavPlanController;
import cn.callalin.android.voyager.lib.business.record2.engine.RecordEngine;
import cn.callalin.android.voyager.lib.business.record2.ui.RecordMapHandler;
import cn.callalin.android.voyager.lib.business.record2.ui.RecordRouteHolder;
import cn.callalin.android.voyager.lib.business.search.SearchLauncher;
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress;
import cn.callalin.android.voyager.lib.framework.event.ClearEvent;
import cn.callalin.android.voyager.lib.framework.event.ImageLoaderEvent;
import cn.callalin.android.voyager.lib.framework.event.OriginalRouteEvent;
import cn.callalin.android.voyager.lib.framework.event.PauseEvent;
import cn.callalin.android.voyager.lib.framework.event.RefreshEvent;
import cn.callalin.android.voyager.lib.framework.event.ReloadEvent;
import cn.callalin.android.voyager.lib.framework.location.LocationService;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;
import cn.callalin.android.voyager.lib.framework.popup.GuidePopup;
import cn.callalin.android.voyager.lib.framework.route.LocationPermissionHelper;
import cn.callalin.android.voyager.lib.framework.route.Navigator;
import cn.callalin.android.voyager.lib.framework.stat.EventTracker;
import cn.callalin.android.voyager.lib.framework.speech.VoicePromptManager;
import cn.callalin.android.voyager.lib.util.DisplayUtils;
import cn.callalin.android.voyager.lib.util.PrefsUtils;

import com.amap.api.maps.MapView;

import de.greenrobot.event.EventBus;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class HomePresenter extends MapStateListener implements MapHandleListener, HomeActionListener {

    /**
     * Plain holder of the screen's views, passed unchanged to every status handler and to the
     * hand-draw, route-plan, compass and navigation controllers.
     */
    public static class HomeViews {
        public MapView mapView;
        public FrameLayout mapFrame;
        public ViewGroup actionLayout;
        public FrameLayout extraLayout;
        public ConstraintLayout articleRoot;
    }

    private HomeViews views;
    /**
     * Null until the first switchStatus or switchStatusWithHandler call; getMapHandler and several
     * callbacks dereference it without a check, so a status must be set before they run.
     */
    private BaseStatusHandler mapHandler;
    /**
     * Limits the follow-mode guide popup to one showing per presenter instance, on top of the
     * persisted preference check.
     */
    private boolean showAutoMoveTip = true;
    /**
     * Last visibility reported to onVisibleChanged, used so the "follow mode off" toast fires only
     * on a true-to-false transition.
     */
    private boolean followEnabled = true;
    /**
     * True between onResume and onPause; onActivityReady uses it to decide whether to restart
     * location.
     */
    private boolean active = false;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the presenter. It only carries the 30-second overlay re-enable task.
     */
    private Handler uiHandler = new Handler();

    private AMapController mapController;
    private CompassController compassController;
    private HomeActionController mapToolsController;
    private RouteTraceController trackingController;
    private NoticeBarController keepAliveSettings;
    private HomeArticleView articleLoader;

    /**
     * Set by OriginalRouteEvent and consumed once in onActivityReady, which switches to RECORD
     * with pendingRecordData and then clears both fields.
     */
    private boolean hasPendingRecord;
    private RecordRouteHolder pendingRecordData;

    private NavRunBase navigator = null; // 路线导航

    /**
     * Null until the first status switch; onStatusChanged compares against it to skip switching to
     * the status already active.
     */
    private MapHandleStatus handleStatus;

    HomePresenter(HomeViews views, AMapController mapController) {
        this.views = views;
        this.mapController = mapController;
        // Registers this presenter for map state callbacks before any helper is built, so the
        // helpers can drive onVisibleChanged, onStatusChanged and related listener methods.
        this.mapController.addMapStateListener(this);
        this.mapController.initOverlayController();

        // 工具栏按钮
        MapActionPanel actionPanel = new MapActionPanel(views.actionLayout, views.articleRoot);
        mapToolsController = new HomeActionController(actionPanel, mapController, this);
        // 行驶轨迹
        trackingController = new RouteTraceController(views.mapView, actionPanel.getTraceLayout(), actionPanel.getTraceTv(), mapController);
        // 保活提示
        keepAliveSettings = new NoticeBarController(views.mapFrame);
        // The notice bar is stopped while the home screen is alive and started again in release.
        keepAliveSettings.stop();
        // 文章覆盖层
        articleLoader = new HomeArticleView(views.articleRoot);
        // The presenter instance is not kept; its callback binds each article model into
        // articleLoader.
        new HomeArticleMapPresenter(mapController, model -> {
            articleLoader.bindArticle(model);
            return null;
        });
        // 地图缩放延迟初始化跟随模式
        ToastUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                mapController.zoomTo(14.0F);
                mapController.getGestureHandler().showPoints(true, false);
                mapController.getGestureHandler().showPlaces(views.mapFrame);
                mapController.getGestureHandler().showLocation(true);
            }
        }, 1000L);

        // register event-bus
        EventBus.getDefault().register(this);
    }

    private BaseStatusHandler getMapHandler() {
        return mapHandler;
    }

    /**
     * Location restarts only when the map's activity exists and is not destroyed, and neither
     * navigation nor recording is running. When those run, they are assumed to already own the
     * location service. The permission request runs first, and startLocation only runs from its
     * callback.
     */
    public void restoreLocation() {
        Activity activity = ActivityUtils.getActivity(mapController.getMapView());
        if (activity != null && !activity.isDestroyed() && !NavRunChecker.isNavigating() && !RecordEngine.getInstance().isRecording()) {
            LocationPermissionHelper.requestLocationPermission(activity, () -> LocationService.getInstance().startLocation());
        }
    }

    /**
     * 恢复数据
     */
    public void onResume() {
        active = true;
        mapController.onResume();
        restoreLocation();
    }

    /**
     * 停止数据
     */
    public void onPause() {
        // Location is stopped only when nothing depends on it; during navigation or recording it
        // keeps running after the screen pauses.
        active = false;
        mapController.onPause();
        if (!NavRunChecker.isNavigating() && !RecordEngine.getInstance().isRecording()) {
            LocationService.getInstance().stopLocation();
        }
    }

    /**
     * Resumes the trace, status handler, GPS listening and compass, which onStop paused. It then
     * applies any record data queued by OriginalRouteEvent. The current handler is stopped before
     * switching because switchStatusWithHandler does not stop it itself.
     */
    public void onActivityReady() {
        if (trackingController != null) {
            trackingController.resumeTrace();
        }
        if (mapHandler != null) {
            mapHandler.onResume();
        }
        if (mapToolsController != null) {
            mapToolsController.startGpsListening();
        }
        if (compassController != null) {
            compassController.onResume();
        }
        if (hasPendingRecord && pendingRecordData != null) {
            if (mapHandler != null) {
                mapHandler.stop();
            }
            switchStatusWithHandler(MapHandleStatus.RECORD, pendingRecordData);
            hasPendingRecord = false;
            pendingRecordData = null;
        }
        // Only restarts location if onResume has run without a later onPause.
        if (active) {
            restoreLocation();
        }
    }

    public void onStop() {
        if (mapHandler != null) {
            mapHandler.onPause();
        }
        if (mapToolsController != null) {
            mapToolsController.stopGpsListening();
        }
        if (compassController != null) {
            compassController.onPause();
        }
    }

    /**
     * Same location rule as onPause, applied when the app goes to the background.
     */
    public void onBackground() {
        if (mapHandler != null) {
            mapHandler.onBackground();
        }
        if (!NavRunChecker.isNavigating() && !RecordEngine.getInstance().isRecording()) {
            LocationService.getInstance().stopLocation();
        }
    }

    /**
     * Tears down every helper and cancels pending uiHandler tasks. It also restarts the notice bar
     * that the constructor stopped. The event bus is unregistered last, so no event arrives on a
     * released presenter.
     */
    public void release() {
        if (trackingController != null) {
            trackingController.unregister();
        }
        if (mapHandler != null) {
            mapHandler.stop();
        }
        if (mapToolsController != null) {
            mapToolsController.unregisterListeners();
        }
        if (compassController != null) {
            compassController.stopListening();
        }
        if (keepAliveSettings != null) {
            keepAliveSettings.start();
        }
        if (mapController != null) {
            mapController.getGestureHandler().clearAll();
        }
        uiHandler.removeCallbacksAndMessages(null);
        // unregister event-bus
        EventBus.getDefault().unregister(this);
    }

    public void moveToLocation(VygLatLng position) {
        // Null positions are ignored. Overlay state is set to false/false before the tools
        // controller moves the camera.
        if (position != null) {
            mapController.setOverlayState(false, false);
            mapToolsController.moveToLatLng(position.toLatLng());
        }
    }

    /**
     * Switches with no options; for RECORD this yields a record handler built with null route
     * data.
     */
    public void switchStatus(MapHandleStatus status) {
        switchStatusWithHandler(status, null);
    }

    /**
     * Replaces mapHandler without stopping the old one, so callers that already have a handler
     * stop it first, as onReset, onStatusChanged and onActivityReady do. The tools controller is
     * told about the new status before the handler is created and started.
     */
    public void switchStatusWithHandler(MapHandleStatus status, HandleOptions options) {
        this.handleStatus = status;
        mapToolsController.onHandleStatusChanged(status);
        this.mapHandler = createHandler(handleStatus, options);
        mapHandler.start();
    }

    private BaseStatusHandler createHandler(MapHandleStatus status, HandleOptions options) {
        BaseStatusHandler handler;
        // RECORD is the only status with its own handler, and its options must be a
        // RecordRouteHolder or null, or the cast throws. Every other status, including DEFAULT,
        // gets a RecordStatusHandler.
        switch (status) {
            case RECORD:
                handler = new RecordMapHandler(views, mapController, this, (RecordRouteHolder) options);
                break;
            default:
                handler = new RecordStatusHandler(views, mapController, this);
                break;
        }
        return handler;
    }

    /**
     * Builds a fresh transparent tools dialog on each call. Every action dismisses it first, and
     * tapping the outer frame just dismisses it.
     */
    private void showToolsDialog() {
        final Dialog dialog = new Dialog(views.mapFrame.getContext(), R.style.vyg_dialog_style);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        View root = View.inflate(views.mapFrame.getContext(), R.layout.vyg__dialog_map_tools, null);
        root.findViewById(R.id.frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        View hand_paint_ll = root.findViewById(R.id.hand_paint_ll); // 手绘
        View route_plan_ll = root.findViewById(R.id.route_plan_ll); // 路线规划
        View measure_distance = root.findViewById(R.id.measure_distance);
        View compass = root.findViewById(R.id.compass);
        View latlng_switch = root.findViewById(R.id.latlngSwitchLayout);
        View help = root.findViewById(R.id.helpLayout);

        ImageView iv_compass = (ImageView) root.findViewById(R.id.imgCompass);
        TextView tv_compass = (TextView) root.findViewById(R.id.tvCompass);
        // The compass entry is drawn as selected only when a compass controller exists and is
        // currently showing.
        if (compassController != null && compassController.isShowing()) {
            iv_compass.setImageResource(R.drawable.vyg__map_tools_compass_select);
            tv_compass.setTextColor(0xFFFF3140);
        }

        hand_paint_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Hand drawing takes over the map: the current handler is hidden, and the
                // completion callback restores the expanded panel, re-applies the saved status to
                // the toolbar and shows the handler again. This relies on mapHandler being
                // non-null.
                mapToolsController.getActionView().showRouteOverview();
                getMapHandler().hide();
                new HandDrawController(views, mapController, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        mapToolsController.getActionView().resetExpanded();
                        mapToolsController.onHandleStatusChanged(handleStatus);
                        getMapHandler().show();
                        return null;
                    }
                });
                EventTracker.track("地图-手绘-点击");
            }
        });

        route_plan_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Same takeover and restore sequence as hand drawing, but with the route-planning
                // controller.
                mapToolsController.getActionView().showRouteOverview();
                getMapHandler().hide();
                new RoutePlanController(views, mapController, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        mapToolsController.getActionView().resetExpanded();
                        mapToolsController.onHandleStatusChanged(handleStatus);
                        getMapHandler().show();
                        return null;
                    }
                });
                EventTracker.track("地图-规划-点击");
            }
        });

        measure_distance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                FragmentContainerActivity.PageParam pageParam = new FragmentContainerActivity.PageParam();
                pageParam.fragmentClass(MeasureDistanceFragment.class.getName());
                FragmentContainerActivity.launch(pageParam);
            }
        });

        compass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The compass controller is created lazily on first use and then reused, so later
                // toggles and lifecycle calls act on the same instance.
                if (compassController == null) {
                    compassController = new CompassController(mapController, views);
                }
                compassController.toggle();
            }
        });

        latlng_switch.setOnClickListener(v -> {
            dialog.dismiss();
            SearchLauncher.launchLatLngSearch(new SearchLauncher.SearchCallback() {
                @Override
                public void onPoiSelected(PoiAddress address) {
                    // The search result may arrive after release, so the tools controller is
                    // checked before moving to the chosen place.
                    if (mapToolsController != null) {
                        mapToolsController.moveToPoi(address);
                    }
                }
            });
        });

        help.setOnClickListener(v -> {
            dialog.dismiss();
            Navigator.openUrl("http://links.example/6vOMt");
        });

        dialog.setContentView(root);
        dialog.show();
    }

    /**
     * Any running navigator is released with true before a new one starts, so at most one
     * navigator exists. Runs that are neither NavParam nor RouteNavState start nothing, but still
     * end the previous navigator.
     */
    private void startNavigation(NaviRunBase runInfo) {
        if (navigator != null) {
            navigator.release(true);
            navigator = null;
        }

        if (runInfo instanceof NavParam) {
            // Plan-based navigation has no stored route, so both ids are set to -1.
            NavRunChecker.setRouteIds(-1L, -1L);
            mapToolsController.getActionView().hideBackButton();
            navigator = new NavPlanController((NavParam) runInfo, mapController, views, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    // On finish, the checker is reset and the back button, toolbar status and
                    // status handler are restored. Clearing navigator lets the next start skip the
                    // release step.
                    NavRunChecker.reset();
                    mapToolsController.getActionView().showBackButton();
                    mapToolsController.onHandleStatusChanged(handleStatus);
                    getMapHandler().show();
                    navigator = null;
                    return null;
                }
            });
            navigator.start();
        } else if (runInfo instanceof RouteNavState) {
            // Both ids default to -1 and are only taken from the route when the nav data and its
            // route are present; for example, missing nav data gives setRouteIds(-1, -1).
            long localId = -1, rid = -1;
            RouteNavState navState = (RouteNavState) runInfo;
            if (navState.getNavData() != null && navState.getNavData().getRoute() != null) {
                localId = navState.getNavData().getRoute().localId;
                rid = navState.getNavData().getRoute().rid;
            }
            NavRunChecker.setRouteIds(localId, rid);
            mapToolsController.getActionView().hideBackButton();
            navigator = new RouteNavController((RouteNavState) runInfo, mapController, views, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    NavRunChecker.reset();
                    mapToolsController.getActionView().showBackButton();
                    mapToolsController.onHandleStatusChanged(handleStatus);
                    getMapHandler().show();
                    navigator = null;
                    return null;
                }
            });
            navigator.start();
        }
    }

    public void startKeepAlive() {
        keepAliveSettings.refresh();
    }

    public void stopKeepAlive() {
        keepAliveSettings.hideNotice();
    }

    public void restoreNavigation() {
        // Acts only when the checker reports navigation and this presenter owns the navigator.
        // Voice prompts are stopped before it is released with false. The field is not cleared
        // here.
        if (NavRunChecker.isNavigating() && navigator != null) {
            VoicePromptManager.getInstance().stop();
            navigator.release(false);
        }
    }

    @Override
    public void onReset() {
        // Stops the current handler, returns to DEFAULT, and cancels any pending 30-second overlay
        // task.
        if (mapHandler != null) {
            mapHandler.stop();
        }
        switchStatus(MapHandleStatus.DEFAULT);
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStatusChanged(MapHandleStatus status, HandleOptions options) {
        // Reporting the status already active is ignored, together with its options.
        if (this.handleStatus == status) {
            return;
        }
        if (mapHandler != null) {
            mapHandler.stop();
        }
        switchStatusWithHandler(status, options);
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        // Relies on mapHandler having been created by a prior status switch.
        getMapHandler().onEnabledChanged(enabled);
    }

    @Override
    public void onVisibleChanged(boolean visible) {
        if (mapToolsController != null) {
            mapToolsController.setFollowMode(visible);
        }
        // The toast fires only on a change from following to not following while recording. For
        // example, two calls with false in a row produce one toast, because followEnabled is
        // already false on the second call.
        if (handleStatus == MapHandleStatus.RECORD && !visible && this.followEnabled) {
            ToastUtils.showToast("已关闭地图跟随模式");
        }
        this.followEnabled = visible;
        // Any earlier delayed task is cancelled first, so only the latest visibility change
        // schedules one.
        uiHandler.removeCallbacksAndMessages(null);
        // When following is turned off during recording or navigation, overlay state is set back
        // to true/true after 30 s, unless another visibility change, onReset or release cancels it
        // first.
        if (!visible && (handleStatus == MapHandleStatus.RECORD || NavRunChecker.isNavigating())) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mapController.setOverlayState(true, true);
                }
            }, 30 * 1000L);
        }
        // 录制地图跟随模式
        if ((handleStatus == MapHandleStatus.RECORD || NavRunChecker.isNavigating()) && !visible && showAutoMoveTip && PrefsUtils.getBoolean("key_show_auto_move_tip", true)) {
            showAutoMoveTip = false;
            new GuidePopup(CallalinConfig.getCurrentActivity(), R.drawable.vyg__record_auto_move_guide_bg,
                    (Function1<TextView, Unit>) textView -> {
                        textView.setText("点击这里，地图跟着当前定位移动");
                        return null;
                    },
                    (Function2<Integer, Integer, int[]>) (offsetY, offsetX) -> {
                        final int[] position = new int[2];
                        mapToolsController.getActionView().getLocIv().getLocationOnScreen(position);
                        // Places the popup 12 dp from the right screen edge and 4 dp above the
                        // location button. For example, a 1080 px wide screen with offsetX 300 and
                        // 12 dp equal to 36 px gives x = 744. The array that received the button's
                        // screen position is reused for the result.
                        int x = CallalinConfig.getContext().getResources().getDisplayMetrics().widthPixels - offsetX - DisplayUtils.dpToPx(12.0F);
                        int y = position[1] - offsetY - DisplayUtils.dpToPx(4.0F);
                        position[0] = x;
                        position[1] = y;
                        return position;
                    }).setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    PrefsUtils.putBoolean("key_show_auto_move_tip", false);
                }
            });
        }
    }

    @Override
    public void onToolsAction() {
        showToolsDialog();
    }

    // Record Events
    public void onEventMainThread(OriginalRouteEvent event) {
        pendingRecordData = new RecordRouteHolder();
        pendingRecordData.secondFlag = true;
        pendingRecordData.secondRoute = event.getOriginalRoute();
        hasPendingRecord = true;
    }

    public void onEventMainThread(PauseEvent event) {
        mapController.getGestureHandler().showPoints(true, false);
    }

    public void onEventMainThread(RefreshEvent event) {
        mapController.getGestureHandler().showPoints(true, false);
    }

    public void onEventMainThread(ClearEvent event) {
        // Unlike pause and refresh, which pass false, a clear passes true as the second showPoints
        // flag.
        mapController.getGestureHandler().showPoints(true, true);
    }

    public void onEventMainThread(ReloadEvent event) {
        // Removes all overlays before the location layer is shown again.
        mapController.getOverlayManager().clear();
        mapController.getGestureHandler().showLocation(true);
    }

    public void onEventMainThread(final ImageLoaderEvent imageEvent) {
        // Null events or loaders are ignored. Otherwise navigation starts 300 ms later through
        // ToastUtils, so the delay is not cancelled by uiHandler cleanup.
        if (imageEvent != null && imageEvent.getLoader() != null) {
            ToastUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startNavigation(imageEvent.getLoader());
                }
            }, 300L);
        }
    }

}
