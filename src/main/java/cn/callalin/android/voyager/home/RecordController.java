/*
 * Starts the route-recording flow for the home screen and schedules a delayed data sync.
 * startRecording builds a RouteRecordLauncher over the given container and callback. It forwards
 * the routes from onContinue to callback.onFinish, and shows a share guide when onResult reports
 * no share is needed. scheduleDelayedSync waits 3000 ms, then runs its work through
 * CallalinConfig.executeTask.
 */
package cn.callalin.android.voyager.home;

import android.widget.FrameLayout;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.MainThreadUtils;
import cn.callalin.android.core.utils.NetworkUtils;
import cn.callalin.android.voyager.lib.business.record2.helper.RouteFinisher;
import cn.callalin.android.voyager.lib.business.record2.helper.RouteRecordLauncher;
import cn.callalin.android.voyager.lib.business.sync.loc.LocationSync;
import cn.callalin.android.voyager.lib.business.sync.point.PointSyncManager;
import cn.callalin.android.voyager.lib.business.sync.route.RouteSyncManager;
import cn.callalin.android.voyager.lib.framework.login.AccountHelper;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.setting.ShareGuideHelper;

class RecordController {

    void startRecording(FrameLayout container, RouteFinisher.RecordCallback callback) {
        new RouteRecordLauncher(container, callback)
                .start(new RouteRecordLauncher.RouteCallback() {
                    @Override
                    public void onContinue(VygRoute firstRoute, VygRoute secondRoute, boolean saveToSdcard) {
                        // callback may be null, and then continued routes are not forwarded.
                        if (callback != null) {
                            callback.onFinish(firstRoute, secondRoute, saveToSdcard);
                        }
                    }

                    @Override
                    public void onResult(boolean needToShare) {
                        // The share guide is created and shown only when needToShare is false.
                        if (!needToShare) {
                            new ShareGuideHelper(container).showIfNeeded();
                        }
                    }
                });
    }

    void scheduleDelayedSync() {
        MainThreadUtils.postDelayed(() ->
                CallalinConfig.executeTask(() -> {
                    // Route and point lists load only for a logged-in user with a network
                    // connection, while LocationSync.sync runs in every case.
                    if (AccountHelper.isLoggedIn() && NetworkUtils.isNetworkConnected()) {
                        RouteSyncManager.getInstance().loadRoutes();
                        PointSyncManager.getInstance().loadPoints();
                    }
                    LocationSync.sync();
                }), 3000L);
    }
}
