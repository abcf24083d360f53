/*
 * Makes the cover for one route: loads its track, draws it on the map, takes a screenshot, saves
 * it, then reports through the CoverMaker callback. Loading and saving run through
 * CallalinConfig.executeTask, while map drawing and the screenshot are posted with ToastUtils.post
 * and postDelayed. A 10-second timeout races the screenshot, and two flags decide which outcome
 * proceeds. When both views are given, textureMapView wins throughout.
 */
package cn.callalin.android.voyager.lib.business.trace.paser.cover;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.ActivityUtils;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.voyager.lib.business.map.overlay.RouteOverlay;
import cn.callalin.android.voyager.lib.business.map.overlay.RouteOverlayOptions;
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel;
import cn.callalin.android.voyager.lib.business.route.track.RouteUtils;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.util.ToastUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.TextureMapView;

import java.io.File;

public class CoverTask {

    private TextureMapView textureMapView;
    private MapView mapView;
    private VygRoute route;
    /**
     * In CoverMaker this callback drives the queue, so each onSuccess or onFailure call starts the
     * next route.
     */
    private CoverMaker.CoverCallback callback;

    public CoverTask(TextureMapView textureMapView, MapView mapView, VygRoute route, CoverMaker.CoverCallback callback) {
        this.textureMapView = textureMapView;
        this.mapView = mapView;
        this.route = route;
        this.callback = callback;
    }

    /**
     * textureMapView takes precedence. This returns null only when both views are null, which
     * generate rules out before any map call.
     */
    private AMap getMap() {
        if (textureMapView != null) {
            return textureMapView.getMap();
        } else if (mapView != null) {
            return mapView.getMap();
        }
        return null;
    }

    private Context getContext() {
        if (textureMapView != null) {
            return textureMapView.getContext();
        } else if (mapView != null) {
            return mapView.getContext();
        }
        return null;
    }

    private Activity getActivity() {
        if (textureMapView != null) {
            return ActivityUtils.findActivity(textureMapView);
        } else if (mapView != null) {
            return ActivityUtils.findActivity(mapView);
        }
        return null;
    }

    public void generate() {
        // With no view to draw on, failure is reported at once, on the caller's thread.
        if (textureMapView == null && mapView == null) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        // The track loads in a background task, and the map work after it is handed to post.
        CallalinConfig.executeTask(new Runnable() {
            @Override
            public void run() {
                // A null track, or one with no GPS points, fails the route before any map work is
                // posted. onFailure is then called from this background task.
                final TrackModel trackModel = RouteUtils.loadTrack(route);
                if (trackModel == null || CollectionUtils.isEmpty(trackModel.getGpsPoints())) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                    return;
                }
                cn.callalin.android.core.utils.ToastUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = getActivity();
                        if (activity == null || activity.isDestroyed()) {
                            return;
                        }

                        RouteOverlayOptions overlayOptions = new RouteOverlayOptions(route, trackModel);
                        overlayOptions.setLabelVisible(false);

                        // Clearing first removes the previous route's overlay, so only this
                        // route's overlay is loaded for the cover.
                        getMap().clear();
                        new RouteOverlay(getMap(), getContext(), overlayOptions).loadNow();

                        // 标记是否已完成截屏
                        final boolean[] screenshotDone = new boolean[]{false};
                        // 标记是否已超时
                        final boolean[] timedOut = new boolean[]{false};
                        // 超时回调：如果10秒内截屏未完成，触发 onFailure
                        final Runnable timeoutTask = new Runnable() {
                            @Override
                            public void run() {
                                // The flags are one-element arrays because anonymous classes can
                                // capture only effectively final locals, yet both values change
                                // after capture.
                                if (!screenshotDone[0]) {
                                    // Setting timedOut before onFailure makes a later screenshot
                                    // return early instead of reporting this route a second time.
                                    timedOut[0] = true;
                                    ToastUtils.showToast("合成路线封面超时");
                                    if (callback != null) {
                                        callback.onFailure();
                                    }
                                }
                            }
                        };

                        // Timing example: the overlay loads at t=0, the screenshot is requested at
                        // t=300 ms, and the timeout fires at t=10 000 ms unless a listener method
                        // cancels it first.
                        cn.callalin.android.core.utils.ToastUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Activity activity = getActivity();
                                // The timeout is already armed at this point, so returning here
                                // still ends in onFailure once the 10 s pass.
                                if (activity == null || activity.isDestroyed()) {
                                    return;
                                }
                                getMap().getMapScreenShot(new AMap.OnMapScreenShotListener() {
                                    @Override
                                    public void onMapScreenShot(Bitmap bitmap) {
                                        // 已超时，忽略结果
                                        if (timedOut[0]) {
                                            return;
                                        }
                                        // This variant only marks completion and cancels the
                                        // timeout. Nothing is saved, and callback is not called
                                        // from here.
                                        screenshotDone[0] = true;
                                        cn.callalin.android.core.utils.ToastUtils.removeCallbacks(timeoutTask);
                                    }

                                    @Override
                                    public void onMapScreenShot(Bitmap bitmap, int status) {
                                        // 已超时，忽略结果
                                        if (timedOut[0]) {
                                            return;
                                        }
                                        screenshotDone[0] = true;
                                        cn.callalin.android.core.utils.ToastUtils.removeCallbacks(timeoutTask);
                                        getMap().clear();
                                        // By the log text, a nonzero status means rendering
                                        // finished. A zero still goes on to save, so the cover may
                                        // show the grid.
                                        if (status != 0) {
                                            LogUtils.debug("CoverTask", "地图渲染完成，截屏无网格");
                                        } else {
                                            LogUtils.debug("CoverTask", "地图未渲染完成，截屏有网格");
                                        }
                                        // The timeout was cancelled above, so this onFailure is
                                        // the only report for a null bitmap.
                                        if (bitmap == null) {
                                            if (callback != null) {
                                                callback.onFailure();
                                            }
                                            return;
                                        }
                                        CallalinConfig.executeTask(new Runnable() {
                                            @Override
                                            public void run() {
                                                CoverMaker coverMaker = new CoverMaker();
                                                File saveFile = coverMaker.saveBitmap(bitmap);
                                                // The cover path is set on the route before
                                                // onSuccess, so it is already in place when the next
                                                // step runs.
                                                route.cover = saveFile.getAbsolutePath();
                                                if (callback != null) {
                                                    callback.onSuccess();
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }, 300);
                        // 启动10秒超时检测
                        cn.callalin.android.core.utils.ToastUtils.postDelayed(timeoutTask, 10 * 1000);
                    }
                });
            }
        });
    }
}
