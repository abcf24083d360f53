package cn.callalin.android.core.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.b.m;
import com.bumptech.glide.e_2;

import java.io.File;

public class GlideRequests extends com.bumptech.glide.i {
    public GlideRequests(e_2 glide, com.bumptech.glide.b.h lifecycle,
                         m treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    public <ResourceType> GlideRequest<ResourceType> asResource(Class<ResourceType> resourceClass) {
        return new GlideRequest<>(this.a, this, resourceClass, b);
    }

    public synchronized GlideRequests applyRequestOptions(com.bumptech.glide.request.h options) {
        return (GlideRequests) super.c(options);
    }

    public GlideRequest<Bitmap> asBitmapRequest() {
        return (GlideRequest<Bitmap>) super.h();
    }

    public GlideRequest<Drawable> asDrawableRequest() {
        return (GlideRequest<Drawable>) super.g();
    }

    public GlideRequest<Drawable> loadString(String string) {
        return (GlideRequest<Drawable>) super.b(string);
    }

    public GlideRequest<Drawable> loadFile(File file) {
        return (GlideRequest<Drawable>) super.b(file);
    }

    public GlideRequest<Drawable> loadInteger(Integer resourceId) {
        return (GlideRequest<Drawable>) super.b(resourceId);
    }

    @SuppressWarnings("deprecation")
    public GlideRequest<Drawable> loadObject(Object object) {
        return (GlideRequest<Drawable>) super.d(object);
    }

    public GlideRequest<File> asFileRequest() {
        return (GlideRequest<File>) super.f();
    }

    public GlideRequest<File> downloadObject(Object object) {
        return (GlideRequest<File>) super.c(object);
    }

    public GlideRequest<File> downloadFileRequest() {
        return (GlideRequest<File>) super.e();
    }

    @Override
    protected void b(com.bumptech.glide.request.h requestOptions) {
        if (requestOptions instanceof GlideOptions) {
            super.b(requestOptions);
        } else {
            super.b(new GlideOptions().a(requestOptions));
        }
    }

    // Route the library's own entry points to the typed variants above
    @Override
    public com.bumptech.glide.h b(File file) {
        return loadFile(file);
    }

    @Override
    public com.bumptech.glide.h b(Class resourceClass) {
        return asResource(resourceClass);
    }

    @Override
    public com.bumptech.glide.h b(Integer resourceId) {
        return loadInteger(resourceId);
    }

    @Override
    public com.bumptech.glide.h b(String string) {
        return loadString(string);
    }

    @Override
    public com.bumptech.glide.h c(Object object) {
        return downloadObject(object);
    }

    @Override
    public com.bumptech.glide.i c(com.bumptech.glide.request.h options) {
        return applyRequestOptions(options);
    }

    @Override
    public com.bumptech.glide.h d(Object object) {
        return loadObject(object);
    }

    @Override
    public com.bumptech.glide.h e() {
        return downloadFileRequest();
    }

    @Override
    public com.bumptech.glide.h f() {
        return asFileRequest();
    }

    @Override
    public com.bumptech.glide.h g() {
        return asDrawableRequest();
    }

    @Override
    public com.bumptech.glide.h h() {
        return asBitmapRequest();
    }
}
