package cn.callalin.android.image.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * An image view that loads its picture through Glide, from a URL, a file or a resource, showing
 * the placeholder resource (0 for none) until it is there.
 */
public class CallalinImageView extends ImageView {

    public CallalinImageView(Context context) {
        super(context);
    }

    public CallalinImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void displayImage(String url, int placeholder) {
        displayUrl(url, placeholder);
    }

    public void displayUrl(String url, int placeholder) {
        show(Glide.with(getContext()).load(url), placeholder);
    }

    public void displayFile(File file, int placeholder) {
        show(Glide.with(getContext()).load(file), placeholder);
    }

    public void displayResource(int resource, int placeholder) {
        show(Glide.with(getContext()).load(resource), placeholder);
    }

    private void show(RequestBuilder<?> request, int placeholder) {
        if (placeholder != 0) {
            request = request.apply(new RequestOptions().placeholder(placeholder).error(placeholder));
        }
        request.into(this);
    }
}
