/*
 * Builds the default map panel inside the shared extra layout. The panel has three actions: start
 * recording, drop a single point, and continue the last route. Starting a recording passes through
 * a keep-alive setting check, a GPS check and a location-permission request, then tells the
 * listener to enter RECORD. Dropping a point goes through PointCreator, and pointListener saves
 * the point off the main thread. The continue controls are refreshed from the latest route
 * whenever start runs, on logout and route-selection events, and on login and logout broadcasts.
 * All view fields are set in start, so start must run before show, hide or stop.
 */
package cn.callalin.android.voyager.lib.business.home.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.ActivityUtils;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.MainThreadUtils;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.business.home.HomePresenter;
import cn.callalin.android.voyager.lib.business.home.listener.MapHandleListener;
import cn.callalin.android.voyager.lib.business.keepalive.setting.KeepAliveSettingDialog;
import cn.callalin.android.voyager.lib.business.map.controller.AMapController;
import cn.callalin.android.voyager.lib.business.nav.run.NavRunChecker;
import cn.callalin.android.voyager.lib.business.point.PointCreator;
import cn.callalin.android.voyager.lib.business.point.PointListener;
import cn.callalin.android.voyager.lib.business.record2.helper.ContinueRecordDialog;
import cn.callalin.android.voyager.lib.business.record2.ui.RecordRouteHolder;
import cn.callalin.android.voyager.lib.framework.db.dao.PointDao;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.event.LogoutEvent;
import cn.callalin.android.voyager.lib.framework.event.PointIndexEvent;
import cn.callalin.android.voyager.lib.framework.event.RefreshEvent;
import cn.callalin.android.voyager.lib.framework.event.RouteAddedEvent;
import cn.callalin.android.voyager.lib.framework.event.RouteSelectedEvent;
import cn.callalin.android.voyager.lib.framework.location.LocationUtils;
import cn.callalin.android.voyager.lib.framework.login.AccountHelper;
import cn.callalin.android.voyager.lib.framework.model.VygPoint;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.route.LocationPermissionHelper;
import cn.callalin.android.voyager.lib.framework.route.TraceRecorder;
import cn.callalin.android.voyager.lib.framework.stat.EventTracker;
import cn.callalin.android.voyager.lib.framework.task.TaskIds;
import cn.callalin.android.voyager.lib.framework.task.TaskManager;
import cn.callalin.android.voyager.lib.framework.task.upload.PointUploadTask;
import cn.callalin.android.voyager.lib.util.ToastUtils;
import de.greenrobot.event.EventBus;

import java.util.List;

public class RecordStatusHandler extends BaseStatusHandler {
    /**
     * Assigned only in start. show, hide and stop use it, so they depend on start having run.
     */
    private View rootView;

    /**
     * These fields are matched by identity in clickListener to decide which action a tap means.
     */
    private ImageView makePointIcon;
    private TextView makePointText;
    private ImageView continueIcon;
    private TextView continueText;
    private TextView startRecordView;

    /**
     * Created in start around pointListener. That listener calls back into this instance to show
     * the saved dialog.
     */
    private PointCreator pointCreator;

    public RecordStatusHandler(HomePresenter.HomeViews views, AMapController mapController, MapHandleListener listener) {
        super(views, mapController, listener);
    }

    /**
     * Reacts to the login and logout actions registered in start, because getRoutes reads a
     * different set of routes depending on login state.
     */
    private BroadcastReceiver authReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshContinueState();
        }
    };

    @Override
    public void start() {
        mapController.setOverlayState(true, false);

        pointCreator = new PointCreator(pointListener);

        // Inflated with attachToRoot false and then added explicitly, so stop can remove exactly
        // this view.
        rootView = LayoutInflater.from(views.extraLayout.getContext()).inflate(R.layout.vyg__map_status_ui_default, views.extraLayout, false);
        views.extraLayout.addView(rootView);

        startRecordView = ((TextView) rootView.findViewById(R.id.tv_start_record));
        startRecordView.setOnClickListener(clickListener);

        // 打点
        makePointIcon = rootView.findViewById(R.id.imgMakePoint);
        makePointText = rootView.findViewById(R.id.tvMakePoint);

        // 继续上次
        continueIcon = rootView.findViewById(R.id.imgContinue);
        continueText = rootView.findViewById(R.id.tvContinue);


        // The continue views get no listener here. refreshContinueState attaches it once its
        // background query returns.
        makePointIcon.setOnClickListener(clickListener);
        makePointText.setOnClickListener(clickListener);

        // Dims the continue controls at once and re-enables them after the route query finishes.
        refreshContinueState();

        // Registered only after the views exist, because every event handler calls
        // refreshContinueState. greenrobot EventBus rejects a second register of the same
        // subscriber, so start must not run twice without stop in between.
        EventBus.getDefault().register(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.callalin.android.account.ACTION_LOGINED");
        filter.addAction("cn.callalin.android.account.ACTION_LOGOUT");
        // Uses the same context that stop uses to unregister.
        LocalBroadcastManager.getInstance(rootView.getContext())
                .registerReceiver(authReceiver, filter);
    }

    @Override
    public void show() {
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    @Override
    public void stop() {
        // Unregisters everything start registered. rootView is still held, so its context stays
        // usable after removal.
        views.extraLayout.removeView(rootView);

        EventBus.getDefault().unregister(this);

        LocalBroadcastManager.getInstance(rootView.getContext())
                .unregisterReceiver(authReceiver);
    }

    /**
     * 用户注销 刷新
     */
    public void onEventMainThread(LogoutEvent event) {
        // EventBus delivers onEventMainThread on the main thread, so refreshContinueState may
        // touch views here directly.
        refreshContinueState();
    }

    /**
     * 路线选中状态变化 刷新
     */
    public void onEventMainThread(RouteSelectedEvent event) {
        refreshContinueState();
    }

    /**
     * 检查GPS是否开启
     */
    private void checkGpsAndRecord() {
        // When GPS is off, the dialog only offers the location settings screen or a no-op cancel,
        // so recording does not start from that path and the user must tap start again.
        if (LocationUtils.isGpsEnabled()) {
            startRecord();
            return;
        }
        // The dialog is built on whichever activity CallalinConfig reports as current, not on
        // rootView's context.
        AlertDialog.Builder builder = new AlertDialog.Builder(CallalinConfig.getCurrentActivity());
        builder.setMessage("\u5f55\u8f68\u8ff9\u9700\u8981\u6253\u5f00GPS\u9ad8\u7cbe\u5ea6\u5b9a\u4f4d\u6a21\u5f0f");
        builder.setPositiveButton("\u53bb\u6253\u5f00", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                CallalinConfig.getCurrentActivity().startActivity(intent);
            }
        });
        builder.setNegativeButton("\u653e\u5f03\u5f55\u5236", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    /**
     * 获取与当前 CallalinId 相关的路线
     *
     * @param count 路线个数
     */
    private List<VygRoute> getRoutes(int count) {
        // Does database reads, and both callers invoke it inside executeTask. When logged in, the
        // query is limited to the current id's routes; otherwise local routes are read. count caps
        // the size, and both callers pass 1.
        List<VygRoute> result;
        if (AccountHelper.isLoggedIn()) {
            String callalinId = AccountHelper.getCurrentCallalinId();
            result = RouteDao.getInstance().getRoutesByUidWithLimit(callalinId, count);
        } else {
            result = RouteDao.getInstance().getLocalRoutes(count);
        }
        return result;
    }

    /**
     * 刷新继续上次状态
     */
    private void refreshContinueState() {
        // Clears the click listeners and dims to 0.3 before querying, so a tap during the gap does
        // nothing.
        continueIcon.setOnClickListener(null);
        continueText.setOnClickListener(null);
        continueIcon.setAlpha(0.3f);
        continueText.setAlpha(0.3f);

        // The query runs on a background task, and the result is posted back with
        // MainThreadUtils.post because the views may only be changed on the main thread.
        CallalinConfig.executeTask(new Runnable() {
            @Override
            public void run() {
                final List<VygRoute> routes;
                routes = getRoutes(1);

                MainThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both branches reattach clickListener and differ only in alpha: 1.0 when
                        // at least one route exists, 0.3 when the list is empty. A tap on the
                        // dimmed control still reaches continueRecord, which then shows a toast.
                        if (CollectionUtils.isNotEmpty(routes)) {
                            continueIcon.setOnClickListener(clickListener);
                            continueText.setOnClickListener(clickListener);
                            continueIcon.setAlpha(1.0f);
                            continueText.setAlpha(1.0f);
                        } else {
                            continueIcon.setOnClickListener(clickListener);
                            continueText.setOnClickListener(clickListener);
                            continueIcon.setAlpha(0.3f);
                            continueText.setAlpha(0.3f);
                        }
                    }
                });
            }
        });
    }


    /**
     * 处理点击继续录制
     */
    private void continueRecord() {
        // Queries again instead of reusing the refresh result, so it sees the login state and
        // routes as they are at the moment of the tap.
        CallalinConfig.executeTask(new Runnable() {
            @Override
            public void run() {
                final List<VygRoute> routes = getRoutes(1);

                MainThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty list or a null first entry shows a toast, and no dialog opens.
                        if (!CollectionUtils.isNotEmpty(routes) || routes.get(0) == null) {
                            ToastUtils.showToast("\u6682\u65e0\u5f55\u5236\u5b8c\u7684\u8f68\u8ff9");
                            return;
                        }
                        final VygRoute route = routes.get(0);
                        // Receives the route picked in ContinueRecordDialog, which may be null.
                        ContinueRecordDialog.OnRouteChosenListener chosen = new ContinueRecordDialog.OnRouteChosenListener() {
                            @Override
                            public void onRouteChosen(VygRoute continueChoseRoute) {
                                if (continueChoseRoute == null) {
                                    ToastUtils.showToast("\u8def\u7ebf\u5f02\u5e38\uff0c\u65e0\u6cd5\u7eed\u8bb0");
                                } else {
                                    //根据路线的本地id和rid判断是否在导航中
                                    boolean isRunning = NavRunChecker.isRunning(continueChoseRoute.localId, continueChoseRoute.rid);
                                    // A route that is currently being navigated cannot be
                                    // continued, so the method returns before any database change.
                                    if (isRunning) {
                                        ToastUtils.showToast("\u5bfc\u822a\u4e2d\u7684\u8def\u7ebf\u4e0d\u80fd\u7eed\u8bb0");
                                        return;
                                    }

                                    // Reloads the stored route by localId and rid so later checks
                                    // and the update use the database copy. If it is gone, the
                                    // result is null and the remaining steps are skipped without a
                                    // message.
                                    continueChoseRoute = RouteDao.getInstance().getRouteByIds(continueChoseRoute.localId, continueChoseRoute.rid);
                                    // A queued task under the route's TaskIds.routeLocalId key
                                    // blocks continuing while that route's upload is pending.
                                    if (continueChoseRoute != null && TaskManager.getInstance().containsTask(TaskIds.routeLocalId(continueChoseRoute))) {
                                        ToastUtils.showToast("\u8def\u7ebf\u6b63\u5728\u4e0a\u4f20\u4e2d\uff0c\u8bf7\u7a0d\u540e\u5c1d\u8bd5");
                                        return;
                                    }

                                    if (continueChoseRoute != null) {
                                        // The flag is persisted before the mode switch, so the
                                        // record mode can read the route already marked.
                                        continueChoseRoute.isInContinue = true;
                                        RouteDao.getInstance().updateRouteRecord(continueChoseRoute);

                                        // Unlike startRecord, which passes a null holder, this
                                        // hands the chosen route to RECORD mode with secondFlag
                                        // set.
                                        RecordRouteHolder holder = new RecordRouteHolder();
                                        holder.secondFlag = true;
                                        holder.secondRoute = continueChoseRoute;
                                        listener.onStatusChanged(MapHandleStatus.RECORD, holder);
                                        // RouteAddedEvent is posted only after the listener has
                                        // been told to switch to RECORD.
                                        EventBus.getDefault().post(new RouteAddedEvent(continueChoseRoute));
                                    }
                                }
                            }
                        };
                        new ContinueRecordDialog(route, chosen).show();
                    }
                });
            }
        });
    }

    /**
     * Dispatches by view identity. Make-point asks for location permission before creating a point
     * from GPS. Continue runs continueRecord. Start record opens the keep-alive check, and
     * checkGpsAndRecord runs only when its onAlreadySet callback fires.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == makePointIcon || v == makePointText) {
                EventTracker.track("\u5730\u56fe-\u5355\u72ec\u6253\u70b9-\u70b9\u51fb");
                // The point-creation step is handed to the permission helper as the follow-up to
                // run, rather than being called directly.
                LocationPermissionHelper.requestLocationPermission(ActivityUtils.getActivity(v), new Runnable() {
                    @Override
                    public void run() {
                        pointCreator.createPointFromGps(1);
                    }
                });
            } else if (v == continueIcon || v == continueText) {
                continueRecord();
                // continueRecord returns at once because its work is queued, so tracking runs
                // before the query completes.
                EventTracker.track("\u5730\u56fe-\u7ee7\u7eed\u4e0a\u6b21-\u70b9\u51fb");
            } else if (v == startRecordView) {
                // Full start chain: onAlreadySet, then checkGpsAndRecord, then startRecord, then
                // the permission request, then the RECORD status change and logRouteStart.
                KeepAliveSettingDialog.SettingCallback callback = new KeepAliveSettingDialog.SettingCallback() {
                    @Override
                    public void onAlreadySet() {
                        checkGpsAndRecord();
                    }
                };
                KeepAliveSettingDialog dialog = new KeepAliveSettingDialog(callback);
                dialog.checkSetting();
                EventTracker.track("\u5730\u56fe-\u5f55\u8f68\u8ff9-\u70b9\u51fb");
            }
        }
    };

    /**
     * 开始录制轨迹
     */
    private void startRecord() {
        // Inside the permission follow-up, the mode switch comes first and logRouteStart second.
        LocationPermissionHelper.requestLocationPermission(CallalinConfig.getCurrentActivity(), new Runnable() {
            @Override
            public void run() {
                listener.onStatusChanged(MapHandleStatus.RECORD, null);
                TraceRecorder.getInstance().logRouteStart();
            }
        });
    }

    /**
     * PointCreator passes each new point here. Saving and everything after it run on a background
     * task.
     */
    private PointListener pointListener = new PointListener() {
        @Override
        public void onPoint(final VygPoint point) {
            CallalinConfig.executeTask(new Runnable() {
                @Override
                public void run() {
                    // setUser is called before save, so its effect is part of the stored row.
                    point.setUser();

                    // save reports success with a positive value. Events, the upload task and the
                    // saved notice follow only on success.
                    boolean result = PointDao.getInstance().save(point) > 0;
                    if (result) {
                        // On success: an index event and a refresh event are posted, then an
                        // upload task keyed by TaskIds.pointId is queued, then the saved dialog is
                        // shown.
                        EventBus.getDefault().post(new PointIndexEvent(point, 1));
                        EventBus.getDefault().post(new RefreshEvent());
                        TaskManager.getInstance().addTask(new PointUploadTask(TaskIds.pointId(point), null, point));
                        pointCreator.showPointSavedDialog();
                    } else {
                        // A save result of zero or below leads only to a toast. No events are
                        // posted and no upload is queued.
                        ToastUtils.showToast("\u6253\u70b9\u5931\u8d25");
                    }
                }
            });
        }
    };
}
