/*
 * Image helpers for sharing. They download a URL to a local file, save a Bitmap as PNG, read a
 * file's bytes, and shrink an image into JPEG bytes, either as a fixed-size thumbnail or under a
 * size limit. Downloads and saved bitmaps all go to one fixed path under the app's external cache
 * directory, so each new write replaces the previous image, and a path handed out earlier then
 * points to the new content. Failures are logged and turned into null results; the compress
 * methods fall back to the file's raw bytes.
 */
package cn.callalin.android.share.callalin_share_sdk.stats;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.http.ResourceLoader;
import cn.callalin.android.core.utils.BitmapUtil;
import cn.callalin.android.core.utils.FileUtils;
import cn.callalin.android.core.utils.IOUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.share.callalin_share_sdk.contract.ValueCallback2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 分享图片相关工具
 */
public class ShareImageUtils {


    /**
     * Runs inside a Runnable given to CallalinConfig.executeTask and reports through the callback:
     * the temp file's absolute path on success, or null when any exception is thrown. When
     * callback is null, nothing is downloaded at all.
     */
    public static void downloadToFile(final String url, final ValueCallback2<String> callback){
        if (callback != null){
            CallalinConfig.executeTask(new Runnable() {
                @Override
                public void run() {
                    ResourceLoader resourceLoader = ResourceLoader.getInstance();
                    try {
                        InputStream inputStream = resourceLoader.open(url);
                        File tempFile = createTempImageFile();
                        OutputStream outputStream = new FileOutputStream(tempFile);
                        // Both streams are closed whether or not the copy succeeds.
                        try {
                            FileUtils.copyStream(inputStream, outputStream);
                        }finally {
                            IOUtils.closeQuietly(outputStream);
                            IOUtils.closeQuietly(inputStream);
                        }
                        // This is reached only after the copy has finished, so the reported path
                        // names a fully written file.
                        callback.onResult(tempFile.getAbsolutePath());
                    }catch (Exception e){
                        LogUtils.debug("exception",e);
                        callback.onResult(null);
                    }

                }
            });
        }
    }



    /**
     * Writes the bitmap as PNG to the shared temp file and returns its absolute path. It returns
     * null for a null bitmap, when compress returns false, or when an exception is thrown.
     */
    public static String saveBitmap(Bitmap bitmap,int quality){
        String path = null;
        if (bitmap != null){
            try{
                File file = createTempImageFile();
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                boolean result;
                try {
                    result = bitmap.compress(Bitmap.CompressFormat.PNG,quality,fileOutputStream);
                }finally {
                    IOUtils.closeQuietly(fileOutputStream);
                }
                // A false compress result leaves path null even though a partly written file may
                // exist.
                if (result){
                    path = file.getAbsolutePath();
                }
            }catch (Exception e){
                LogUtils.debug("exception",e);
            }

        }
        return path;
    }




    /**
     * Returns the whole file as bytes, or null when StringUtils.isEmpty(path) holds or when
     * opening or reading throws an IOException, such as for a missing file.
     */
    public static byte[] readFileBytes(String path){
        byte[] bytes = null;
        if (!StringUtils.isEmpty(path)){
            try {
                bytes = FileUtils.readBytes(new FileInputStream(path));
            }catch (IOException e){
                LogUtils.debug("exception",e);
            }
        }
        return bytes;
    }



    /**
     * Decodes the file and scales it to exactly 150 by 150 pixels with filtering, whatever its
     * aspect ratio, then encodes it as JPEG at quality 85. If decoding returns null,
     * createScaledBitmap throws; the exception is logged and the method returns the raw file bytes
     * instead.
     */
    public static byte[] compressThumbnail(String path){

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            Bitmap loadBitmap = BitmapFactory.decodeFile(path);
            Bitmap bitmap = Bitmap.createScaledBitmap(loadBitmap, 150, 150, true);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
            return outputStream.toByteArray();
        }catch (Exception e){
            LogUtils.debug("exception",e);
        }finally {
            IOUtils.closeQuietly(outputStream);
        }

        // Fallback: the original, uncompressed file content, or null if that cannot be read
        // either.
        return readFileBytes(path);

    }


    /**
     * 缩放图片后逐步降低 JPEG 质量压缩，直到小于 128K 或质量降到 60；
     * 出错时返回原文件内容
     */
    public static byte[] compressToLimit(String path){

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            Bitmap loadBitmap = BitmapFactory.decodeFile(path);
            // The bounds passed to BitmapUtil.scaleBitmap are 400 and 400*8/10 = 320.
            Bitmap bitmap = BitmapUtil.scaleBitmap(loadBitmap, 400, 400*8/10);
            int quality = 100;
            // Qualities tried are 100, 95, and so on down to 60, nine attempts at most. If even
            // quality 60 gives 128 * 1024 = 131072 bytes or more, quality drops to 55, the loop
            // exits, and the quality-60 output still in the buffer is returned, so the result can
            // exceed the limit.
            while (quality >= 60) {
                // Clearing the buffer makes each size check measure only the current attempt.
                outputStream.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                if (outputStream.size() < 128 * 1024) { // 小于 128K 即停止
                    break;
                }
                quality -= 5;
            }
            return outputStream.toByteArray();
        }catch (Exception e){
            LogUtils.debug("exception",e);
        }finally {
            IOUtils.closeQuietly(outputStream);
        }

        // Reached when decoding or scaling throws, for example on a null bitmap; it returns the
        // uncompressed file, or null.
        return readFileBytes(path);

    }

    /**
     * Always returns the same file, share_sdk/share_sdk_temp_image_file.png under the external
     * cache directory, and creates its parent folder if missing. The file itself is created later
     * when a FileOutputStream opens it, and any failure there surfaces in the caller's catch
     * block.
     */
    private static File createTempImageFile(){
        File file = new File(CallalinConfig.getContext().getExternalCacheDir(),"share_sdk/share_sdk_temp_image_file.png");
        if (!file.getParentFile().exists()){
            file.getParentFile().mkdirs();
        }
        return file;
    }


}
