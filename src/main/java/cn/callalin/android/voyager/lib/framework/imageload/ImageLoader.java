/*
 * Runs an asynchronous Glide load into the ImageView held by an AsImage. It first checks that the
 * view exists and that an Activity reached through its context is still alive. It then turns the
 * AsImage options into RequestOptions: cache strategy, decode format, placeholder, error image,
 * size, animation and a rounded-corner transformation. It chooses a Bitmap request when a radius
 * or a callback is set, and a Drawable request otherwise. In either case a UrlRequestListener
 * reports success, failure and progress before into() starts the request, and onLoadStarted is
 * sent afterwards.
 */
package cn.callalin.android.voyager.lib.framework.imageload;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import cn.callalin.android.core.glide.UrlRequestListener;
import cn.callalin.android.core.utils.ToastUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

/**
 * Glide图片加载
 */
public class ImageLoader {

    /**
     * 加载Image任务
     */
    public void load(final AsImage<Bitmap> asImage) {
        final ImageView imageView = asImage.getImageView();
        final Object model = asImage.getModel();
        // The raw type accepts a callback of any result type, but both branches pass a Bitmap to
        // onLoadSucceeded.
        final ImageLoadCallback callback = asImage.getCallback();
        final ImageProgressListener progressListener = asImage.getProgressListener();

        // Glide refuses loads for a destroyed Activity, so these are skipped here. A view whose
        // context does not lead to an Activity also gets null, counts as destroyed, and is skipped
        // with no callback.
        if (imageView == null || isActivityDestroyed(getActivity(imageView.getContext()))) {
            return;
        }

        // If the cache type is null the strategy stays null and Glide's default disk strategy
        // applies.
        DiskCacheStrategy diskCacheStrategy = null;
        if (asImage.getCacheType() != null) {
            switch (asImage.getCacheType()) {
                case all:
                    diskCacheStrategy = DiskCacheStrategy.ALL;
                    break;
                case none:
                    diskCacheStrategy = DiskCacheStrategy.NONE;
                    break;
                case download:
                    diskCacheStrategy = DiskCacheStrategy.DATA;
                    break;
                case source:
                    diskCacheStrategy = DiskCacheStrategy.RESOURCE;
                    break;
                // auto falls here and maps to AUTOMATIC.
                default:
                    diskCacheStrategy = DiskCacheStrategy.AUTOMATIC;
            }
        }
        // For example, a config of ARGB_8888 gives PREFER_ARGB_8888, while null or RGB_565 gives
        // PREFER_RGB_565.
        DecodeFormat decodeFormat = asImage.getConfig() == Bitmap.Config.ARGB_8888 ? DecodeFormat
            .PREFER_ARGB_8888 : DecodeFormat.PREFER_RGB_565;
        RequestOptions requestOptions = new RequestOptions()
            .placeholder(asImage.getPlaceholder())
            .error(asImage.getError())
            .format(decodeFormat)
            .skipMemoryCache(!asImage.isMemoryCache());
        if (asImage.isNoAnimation()) {
            requestOptions = requestOptions.dontAnimate();
        }
        if (diskCacheStrategy != null) {
            requestOptions = requestOptions.diskCacheStrategy(diskCacheStrategy);
        }
        // The size is overridden only when both sides are positive. For example, 300 by 0 leaves
        // Glide to size the image from the view.
        if (asImage.getWidth() > 0 && asImage.getHeight() > 0) {
            requestOptions = requestOptions.override(asImage.getWidth(), asImage.getHeight());
        }
        // setAsBitmap writes back into asImage, so the flag stays true on that object after this
        // call.
        if (asImage.getRadius() > 0) {
            //use bitmap if set radius
            asImage.setAsBitmap(true);
            // The transformation follows the view's scale type as it is at this moment.
            requestOptions = requestOptions.transform(getTransformation(imageView, asImage.getRadius()));
        }
        if (callback != null) {
            //requested by Bitmap if set callback
            asImage.setAsBitmap(true);
        }

        // The request manager is bound to the view's context, so Glide ties the load to that
        // lifecycle.
        RequestManager requestManager = Glide.with(imageView.getContext());
        if (asImage.isAsBitmap()) {
            com.bumptech.glide.RequestBuilder<Bitmap> bitmapRequestBuilder = requestManager.asBitmap()
                .load(model)
                .apply(requestOptions);
            if (callback != null || progressListener != null) {
                // This listener is attached only when there is a callback or a progress listener;
                // otherwise Glide loads with no reporting.
                bitmapRequestBuilder = bitmapRequestBuilder.listener(new UrlRequestListener(model) {
                    public boolean onResourceLoaded(Bitmap resource,
                            Object model,
                            Target<Bitmap> target,
                            DataSource dataSource,
                            boolean isFirstResource) {
                        boolean handled = false;
                        if (callback != null) {
                            // When the target is an ImageViewTarget the view comes
                            // from it; otherwise the ImageView passed in is reported.
                            View view = (target instanceof ImageViewTarget
                                             ? ((ImageViewTarget) target).getView()
                                             : imageView);
                            // The callback's return goes to Glide as handled. A true return stops
                            // Glide from setting the Bitmap on the ImageView itself.
                            handled = callback.onLoadSucceeded(model.toString(), view, resource);
                        }
                        return handled;
                    }

                    @Override
                    public void onProgress(String modelKey, long current, long total) {
                        if (total > 0 && progressListener != null) {
                            // Percent is computed as current*100/total in integer arithmetic. For
                            // example, 1 of 3 gives 33.
                            progressListener.onProgress(imageView, modelKey, (int) (current * 100 / total));
                        }
                    }

                    @Override
                    public boolean onFailed(GlideException e,
                            Object model,
                            Target target,
                            boolean isFirstResource) {
                        boolean handled = false;
                        if (callback != null) {
                            View view = (target instanceof ImageViewTarget
                                             ? ((ImageViewTarget) target).getView()
                                             : imageView);
                            // As on success, a true return stops Glide from applying the error
                            // image to the target.
                            handled = callback.onLoadFailed(model.toString(), view, e);
                        }
                        return handled;
                    }

                    @Override
                    public boolean onLoaded(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return onResourceLoaded((Bitmap) resource, model, target, dataSource, isFirstResource);
                    }
                });
            }

            bitmapRequestBuilder.into(imageView);
        } else {
            // The Drawable branch keeps Glide's default result type and only converts to a Bitmap
            // for the callback.
            com.bumptech.glide.RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(imageView.getContext())
                .load(model)
                .apply(requestOptions);
            if (callback != null || progressListener != null) {
                drawableRequestBuilder = drawableRequestBuilder.listener(new UrlRequestListener(model) {
                    public boolean onResourceLoaded(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        boolean handled = false;
                        if (callback != null) {
                            View view = (target instanceof ImageViewTarget
                                             ? ((ImageViewTarget) target).getView()
                                             : imageView);
                            // The callback receives a new Bitmap drawn from the Drawable, not the
                            // Drawable that Glide shows.
                            handled = callback.onLoadSucceeded(model.toString(), view, ImageLoader.drawableToBitmap(resource));
                        }
                        return handled;
                    }

                    @Override
                    public void onProgress(String modelKey, long current, long total) {
                        if (total > 0 && progressListener != null) {
                            progressListener.onProgress(imageView, modelKey, (int) (current * 100 / total));
                        }
                    }

                    @Override
                    public boolean onFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        boolean handled = false;
                        if (callback != null) {
                            View view = (target instanceof ImageViewTarget
                                             ? ((ImageViewTarget) target).getView()
                                             : imageView);
                            handled = callback.onLoadFailed(model.toString(), view, e);
                        }
                        return handled;
                    }

                    @Override
                    public boolean onLoaded(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return onResourceLoaded((Drawable) resource, model, target, dataSource, isFirstResource);
                    }
                });
            }
            drawableRequestBuilder.into(imageView);
        }

        // This runs after into(), so a load Glide completes at once, such as a memory-cache hit,
        // can deliver onLoadSucceeded before onLoadStarted. model must be non-null here whenever a
        // callback is set.
        if (callback != null) {
            if (ToastUtils.isMainThread()) {
                callback.onLoadStarted(model.toString(), imageView);
            } else {
                ToastUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoadStarted(model.toString(), imageView);
                    }
                });
            }
        }
    }

    /**
     * 获取当前 Activity
     */
    public static Activity getActivity(Context context) {
        // Walks down the ContextWrapper chain through getBaseContext until an Activity appears.
        // For example, a theme wrapper around an Activity yields that Activity, while a chain that
        // ends in any other Context yields null.
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return ((Activity) context);
        } else if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * 判断Activity是否已Destroy
     * @param activity
     */
    public static boolean isActivityDestroyed(Activity activity) {
        // A null Activity counts as destroyed, so a failed lookup also blocks the load.
        return activity == null || activity.isDestroyed();
    }

    /**
     * Converts a {@link Drawable} to a {@link Bitmap}.
     *
     * @param drawable the {@link Drawable} to convert.
     * @return a new {@link Bitmap} that looks like the given {@link Drawable}.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        // Translucent drawables get ARGB_8888 and opaque ones RGB_565. Bitmap.createBitmap rejects
        // a width or height of 0 or less, so the Drawable must report a positive intrinsic size.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
            (drawable.getOpacity() != PixelFormat.OPAQUE ?
                Bitmap.Config.ARGB_8888 :
                Bitmap.Config.RGB_565));

        Canvas canvas = new Canvas(bitmap);
        // The bounds must cover the whole Bitmap, or draw() would paint into whatever bounds the
        // Drawable already had.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private static MultiTransformation<Bitmap> getTransformation(ImageView imageView, int radius) {
        MultiTransformation<Bitmap> transformation;

        // The first step follows the view's scale type (CENTER_INSIDE, the FIT_* types, or
        // anything else); RoundedCorners(radius) always comes second.
        switch (imageView.getScaleType()) {
            case CENTER_INSIDE:
                transformation = new MultiTransformation<>(new CenterInside(), new RoundedCorners(radius));
                break;
            // FIT_START, FIT_END and FIT_XY are all treated as FIT_CENTER, so the image keeps its
            // aspect ratio before the corners are rounded.
            case FIT_CENTER:
            case FIT_START:
            case FIT_END:
            case FIT_XY:
                transformation = new MultiTransformation<>(new FitCenter(), new RoundedCorners(radius));
                break;
            // CENTER_CROP, CENTER and MATRIX land here and are cropped to fill the size before
            // rounding.
            default:
                transformation = new MultiTransformation<>(new CenterCrop(), new RoundedCorners(radius));
                break;
        }
        return transformation;
    }
}
