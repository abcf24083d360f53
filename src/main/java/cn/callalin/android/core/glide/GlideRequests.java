package cn.callalin.android.core.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class GlideRequests extends RequestManager {
    public GlideRequests(Glide glide, Lifecycle lifecycle,
                         RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    public <ResourceType> GlideRequest<ResourceType> asResource(Class<ResourceType> resourceClass) {
        return new GlideRequest<>(this.glide, this, resourceClass, context);
    }

    public synchronized GlideRequests applyRequestOptions(RequestOptions options) {
        return (GlideRequests) super.applyDefaultRequestOptions(options);
    }

    public GlideRequest<Bitmap> asBitmapRequest() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    public GlideRequest<Drawable> asDrawableRequest() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    public GlideRequest<Drawable> loadString(String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }

    public GlideRequest<Drawable> loadFile(File file) {
        return (GlideRequest<Drawable>) super.load(file);
    }

    public GlideRequest<Drawable> loadInteger(Integer resourceId) {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    @SuppressWarnings("deprecation")
    public GlideRequest<Drawable> loadObject(Object object) {
        return (GlideRequest<Drawable>) super.load(object);
    }

    public GlideRequest<File> asFileRequest() {
        return (GlideRequest<File>) super.asFile();
    }

    public GlideRequest<File> downloadObject(Object object) {
        return (GlideRequest<File>) super.download(object);
    }

    public GlideRequest<File> downloadFileRequest() {
        return (GlideRequest<File>) super.downloadOnly();
    }

    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        if (requestOptions instanceof GlideOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new GlideOptions().apply(requestOptions));
        }
    }

    // Route the library's own entry points to the typed variants above
    @Override
    public RequestBuilder<Drawable> load(File file) {
        return loadFile(file);
    }

    @Override
    public <ResourceType> RequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return asResource(resourceClass);
    }

    @Override
    public RequestBuilder<Drawable> load(Integer resourceId) {
        return loadInteger(resourceId);
    }

    @Override
    public RequestBuilder<Drawable> load(String string) {
        return loadString(string);
    }

    @Override
    public RequestBuilder<File> download(Object object) {
        return downloadObject(object);
    }

    @Override
    public RequestManager applyDefaultRequestOptions(RequestOptions options) {
        return applyRequestOptions(options);
    }

    @Override
    public RequestBuilder<Drawable> load(Object object) {
        return loadObject(object);
    }

    @Override
    public RequestBuilder<File> downloadOnly() {
        return downloadFileRequest();
    }

    @Override
    public RequestBuilder<File> asFile() {
        return asFileRequest();
    }

    @Override
    public RequestBuilder<Drawable> asDrawable() {
        return asDrawableRequest();
    }

    @Override
    public RequestBuilder<Bitmap> asBitmap() {
        return asBitmapRequest();
    }
}
