/*
 * Drives the map screen while a route is being recorded. start builds the status bar and data
 * panel, attaches the route overlay, registers recordEventListener with RecordServiceClient, keeps
 * the process and screen awake, and hands startup to a RecordStartMode from StartModeFactory while
 * a loading dialog shows. Button taps then pause, resume or finish the recording, or create text,
 * photo and audio points, each forwarded to RecordServiceClient; engine callbacks update the panel
 * and the overlay. stop detaches the listener, ends keep-alive, removes the views and markers and
 * drops the activity, so start must run before stop and before any callback.
 */
package cn.callalin.android.voyager.lib.business.record2.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.ActivityUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.business.home.HomePresenter;
import cn.callalin.android.voyager.lib.business.home.controller.RouteTraceController;
import cn.callalin.android.voyager.lib.business.home.handler.BaseStatusHandler;
import cn.callalin.android.voyager.lib.business.home.listener.MapHandleListener;
import cn.callalin.android.voyager.lib.business.map.controller.AMapController;
import cn.callalin.android.voyager.lib.business.map.controller.TextureMapController;
import cn.callalin.android.voyager.lib.business.map.mark.MarkItem;
import cn.callalin.android.voyager.lib.business.map.mark.MarkType;
import cn.callalin.android.voyager.lib.business.nav.run.NavRunChecker;
import cn.callalin.android.voyager.lib.business.keepalive.wake.KeepAliveManager;
import cn.callalin.android.voyager.lib.business.point.PointCreator;
import cn.callalin.android.voyager.lib.business.point.PointListener;
import cn.callalin.android.voyager.lib.business.record2.start.RecordStartMode;
import cn.callalin.android.voyager.lib.business.record2.start.StartModeFactory;
import cn.callalin.android.voyager.lib.business.record2.engine.RecordEngine;
import cn.callalin.android.voyager.lib.business.record2.engine.RecordServiceClient;
import cn.callalin.android.voyager.lib.business.record2.helper.RouteFinisher;
import cn.callalin.android.voyager.lib.framework.location.LocationService;
import cn.callalin.android.voyager.lib.framework.route.TraceRecorder;
import cn.callalin.android.voyager.lib.framework.model.VygPoint;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.speech.VoicePromptManager;
import cn.callalin.android.voyager.lib.util.ToastUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.Marker;

import java.util.HashMap;

public class RecordMapHandler extends BaseStatusHandler {

    private ImageView textPointButton;
    private PointCreator pointEditor;
    private AlertDialog resumeDialog;

    /**
     * The host activity, found from the map view in start and cleared in stop. showLoading,
     * stopRecordingService and the keep-screen-on flag all use it, so it is valid only between
     * those two calls.
     */
    private FragmentActivity activity;

    private RecordRouteHolder recordController;

    private RecordStartMode recordPresenter;

    private RelativeLayout statusLayout;
    private LinearLayout recordContentLayout;
    private LinearLayout pauseContentLayout;
    private Dialog loadingDialog;

    private RecordRouteOverlay markerManager;
    private RecordDataPanel dataPanel;

    /**
     * Every marker held as a key here is removed from the map in stop.
     */
    private HashMap<Marker, VygPoint> markerPoints = new HashMap<>();

    /**
     * Used both as the spoken prompt and as the dialog message in showResumeDialog.
     */
    private String resumePrompt = "轨迹录制暂停中，是否继续？";

    public RecordMapHandler(
            HomePresenter.HomeViews parentUi, AMapController mapController,
            MapHandleListener mapHandler, RecordRouteHolder recordController) {
        // The listener fields are initializers, which Java runs before this body, so pointListener
        // is already set when the PointCreator below is made.
        super(parentUi, mapController, mapHandler, recordController);

        this.recordController = recordController;
        pointEditor = new PointCreator(pointListener);

    }

    @Override
    public void start() {
        // Must come before setListener below, because the event listener writes to dataPanel,
        // which initStatusLayout creates.
        initStatusLayout();
        mapController.setOverlayState(true, false);

        // 绑定地图的点击事件
        markerManager = new RecordRouteOverlay(mapController, markerClickListener);

        // Registered only after dataPanel and markerManager exist, since each engine callback uses
        // one of them.
        RecordServiceClient.getInstance().setListener(recordEventListener);
        KeepAliveManager.getInstance().startKeepAlive("BUSINESS_NAME_RECORD");

        // activity must be set before showLoading, which builds its Dialog on it.
        activity = (FragmentActivity) ActivityUtils.getActivity(views.mapView);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        recordPresenter = StartModeFactory.create(recordController);
        recordPresenter.attach(activity, mapController, listener, markerManager);
        // The loading dialog cannot be cancelled; it closes when either onStarted or onPrepared
        // fires.
        showLoading(recordPresenter.getStatusText(), false, false);
        recordPresenter.begin(new RecordStartMode.StartListener() {
            @Override
            public void onStarted() {
                dismissLoading();
            }

            @Override
            public void onPrepared() {
                dismissLoading();
            }
        });

        // Announces the start to in-app local receivers; stopRecordingService sends the matching
        // stop action.
        Intent intent = new Intent("ACTION_START_RECORD");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

        if (LocationService.getInstance().getLastLocation() != null) {
            // 设置默认的缩放比例
            mapController.getMapView().getMap().moveCamera(CameraUpdateFactory.zoomTo(17));

        }
    }

    private void initStatusLayout() {
        // Inflated with attachToRoot false and then added explicitly, so the layout is attached
        // once and kept as statusLayout. Each action's icon and text label share
        // buttonClickListener, so tapping either one triggers the action.
        statusLayout = (RelativeLayout) LayoutInflater.from(views.extraLayout.getContext())
                .inflate(R.layout.vyg__map_status_ui_record, views.extraLayout, false);
        recordContentLayout = (LinearLayout) statusLayout.findViewById(R.id.layoutContentRecord);
        pauseContentLayout = (LinearLayout) statusLayout.findViewById(R.id.layoutContentPause);
        views.extraLayout.addView(statusLayout);

        textPointButton = (ImageView) statusLayout.findViewById(R.id.img_point_text);
        textPointButton.setOnClickListener(buttonClickListener);
        statusLayout.findViewById(R.id.img_record_finish).setOnClickListener(buttonClickListener);
        statusLayout.findViewById(R.id.tv_record_finish).setOnClickListener(buttonClickListener);
        statusLayout.findViewById(R.id.img_point_text).setOnClickListener(buttonClickListener);
        statusLayout.findViewById(R.id.tv_point_text).setOnClickListener(buttonClickListener);
        statusLayout.findViewById(R.id.img_point_camera).setOnClickListener(buttonClickListener);
        statusLayout.findViewById(R.id.tv_point_camera).setOnClickListener(buttonClickListener);
        statusLayout.findViewById(R.id.img_point_voice).setOnClickListener(buttonClickListener);
        statusLayout.findViewById(R.id.tv_point_voice).setOnClickListener(buttonClickListener);
        statusLayout.findViewById(R.id.img_record_pause).setOnClickListener(buttonClickListener);
        statusLayout.findViewById(R.id.tv_record_pause).setOnClickListener(buttonClickListener);
        statusLayout.findViewById(R.id.img_record_finish_color).setOnClickListener(buttonClickListener);
        statusLayout.findViewById(R.id.tv_record_finish_color).setOnClickListener(buttonClickListener);
        statusLayout.findViewById(R.id.img_record_resume).setOnClickListener(buttonClickListener);
        statusLayout.findViewById(R.id.tv_record_resume).setOnClickListener(buttonClickListener);

        dataPanel = new RecordDataPanel(
                (LinearLayout) statusLayout.findViewById(R.id.layout_record_data),
                (LinearLayout) statusLayout.findViewById(R.id.layout_data_panel));

        // On re-entry while the engine is recording but paused, the bar opens on the pause
        // controls instead of the default record controls.
        if (RecordEngine.getInstance().isRecording() && RecordEngine.getInstance().isPaused()) {
            recordContentLayout.setVisibility(View.GONE);
            pauseContentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show() {
        statusLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        statusLayout.setVisibility(View.GONE);
    }

    /**
     * Called from both the save path and the discard path of the finish flow, so the service stops
     * and the stop broadcast goes out whether or not the route is kept.
     */
    private void stopRecordingService() {
        RecordServiceClient.getInstance().stopRecording(activity);

        Intent intent = new Intent("ACTION_STOP_RECORD");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    @Override
    public void stop() {
        // Must follow start, since it uses markerManager, statusLayout and activity, all of which
        // start sets.
        dismissLoading();

        markerManager.hide();
        TraceRecorder.getInstance().logRouteEnd();

        RecordServiceClient.getInstance().setListener(null);
        KeepAliveManager.getInstance().stopKeepAlive("BUSINESS_NAME_RECORD");
        if (!RouteTraceController.isShowTrace() || RouteTraceController.getTraceCount() <= 0) {
            // 在地图上是否显示了轨迹的时候,如果没有显示轨迹,关闭屏幕长亮
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        views.extraLayout.removeView(statusLayout);

        for (Marker marker : markerPoints.keySet()) {
            marker.remove();
        }
        LocationService.getInstance().ensureLocating();
        // Cleared last because the window call above still needs it.
        activity = null;
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ids are matched in icon and text pairs; finish has four ids because it also covers
            // the coloured variant.
            int id = v.getId();

            if (id == R.id.img_record_finish
                    || id == R.id.tv_record_finish
                    || id == R.id.img_record_finish_color
                    || id == R.id.tv_record_finish_color) {
                TraceRecorder.getInstance().logStatus("点击结束按钮");
                // In the finish flow, onStart stops the service and shows a non-cancellable saving
                // dialog. onSuccess and onFailure close that dialog, call listener.onReset and
                // show a toast. onDiscard stops the service and resets without any dialog.
                // onFinish is left empty.
                RouteFinisher.RecordCallback callback = new RouteFinisher.RecordCallback() {
                    @Override
                    public void onFinish(VygRoute copyRoute, VygRoute resultRoute, boolean isCalcRoad) {
                        // 无需处理
                    }

                    @Override
                    public void onStart() {
                        stopRecordingService();
                        showLoading("正在保存路线", false, false);
                        TraceRecorder.getInstance().logStatus("开始保存录制路线");
                    }

                    @Override
                    public void onSuccess() {
                        dismissLoading();
                        listener.onReset();
                        ToastUtils.showToast("保存成功~");
                        TraceRecorder.getInstance().logStatus("成功保存录制路线");
                    }

                    @Override
                    public void onFailure() {
                        dismissLoading();
                        listener.onReset();
                        ToastUtils.showToast("保存失败~");
                    }

                    @Override
                    public void onDiscard() {
                        stopRecordingService();
                        listener.onReset();
                        TraceRecorder.getInstance().logStatus("放弃保存录制路线");
                    }
                };
                TextureMapController textureMapController = new TextureMapController(views.mapView);
                RecordServiceClient.getInstance().startRouteRecording(textureMapController, callback);
            } else if (id == R.id.img_point_text || id == R.id.tv_point_text) {
                // All three point kinds pass the same style argument 2 and differ only in their
                // VygPoint type.
                pointEditor.createPointWithStyle(2, VygPoint.TYPE_TEXT);
            } else if (id == R.id.img_point_camera || id == R.id.tv_point_camera) {
                pointEditor.createPointWithStyle(2, VygPoint.TYPE_PIC);
            } else if (id == R.id.img_point_voice || id == R.id.tv_point_voice) {
                pointEditor.createPointWithStyle(2, VygPoint.TYPE_AUDIO);
            } else if (id == R.id.tv_record_pause || id == R.id.img_record_pause) {
                // The service is told first, then the bar swaps to the pause controls; resume
                // reverses both steps.
                RecordServiceClient.getInstance().pauseRecording();
                recordContentLayout.setVisibility(View.GONE);
                pauseContentLayout.setVisibility(View.VISIBLE);
            } else if (id == R.id.img_record_resume || id == R.id.tv_record_resume) {
                RecordServiceClient.getInstance().resumeRecording();
                recordContentLayout.setVisibility(View.VISIBLE);
                pauseContentLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * A new point is stored through the service and drawn by the overlay, so it appears both in
     * the recording and on the map.
     */
    private PointListener pointListener = new PointListener() {
        @Override
        public void onPoint(VygPoint point) {
            // 打点后要将点记录到录制文件中去
            RecordServiceClient.getInstance().addPoint(point);
            markerManager.addRoutePoint(point);
        }
    };

    /**
     * Handles only record-point marks that hold a VygPoint. It opens the point editor for that
     * point and, when an edited point comes back, restyles the same marker and sends the update to
     * the service. Returning true consumes the click; any other marker returns false, so the map's
     * default handling applies.
     */
    private AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(final com.amap.api.maps.model.Marker marker) {
            Object object = marker.getObject();
            if (object instanceof MarkItem) {
                final MarkItem markItem = (MarkItem) object;
                if (markItem.getType() == MarkType.ROUTE_RECORD_POINT
                        && markItem.getValue() instanceof VygPoint) {

                    VygPoint point = (VygPoint) markItem.getValue();
                    PointListener listener = new PointListener() {
                        @Override
                        public void onPoint(VygPoint newPoint) {
                            markerManager.styleMarker(newPoint, marker);
                            RecordServiceClient.getInstance().updatePoint(newPoint);
                        }
                    };
                    // A fresh PointCreator for each click binds the callback to this marker,
                    // whereas the field pointEditor would add a new point instead.
                    PointCreator pointEditor = new PointCreator(listener);
                    pointEditor.startMakePointActivity(point, 2);
                    return true;
                }
            }

            return false;
        }
    };

    /**
     * Bridges engine callbacks to the UI. Distance, time, speed and altitude go to dataPanel,
     * track segments go to the overlay with their TrackLinkType, and onTick raises the resume
     * prompt.
     */
    private RecordEngine.RecordListener recordEventListener = new RecordEngine.RecordListener() {

        @Override
        public void onDistanceChanged(long distance) {
            dataPanel.showDistance(distance);
        }

        @Override
        public void onPositionUpdate(float speed, double altitude) {
            dataPanel.showSpeedAndAltitude(speed, altitude);
        }

        @Override
        public void onTrackLinkChanged(TrackLinkType type, AMapLocation location) {
            markerManager.addLocation(type, location);
        }

        @Override
        public void onTimeChanged(long totalTime) {
            dataPanel.showTotalTime(totalTime);
        }

        @Override
        public void onTick() {
            showResumeDialog();
        }
    };

    /**
     * The dialog is created once and reused. Later calls replace the message only when msg is
     * non-empty, so an empty msg keeps the previous text. The cancel flags are reapplied on every
     * call.
     */
    private void showLoading(String msg, boolean cancelable, boolean canceledOnTouchOutside) {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(activity, R.style.vyg_dialog_style_transparent);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.vyg__loading_dialog);
        }
        if (StringUtils.isNotEmpty(msg)) {
            ((TextView) loadingDialog.findViewById(R.id.net_loading_tv)).setText(msg);
        }
        loadingDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    /**
     * Does nothing when no dialog has been created yet.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The prompt is spoken on every call unless navigation is running, even while a dialog is
     * already open. A new dialog is built only when none is showing, so repeated ticks never stack
     * dialogs. The dialog attaches to the current foreground activity and is skipped when there is
     * none or it has been destroyed.
     */
    private void showResumeDialog() {
        if (!NavRunChecker.isRunning()) {
            VoicePromptManager.getInstance().speakUrgent(resumePrompt);
        }
        if (resumeDialog == null || !resumeDialog.isShowing()) {
            if (CallalinConfig.getCurrentActivity() == null) {
                return;
            }
            Activity owner = CallalinConfig.getCurrentActivity();
            if (owner == null || owner.isDestroyed()) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(owner);
            // Not cancellable, so the dialog closes only through one of its two buttons.
            builder.setCancelable(false);
            builder.setMessage(resumePrompt);
            builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clicks the on-screen resume button, so the service call and the layout swap
                    // run through the same code path.
                    statusLayout.findViewById(R.id.img_record_resume).callOnClick();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel does not resume; it only calls flushRecording.
                    RecordServiceClient.getInstance().flushRecording();
                }
            });
            resumeDialog = builder.create();
            resumeDialog.show();
        }
    }
}
