/*
 * Fetches a model's source data through Glide as a File from the disk cache, with no decoding. The
 * memory cache is skipped and only the original data is stored. loadFile attaches a listener when
 * a callback or progress listener is given, reports onLoadStarted on the main thread, then submits
 * the request. On the main thread the File reaches only the callback and null is returned. On a
 * worker thread the call blocks and returns the File, or null on any error.
 */
package cn.callalin.android.voyager.lib.framework.imageload;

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

import java.io.File;
import java.util.concurrent.ExecutionException;

/**
 * File实现类
 */
public class FileLoader {

    /**
     * 根据请求实体获取File对象.
     *
     * @param model    请求实体
     * @param callback 加载回调
     */
    public File loadFile(final Object model, final ImageLoadCallback<File> callback,
            final ImageProgressListener progressListener) {
        // Always passes true where BitmapLoader passes skipMemoryCache, and uses disk strategy
        // DATA.
        RequestOptions options = new RequestOptions()
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.DATA);

        // downloadOnly makes the result a File pointing at the cached source data rather than a
        // decoded image.
        final com.bumptech.glide.RequestBuilder<File> builder = Glide.with(CallalinConfig.getContext())
            .downloadOnly()
            .apply(options)
            .load(model);

        if (callback != null || progressListener != null) {
            // With a progress listener a UrlRequestListener is attached so progress can be
            // reported; otherwise a RequestListener carries the callback.
            if (progressListener != null){
                builder.listener(new UrlRequestListener(model){

                    // Reports success with the model Glide passes in, and returns the callback's
                    // answer as handled. It returns false when there is no callback.
                    public boolean onResourceLoaded(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        boolean handled = false;
                        if (callback != null) {
                            handled = callback.onLoadSucceeded(model.toString(), null, resource);
                        }
                        return handled;
                    }

                    @Override
                    public void onProgress(String modelKey, long current, long total) {
                        if (total > 0) {
                            // Integer percent: for example, 3 of 4 bytes gives 75. A total of 0 or
                            // less is skipped, which also avoids dividing by zero.
                            progressListener.onProgress(null, modelKey, (int) (current * 100 / total));
                        }
                    }

                    @Override
                    public boolean onFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        boolean handled = false;
                        if (callback != null) {
                            handled = callback.onLoadFailed(model.toString(), null, e);
                        }
                        return handled;
                    }

                    @Override
                    public boolean onLoaded(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return onResourceLoaded((File) resource, model, target, dataSource, isFirstResource);
                    }
                });
            } else {
                // This branch is reached only with a non-null callback, because the outer test
                // needs one of the two and progressListener is null here.
                builder.listener(new RequestListener<File>() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                     Target<File> target,
                                     boolean isFirstResource) {
                        return callback.onLoadFailed(model.toString(), null, e);
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model,
                            Target<File> target,
                            DataSource dataSource,
                            boolean isFirstResource) {
                        return callback.onLoadSucceeded(model.toString(), null, resource);
                    }
                });
            }

            if (callback != null) {
                if (ToastUtils.isMainThread()) {
                    // toString is called on model without a null check, so a callback may only be
                    // given together with a non-null model.
                    callback.onLoadStarted(model.toString(), null);
                } else {
                    ToastUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoadStarted(model.toString(), null);
                        }
                    });
                }
            }
        }

        if (ToastUtils.isMainThread()) {
            // On the main thread the request only starts, the return is null and the File is
            // delivered only through the callback.
            builder.submit();
            return null;
        } else {
            try {
                // Blocks until the file is available; any throwable returns null. A failed load
                // already reached the callback through the listener, so only other throwables go
                // to the callback when one is set.
                File file = builder.submit().get();
                return file;
            } catch (Throwable throwable) {
                if (callback != null && !(throwable instanceof ExecutionException)) {
                    callback.onLoadFailed(model.toString(), null, throwable);
                }
            }
            return null;
        }
    }
}
