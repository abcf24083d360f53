/*
 * Loads a Bitmap for a model through Glide, using the context from CallalinConfig rather than any
 * view. loadBitmap builds the request and, when a callback or progress listener is given, attaches
 * a listener. That listener forwards success and failure to ImageLoadCallback and whole-number
 * progress percentages to ImageProgressListener. loadBitmap also reports onLoadStarted on the main
 * thread, then either submits in the background and returns null on the main thread, or blocks
 * until the Bitmap arrives. The thumbnail methods do a blocking, size-bounded load with no
 * listener and turn every failure into null.
 */
package cn.callalin.android.voyager.lib.framework.imageload;

import android.graphics.Bitmap;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.glide.UrlRequestListener;
import cn.callalin.android.core.utils.ToastUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.concurrent.ExecutionException;

/**
 * Bitmap具体实现类
 */
public class BitmapLoader {

    /**
     * 根据Model获取Bitmap
     * @param model    加载的Model
     * @param callback 加载回调
     */
    public Bitmap loadBitmap(final Object model, final ImageLoadCallback<Bitmap> callback,
            final ImageProgressListener progressListener, boolean skipMemoryCache) {
        // Skips the memory cache only on request, and always uses disk strategy RESOURCE whatever cache
        // type AsImage holds.
        RequestOptions options = new RequestOptions()
            .skipMemoryCache(skipMemoryCache)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        // Because the request is not tied to a view, nothing cancels it when a screen goes away.
        final com.bumptech.glide.RequestBuilder<Bitmap> builder = Glide.with(CallalinConfig.getContext())
            .asBitmap()
            .apply(options)
            .load(model);

        // With a progress listener a UrlRequestListener is attached so progress can be reported;
        // otherwise the callback alone is wired through a RequestListener.
        if (callback != null || progressListener != null) {
            if (progressListener != null) {
                // The anonymous subclass routes onLoaded to onResourceLoaded with a cast. It
                // overrides onProgress and onFailed so the callback and the progress listener
                // share one listener.
                builder.listener(new UrlRequestListener(model) {

                    public boolean onResourceLoaded(Bitmap resource, Object model,
                            Target<Bitmap> target,
                            DataSource dataSource, boolean isFirstResource) {
                        // The model used here is the parameter Glide passes in, not the outer one,
                        // and a true return from the callback is handed back to Glide as handled.
                        boolean handled = false;
                        if (callback != null) {
                            handled = callback.onLoadSucceeded(model.toString(), null, resource);
                        }
                        return handled;
                    }

                    @Override
                    public void onProgress(String modelKey, long current, long total) {
                        if (total > 0) {
                            // Integer percent: for example, current 512 of total 2048 gives 25. A
                            // total of 0 or less is skipped, which also avoids dividing by zero.
                            progressListener.onProgress(null, modelKey, (int) (current * 100 / total));
                        }
                    }

                    @Override
                    public boolean onFailed(GlideException e, Object model,
                            Target target, boolean isFirstResource) {
                        boolean handled = false;
                        if (callback != null) {
                            handled = callback.onLoadFailed(model.toString(), null, e);
                        }
                        return handled;
                    }

                    @Override
                    public boolean onLoaded(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return onResourceLoaded((Bitmap) resource, model, target, dataSource, isFirstResource);
                    }
                });
            } else {
                // This branch is reached only with a non-null callback, because the outer test
                // needs one of the two and progressListener is null here. That is why callback is
                // used without a check.
                builder.listener(new RequestListener<Bitmap>() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                        Target<Bitmap> target,
                                        boolean isFirstResource) {
                        return callback.onLoadFailed(model.toString(), null, e);
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model,
                            Target<Bitmap> target,
                            DataSource dataSource,
                            boolean isFirstResource) {
                        return callback.onLoadSucceeded(model.toString(), null, resource);
                    }

                });
            }

            if (callback != null) {
                // On the main thread onLoadStarted runs before the request is submitted. Otherwise
                // it is handed to ToastUtils.post instead of being called on this thread.
                if (ToastUtils.isMainThread()) {
                    // A null model is reported as a null url instead of calling toString on null.
                    if (model == null) {
                        callback.onLoadStarted(null, null);
                    } else {
                        callback.onLoadStarted(model.toString(), null);
                    }
                } else {
                    ToastUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoadStarted(model == null ? null : model.toString(), null);
                        }
                    });
                }
            }
        }

        if (ToastUtils.isMainThread()) {
            // submit() without get() does not wait, so the caller gets null and the Bitmap arrives
            // only through the callback.
            builder.submit();
            return null;
        } else {
            try {
                // Off the main thread this blocks until the Bitmap is ready; any throwable returns
                // null, and one the request listener has not already reported goes to the callback.
                Bitmap bitmap = builder.submit().get();
                return bitmap;
            } catch (Throwable throwable) {
                // Throwables other than ExecutionException, such as a cancellation or an
                // interrupted wait, reach the callback once. With no callback they are dropped
                // silently.
                if (callback != null && !(throwable instanceof ExecutionException)) {
                    callback.onLoadFailed(model == null ? null : model.toString(), null, throwable);
                }
            }
            return null;
        }
    }

    /**
     * Get thumbnail from model
     * @param model       Glide model
     * @param targetWidth thumbnail target width
     */
    public static Bitmap loadThumbnail(Object model, int targetWidth) {
        // Uses JPEG as the encode format.
        return loadThumbnailWithFormat(model, targetWidth, Bitmap.CompressFormat.JPEG);
    }

    /**
     * Get thumbnail from model
     * @param model       Glide model
     * @param targetWidth thumbnail target width
     */
    public static Bitmap loadThumbnailWithFormat(Object model, int targetWidth, Bitmap.CompressFormat format) {
        // Uses disk strategy ALL where loadBitmap uses RESOURCE; targetWidth is passed to override().
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .encodeFormat(format)
                .override(targetWidth);

        final com.bumptech.glide.RequestBuilder<Bitmap> builder = Glide.with(CallalinConfig.getContext())
                .asBitmap()
                .apply(options)
                .load(model);

        // Stays null if the load fails for any reason. That includes calling get() on the main
        // thread, which Glide rejects before the result is ready.
        Bitmap bitmap = null;
        try {
            bitmap = builder.submit().get();
        } catch (Throwable throwable) {
        }
        return bitmap;
    }
}
