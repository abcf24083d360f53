package cn.callalin.android.image.loader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import cn.callalin.android.voyager.lib.framework.imageload.AsImage;

/**
 * Shows an image url in an ImageView. The loading itself is the framework's ImageLoader, reached
 * through AsImage; a caller's own Glide listener goes on the Glide request directly.
 */
public class ImageLoader extends cn.callalin.android.voyager.lib.framework.imageload.ImageLoader {

    public static void displayImage(ImageView imageView, String url, int placeholder, int error,
                                    RequestListener listener, int radius) {
        if (listener == null) {
            AsImage<Bitmap> image = AsImage.ofBitmap(url).setPlaceholder(placeholder).setError(error);
            if (radius > 0) {
                image.setRadius(radius);
            }
            image.into(imageView);
            return;
        }
        RequestOptions options = new RequestOptions().placeholder(placeholder).error(error);
        displayImage(imageView, url, radius > 0 ? options.transform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(radius)) : options, listener);
    }

    public static void displayImage(ImageView imageView, String url, int placeholder, int error, RequestListener listener) {
        displayImage(imageView, url, placeholder, error, listener, 0);
    }

    public static void displayImage(ImageView imageView, String url, int placeholder, RequestListener listener) {
        displayImage(imageView, url, placeholder, placeholder, listener, 0);
    }

    @SuppressWarnings("unchecked")
    public static void displayImage(ImageView imageView, String url, RequestOptions options, RequestListener listener) {
        if (isActivityDestroyed(getActivity(imageView.getContext()))) {
            return;
        }
        Glide.with(imageView.getContext()).load(url)
                .apply(options == null ? new RequestOptions() : options)
                .listener(listener)
                .into(imageView);
    }

    public static void display(ImageView imageView, String url, int placeholder, int error, RequestListener listener) {
        displayImage(imageView, url, placeholder, error, listener, 0);
    }

    public static void display(ImageView imageView, String url, int placeholder) {
        displayImage(imageView, url, placeholder, placeholder, null, 0);
    }

    public static void load(ImageView imageView, String url, int placeholder, int error, RequestListener listener) {
        displayImage(imageView, url, placeholder, error, listener, 0);
    }

    public static void load(ImageView imageView, String url, RequestOptions options, RequestListener listener) {
        displayImage(imageView, url, options, listener);
    }
}
