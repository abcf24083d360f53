package cn.callalin.android.voyager.lib.framework.imageload;

import android.view.View;

/**
 * Image进度回调
 */
public interface ImageProgressListener {

    /**
     * 加载进度更新
     * @param imageView    目标ImageView
     * @param model        实际的URL
     * @param progress     加载进度
     */
    void onProgress(View imageView, String model, int progress);
}
