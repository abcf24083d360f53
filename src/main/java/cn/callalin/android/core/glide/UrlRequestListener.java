package cn.callalin.android.core.glide;

import android.webkit.URLUtil;

import cn.callalin.android.core.utils.ToastUtils;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * 监听某个具体Url的下载进度
 */
@Deprecated
public abstract class UrlRequestListener<R> implements ProgressListener, RequestListener<R> {

    private final String url;
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (url != null) {
                ProgressManager.removeListener(url, UrlRequestListener.this);
            }
        }
    };

    public UrlRequestListener(Object model) {
        if (model instanceof String) {
            url = (String) model;
            if (URLUtil.isNetworkUrl(url)) {
                ToastUtils.postDelayed(timeoutTask, 20 * 1000);
                ProgressManager.addListener(url, this);
            }
        } else {
            url = null;
        }
    }

    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target<R> target, boolean isFirstResource) {
        if (url != null) {
            ToastUtils.removeCallbacks(timeoutTask);
            ProgressManager.removeListener(url, this);
        }
        return onFailed(e, model, target, isFirstResource);
    }

    @Override
    public final boolean onResourceReady(R resource, Object model, Target<R> target, DataSource dataSource, boolean isFirstResource) {
        if (url != null) {
            ToastUtils.removeCallbacks(timeoutTask);
            ProgressManager.removeListener(url, this);
        }
        return onLoaded(resource, model, target, dataSource, isFirstResource);
    }

    public abstract boolean onFailed(GlideException e, Object modal, Target<R> target, boolean isFirstResource);

    public abstract boolean onLoaded(R resource, Object model, Target<R> target, DataSource dataSrouce, boolean isFirstResource);
}
