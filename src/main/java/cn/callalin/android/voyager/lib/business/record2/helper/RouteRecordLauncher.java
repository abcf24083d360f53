/*
 * Checks for an unfinished recording and tells the caller through RouteCallback. If the engine is
 * already recording, its routes go straight to onContinue, followed by onResult(false). Otherwise
 * a background task asks RouteDao for recording routes and picks one whose trace file still
 * exists. It reports onResult(true), then posts a dialog to the main thread. Both dialog buttons
 * end in onContinue, but "结束" first saves the route through RouteFinisher. The callback is kept in
 * a field so the dialog's button handlers can reach it after start returns.
 */
package cn.callalin.android.voyager.lib.business.record2.helper;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.widget.FrameLayout;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.ActivityUtils;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.voyager.lib.business.map.controller.TextureMapController;
import cn.callalin.android.voyager.lib.business.record2.engine.RecordEngine;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;

import java.io.File;
import java.util.List;

public class RouteRecordLauncher {
    private FrameLayout container;
    private RouteFinisher.RecordCallback startMode;
    private RouteCallback callback;

    public RouteRecordLauncher(FrameLayout container, RouteFinisher.RecordCallback startMode) {
        this.container = container;
        this.startMode = startMode;
    }

    public void start(RouteCallback callback) {
        this.callback = callback;
        // When the engine is live, onContinue fires with isDialog false and then onResult(false),
        // in that order, and no dialog is shown.
        if (RecordEngine.getInstance().isRecording()) {
            if (callback != null) {
                callback.onContinue(RecordEngine.getInstance().getStartRoute(),
                        RecordEngine.getInstance().getContinueRoute(), false);
            }
            notifyCallback(callback, false);
        } else {
            // Everything in this lambda runs on the task thread, including any onResult call made
            // through notifyCallback. Only the dialog is moved to the main thread.
            CallalinConfig.executeTask(() -> {
                List<VygRoute> routes = RouteDao.getInstance().getRecordingRoutes();
                if (!CollectionUtils.isEmpty(routes)) {
                    VygRoute res = null;
                    // The first route with a non-empty trace path and an existing file wins. For
                    // example, with A (empty trace), B (file present) and C (file present), B is
                    // chosen and C is never checked.
                    for (int i = 0; i < routes.size(); i++) {
                        VygRoute route = routes.get(i);
                        if (StringUtils.isNotEmpty(route.routeTrace) && new File(route.routeTrace).exists()) {
                            res = route;
                            break;
                        }
                    }
                    // Recording rows exist but none has a usable trace file, so the result is
                    // reported the same way as having no rows at all.
                    if (res == null) {
                        notifyCallback(callback, false);
                        return;
                    }
                    notifyCallback(callback, true);
                    VygRoute finalRes = res;
                    VygRoute continueRoute = RouteDao.getInstance().getContinueRoute();
                    // onResult(true) has already been delivered by this point. The dialog is then
                    // built on the main thread through post.
                    ToastUtils.post(() -> showContinueDialog(finalRes, continueRoute));
                } else {
                    notifyCallback(callback, false);
                }
            });
        }
    }

    /**
     * The dialog is not cancelable, so it closes only through a button. If the current activity is
     * not alive, nothing is shown and onContinue never fires for this start.
     */
    private void showContinueDialog(VygRoute addition, VygRoute add2) {
        Activity activity = CallalinConfig.getCurrentActivity();
        if (ActivityUtils.isActivityAlive(activity)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setMessage("您记录的轨迹尚未结束，是否继续记录？");
            builder.setPositiveButton("继续", (dialog, which) -> {
                if (callback != null) {
                    callback.onContinue(addition, add2, true);
                }
            });
            builder.setNegativeButton("结束", (dialog, which) -> {
                // The map controller is built on the container passed to the constructor, and
                // startMode goes to the finisher unchanged.
                TextureMapController mapController = new TextureMapController(container);
                RouteFinisher routeFinisher = new RouteFinisher(mapController, startMode);
                // onContinue here waits for the finisher's done listener, so the caller hears of
                // the route only after saveRoute reports completion.
                routeFinisher.setDoneListener(() -> {
                    if (callback != null) {
                        callback.onContinue(addition, add2, true);
                    }
                });
                routeFinisher.saveRoute(addition, add2, false);
            });
            builder.create().show();
        }
    }

    /**
     * Takes the callback as a parameter rather than reading the field, so the background task uses
     * the callback captured when start was called.
     */
    private void notifyCallback(RouteCallback callback, boolean result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * onContinue gets the unfinished route and the continue route. isDialog is true only when the
     * call comes from a dialog button. onResult tells whether an unfinished route with a trace
     * file was found.
     */
    public interface RouteCallback {
        void onContinue(VygRoute addition, VygRoute add2, boolean isDialog);

        void onResult(boolean isResume);
    }
}
