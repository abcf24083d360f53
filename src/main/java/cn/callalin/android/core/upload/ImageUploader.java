package cn.callalin.android.core.upload;

import android.graphics.Bitmap;

import cn.callalin.android.core.api.ImageUploadClient;
import cn.callalin.android.core.api.ImageUploadResult;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.utils.BitmapUtil;

import java.io.File;

public class ImageUploader {

    private final ImageUploadClient api;
    private CompressConfig config = defaultConfig();

    public ImageUploader(String appName, String hashKey) {
        api = new ImageUploadClient(appName, hashKey);
    }

    private CompressConfig defaultConfig() {
        CompressConfig config = new CompressConfig();
        config.setMaxHeight(640 * 480);
        config.setMaxBytes(1280);
        config.setMaxWidth(720);
        return config;
    }

    public void setConfig(CompressConfig config) {
        this.config = config;
    }

    public CompressConfig getConfig() {
        return config;
    }

    public ImageUploadResult upload(File f) throws InternalException, ApiException, HttpException {
        return api.uploadImage(compressFile(f));
    }

    private byte[] compressFile(File f) {
        Bitmap correctBitmap = BitmapUtil.decodeFile(f.getAbsolutePath(), config.getMaxBytes(), config.getMaxWidth());
        byte[] compressedBitmap = BitmapUtil.compress(correctBitmap, config.getMaxHeight());
        return compressedBitmap;
    }
}
