/*
 * Holds a poster bitmap, a QR bitmap and an integer progress value as LiveData fields of a
 * lifecycle ViewModel, so observers receive each value set.
 */
package cn.callalin.android.voyager.lib.business.ucenter.shareinfo;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.graphics.Bitmap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ShareInfoViewModel extends ViewModel {
    @NotNull
    private final MutableLiveData<Bitmap> posterBitmap = new MutableLiveData<>();
    @NotNull
    private final MutableLiveData<Bitmap> qrBitmap = new MutableLiveData<>();
    @NotNull
    private MutableLiveData<Integer> progress = new MutableLiveData<>();

    /**
     * Getters hand out the mutable objects, so callers can also set values on them directly.
     */
    @NotNull
    public final MutableLiveData<Bitmap> getPosterBitmap() {
        return this.posterBitmap;
    }

    @NotNull
    public final MutableLiveData<Bitmap> getQrBitmap() {
        return this.qrBitmap;
    }

    @NotNull
    public final MutableLiveData<Integer> getProgress() {
        return this.progress;
    }

    /**
     * Setters use setValue, which LiveData requires to be called on the main thread and which
     * notifies active observers right away.
     */
    public final void setPosterBitmap(@Nullable Bitmap bitmap) {
        this.posterBitmap.setValue(bitmap);
    }

    public final void setQrBitmap(@Nullable Bitmap bitmap) {
        this.qrBitmap.setValue(bitmap);
    }

    public final void setProgress(int progress) {
        this.progress.setValue(progress);
    }
}
