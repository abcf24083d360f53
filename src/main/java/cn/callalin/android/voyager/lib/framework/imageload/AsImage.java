/*
 * Describes one image request and hands it to a loader. The static factories fix the task type and
 * the model: ofBitmap gives 1, ofFile gives 2 and ofSyncBitmap gives 3. The chained setters fill
 * in options and return the same object. A final call then starts the work: into() stores the view
 * and passes the request to ImageLoader for an asynchronous load into that ImageView. load() runs
 * type 3 through BitmapLoader and type 2 through FileLoader and returns their result. ImageLoader
 * reads every option back through the getters.
 */
package cn.callalin.android.voyager.lib.framework.imageload;

import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.callalin.android.core.config.CallalinConfig;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * 作为Image 对外接口
 */
public class AsImage<T> {

    /**
     * ImageLoader maps these values to Glide disk strategies: all to ALL, none to NONE, download
     * to DATA, source to RESOURCE and auto to AUTOMATIC. BitmapLoader and FileLoader ignore this
     * value and use fixed strategies.
     */
    public enum CacheType {
        /** 缓存可以被解码、原始数据和缩放后的数据 */
        all,
        /** 不缓存任何内容到Glide的缓存中 */
        none,
        /** 只存储原始数据 */
        download,
        /** 只存储可以被解码的数据 */
        source,
        /** 自适应的策略 */
        auto,
    }

    /**
     * Type 1 has no case in load(), which returns null for it, so this request is only useful
     * through into().
     */
    public static AsImage<Bitmap> ofBitmap(Object model) {
        return new AsImage<Bitmap>(1, model);
    }

    /**
     * Type 2 sends load() to FileLoader.loadFile.
     */
    public static AsImage<File> ofFile(Object model) {
        return new AsImage<File>(2, model);
    }

    /**
     * Type 3 sends load() to BitmapLoader.loadBitmap.
     */
    public static AsImage<Bitmap> ofSyncBitmap(Object model) {
        return new AsImage<Bitmap>(3, model);
    }

    /**
     * Glide only allows clearing the disk cache from a background thread, so this must not be
     * called on the main thread.
     */
    public static void clearDiskCache() {
        Glide.get(CallalinConfig.getContext())
           .clearDiskCache();
    }

    /**
     * Starts true. Both ImageLoader and load() pass its negation to Glide as skipMemoryCache, so
     * the memory cache is used.
     */
    private boolean memoryCache = true;
    /** 图片宽度 */
    private int width;
    /** 图片高度 */
    private int height;
    /** 圆角角度 */
    private int radius;
    /** 图片任务类型 */
    private int type;
    /** 是否禁用动画 */
    private boolean noAnimation;
    /** 请求实体, 一般是URL字符串 */
    private Object model;
    /** 是否返回Bitmap对象 */
    private boolean asBitmap = false;
    /** 默认图 */
    private int placeholder = android.R.color.transparent;
    /** 图片像素 */
    private Bitmap.Config config;
    /** 错误图片 */
    private int errorResId;
    /** 缓存策略 */
    private CacheType cacheType = CacheType.auto;
    /** 加载回调 */
    private ImageLoadCallback<T> callback;
    /** 进度监听器 */
    private ImageProgressListener progressListener;
    /** 显示图像的 View */
    private ImageView imageView;

    /**
     * 构造函数
     * @param type    加载的任务类型
     * @param model   加载的Model
     */
    private AsImage(int type, Object model) {
        this.type = type;
        this.model = model;
    }

    /**
     * 设置图片大小
     * @param width   图片宽度
     * @param height  图片高度
     */
    public AsImage<T> setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * 设置圆角大小
     * @param radius 圆角角度
     */
    public AsImage<T> setRadius(int radius) {
        this.radius = radius;
        return this;
    }

    /**
     * 是否返回Bitmap对象
     * @param asBitmap  是否返回Bitmap
     */
    public AsImage<T> setAsBitmap(boolean asBitmap) {
        this.asBitmap = asBitmap;
        return this;
    }

    /**
     * 设置默认图
     * @param placeholder   默认图资源ID
     */
    public AsImage<T> setPlaceholder(int placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    /**
     * 设置错误图片
     * @param errorResId  错误图资源ID
     */
    public AsImage<T> setError(int errorResId) {
        this.errorResId = errorResId;
        return this;
    }

    /**
     * 设置加载回调
     * @param callback  加载回调
     */
    public AsImage<T> setCallback(ImageLoadCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    /**
     * 是否禁用加载动画
     * @param noAnimation 是否禁用动画
     */
    public AsImage<T> setNoAnimation(boolean noAnimation) {
        this.noAnimation = noAnimation;
        return this;
    }

    /**
     * 作用到 ImageView 上
     * @param imageView  目标ImageView
     */
    @SuppressWarnings("unchecked")
    public void into(ImageView imageView) {
        this.imageView = imageView;

        // With no placeholder resource the view is emptied up front, so its previous image does
        // not stay visible while the request runs.
        if (placeholder == 0) {
            imageView.setImageDrawable(null);
        }

        // The unchecked cast lets any AsImage reach ImageLoader. ImageLoader returns at once, with
        // no callback, when the view is null or its Activity cannot be found or is destroyed.
        new ImageLoader().load((AsImage<Bitmap>) this);
    }

    /**
     * 执行同步任务
     */
    @SuppressWarnings("unchecked")
    public T load() {
        // Called on the main thread, both loaders only submit the request and return null, so a
        // non-null result needs a worker thread. The result then comes from a blocking get.
        T result = null;
        switch (type) {
            case 3:
                result = (T) new BitmapLoader().loadBitmap(model,
                        (ImageLoadCallback<Bitmap>) callback, progressListener, !isMemoryCache());
                break;
            case 2:
                result = (T) new FileLoader().loadFile(model,
                        (ImageLoadCallback<File>) callback, progressListener);
                break;
            // Type 1 from ofBitmap lands here, so the result stays null.
            default:
        }
        return result;
    }

    public boolean isMemoryCache() {
        return memoryCache;
    }


    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRadius() {
        return radius;
    }

    public boolean isNoAnimation() {
        return noAnimation;
    }

    public boolean isAsBitmap() {
        return asBitmap;
    }

    public int getPlaceholder() {
        return placeholder;
    }

    /**
     * ImageLoader treats ARGB_8888 as PREFER_ARGB_8888 and anything else, null included, as
     * PREFER_RGB_565.
     */
    public Bitmap.Config getConfig() {
        return config;
    }

    /**
     * Returns 0 when setError was never called.
     */
    public int getError() {
        return errorResId;
    }

    public CacheType getCacheType() {
        return cacheType;
    }

    public ImageLoadCallback<T> getCallback() {
        return callback;
    }

    public ImageProgressListener getProgressListener() {
        return progressListener;
    }

    public Object getModel() {
        return model;
    }

    public ImageView getImageView() {
        return imageView;
    }


}
