/*
 * Makes a cover image for each route in a list, one route at a time, by drawing the route on a map
 * view, taking a screenshot and saving it as a PNG. generateAll prepares the map view, then queues
 * one CoverTask per route. Each task reports to a shared callback, and that callback starts the
 * next task. When the queue is empty, the map view is destroyed before the caller's callback runs.
 */
package cn.callalin.android.voyager.lib.business.trace.paser.cover;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.IOUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.route.VoyagerDirs;
import cn.callalin.android.voyager.lib.util.DateUtils;

import com.amap.api.maps.MapView;
import com.amap.api.maps.TextureMapView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class CoverMaker {

    public interface CoverCallback {
        void onSuccess();

        void onFailure();
    }

    public void generateAll(final TextureMapView textureMapView, final List<VygRoute> routes, final CoverCallback callback) {
        // An empty route list returns here and never invokes the callback.
        if (CollectionUtils.isEmpty(routes)) {
            return;
        }
        ToastUtils.post(new Runnable() {
            @Override
            public void run() {
                // onCreate(null) starts the view with no saved state, and clear() removes any
                // overlays already on the map before the first task draws.
                textureMapView.onCreate(null);
                textureMapView.getMap().clear();
                // The first task starts 500 ms after onCreate. mapView is passed as null, so every
                // task draws on textureMapView only.
                ToastUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        generateSequentially(textureMapView, null, routes, callback);
                    }
                }, 500);
            }
        });
    }

    /**
     * 销毁截屏用的地图视图，并从父布局中移除
     */
    private void destroyMaps(TextureMapView textureMapView, MapView mapView) {
        // Each view is destroyed first and then detached from its parent ViewGroup. A null view is
        // skipped, which is how the null mapView from generateAll passes through.
        if (textureMapView != null) {
            textureMapView.onDestroy();
            if (textureMapView.getParent() != null && textureMapView.getParent() instanceof ViewGroup) {
                ((ViewGroup) textureMapView.getParent()).removeView(textureMapView);
            }
        }
        if (mapView != null) {
            mapView.onDestroy();
            if (mapView.getParent() != null && mapView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mapView.getParent()).removeView(mapView);
            }
        }
    }

    /**
     * Precondition: routes must be non-empty, because poll() on an empty LinkedList returns null.
     * generateAll guarantees this.
     */
    private void generateSequentially(final TextureMapView textureMapView, final MapView mapView,
                                      List<VygRoute> routes, final CoverCallback callback) {
        // callback1 captures this queue, so a task starts only after the task before it has
        // reported back.
        final LinkedList<CoverTask> tasks = new LinkedList<>();
        CoverCallback callback1 = new CoverCallback() {
            @Override
            public void onSuccess() {
                if (CollectionUtils.isNotEmpty(tasks)) {
                    tasks.poll().generate();
                } else if (callback != null) {
                    ToastUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            destroyMaps(textureMapView, mapView);
                            callback.onSuccess();
                        }
                    });
                }
            }

            @Override
            public void onFailure() {
                // A failed route does not stop the batch: the next queued task starts just as it
                // would after a success.
                if (CollectionUtils.isNotEmpty(tasks)) {
                    tasks.poll().generate();
                } else if (callback != null) {
                    ToastUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            destroyMaps(textureMapView, mapView);
                            callback.onSuccess();
                        }
                    });
                }
            }
        };
        for (int i = 0; i < routes.size(); i++) {
            tasks.addLast(new CoverTask(textureMapView, mapView, routes.get(i), callback1));
        }
        // This starts the chain; every later task is polled by callback1.
        tasks.poll().generate();
    }

    /**
     * Returns null for a null bitmap. Otherwise the PNG goes into the no-media directory, named
     * only by DateUtils.formatFileTimestamp(), so two saves with the same stamp write the same
     * file.
     */
    public File saveBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            File dir = VoyagerDirs.getNoMediaDir();
            File file = new File(dir, "cover-" + DateUtils.formatFileTimestamp() + ".png");
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // This runs on every path, so the stream is closed even when compress or flush
                // throws.
                IOUtils.closeQuietly(fos);
            }
            return file;
        }
        return null;
    }
}
