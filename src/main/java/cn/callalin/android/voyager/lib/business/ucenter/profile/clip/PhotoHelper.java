/*
 * Drives the profile photo flow. It opens an album picker, a cropping screen or the system camera
 * with startActivityForResult, and then turns the matching onActivityResult arguments back into a
 * File. Each launcher pairs with a getter through a shared request code: 1988 for the album, 1989
 * for the clip screen and 1990 for the camera. The host activity can therefore pass each result to
 * the getters and use whichever one returns non-null. Between openCamera and getCameraResult, the
 * camera target file is kept in a static field. The remaining helpers write bitmaps to temp files,
 * shrink large images to bytes and register files with the media store.
 */
package cn.callalin.android.voyager.lib.business.ucenter.profile.clip;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import cn.callalin.android.album.library.activity.SelectImageActivity;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.result.ActivityResultCallback;
import cn.callalin.android.core.result.ActivityResultHelper;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.IOUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.PermissionUtils;
import cn.callalin.android.voyager.lib.business.album.config.MimeType;
import cn.callalin.android.voyager.lib.framework.route.VoyagerDirs;
import cn.callalin.android.voyager.lib.util.ToastUtils;
import cn.callalin.android.voyager.lib.util.UriUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class PhotoHelper {

    /**
     * Holds the target of the most recent openCamera call, and getCameraResult hands it back. A
     * second openCamera before the result arrives replaces the file that will be reported.
     */
    private static File pendingCameraFile;

    public static void openAlbum(Activity activity) {
        Intent intent = new Intent(activity, SelectImageActivity.class);
        // Limits the picker to one image, which is why getAlbumResult reads only the first entry.
        intent.putExtra("image_select_count", 1);
        activity.startActivityForResult(intent, 1988);
    }

    public static void openClip(Activity activity, File file, String photoText) {
        Intent intent = new Intent(activity, ClipActivity.class);
        // The cropper receives its source as a file Uri in the data field, and getClipResult reads
        // its output from the data field of the result.
        intent.setData(Uri.fromFile(file));
        intent.putExtra("__extra_left_photo_text__", photoText);
        activity.startActivityForResult(intent, 1989);
    }

    public static File getAlbumResult(int requestCode, int resultCode, Intent data) {
        // Returns null unless the request code matches the album, the result is OK and the picker
        // returned a non-empty image_selected list. In that case the first path becomes the File.
        if (requestCode == 1988 && resultCode == Activity.RESULT_OK && data != null) {
            List<String> selectedList = data.getStringArrayListExtra("image_selected");
            if (!CollectionUtils.isEmpty(selectedList)) {
                String path = selectedList.get(0);
                return new File(path);
            }
        }
        return null;
    }

    public static File getClipResult(int requestCode, int resultCode, Intent data) {
        if (1989 == requestCode && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                // Only the path part of the returned Uri is used; any scheme or authority it
                // carries is dropped.
                String path = uri.getPath();
                return new File(path);
            }
        }
        return null;
    }

    public static File getCameraResult(int requestCode, int resultCode, Intent data) {
        // The intent data is ignored because the camera wrote to the file chosen in openCamera. A
        // cancelled capture returns null, but pendingCameraFile keeps its value.
        if (1990 == requestCode && resultCode == Activity.RESULT_OK) {
            return pendingCameraFile;
        }
        return null;
    }

    public static File saveBitmapToFile(Bitmap bitmap) throws Exception {
        // A null bitmap, or one with zero width or height, gives null without touching the disk.
        if (bitmap != null && bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
            File imageFile = null;
            FileOutputStream fileOutputStream = null;
            try {
                imageFile = createImageFile("png");
                fileOutputStream = new FileOutputStream(imageFile);
                // The quality value has no effect here because PNG is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            } catch (Exception e) {
                LogUtils.debug("exception", e);
            } finally {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            }
            // Opening the stream already creates the file, so a failed compress can leave an empty
            // file behind. A missing or zero-length file is reported as null instead of being
            // returned.
            if (imageFile != null && (!imageFile.exists() || imageFile.length() == 0)) {
                imageFile = null;
            }
            return imageFile;
        }
        return null;
    }

    private static File createImageFile(String extension) {
        // The file is only named here, by the current time in milliseconds, and not created. The
        // bitmap writer or the camera app creates it later.
        String imageFileName = System.currentTimeMillis() + "." + extension;
        File dir = VoyagerDirs.getTempDir();
        File imageFile = new File(dir, imageFileName);
        return imageFile;
    }

    public static File openCamera(Activity activity) {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        File imageFile = createImageFile("jpg");
        // The capture app writes the photo straight to this Uri, and the read-grant flag lets it
        // open that Uri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.getFileUri(imageFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, 1990);

        // Set after launching, so that getCameraResult can return this file once request 1990
        // comes back OK.
        pendingCameraFile = imageFile;
        return imageFile;
    }

    /**
     * In this variant the caller picks the file and the request code, and the outcome goes to the
     * callback through ActivityResultHelper. pendingCameraFile is left untouched, so
     * getCameraResult does not see this capture.
     */
    public static void openCameraWithCallback(Activity activity, File file, int requestCode, ActivityResultCallback callback) {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.getFileUri(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ActivityResultHelper.from(activity).startActivityForResult(intent, requestCode, callback);
    }

    public static byte[] readScaledBytes(File file) throws Exception {
        // Files larger than 300 * 1024 = 307200 bytes are decoded and re-encoded. A 400 KB photo
        // takes this branch, while a 200 KB one is returned byte for byte by the else branch.
        if (file.length() > 300 * 1024) {
            Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bmp == null) {
                // If BitmapFactory cannot decode the file, the whole read fails instead of
                // returning the unscaled bytes.
                throw new RuntimeException();
            }
            // Scales to exactly 512x512 without keeping the aspect ratio, so a 4000x3000 photo is
            // stretched into a square before JPEG encoding at quality 100.
            bmp = Bitmap.createScaledBitmap(bmp, 512, 512, true);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            return bos.toByteArray();
        } else {
            return IOUtils.readBytes(file);
        }
    }

    // 生成照相文件名
    public static String generateCameraFilePath() {
        // Returns an absolute path under DCIM/Camera named after the current millisecond. It
        // returns null, after showing a toast, when external storage is not mounted or when
        // building the path throws. Only the directory is created, not the file.
        String generateFilePath = null;
        String states = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(states)) {
            try {
                File pictureFileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + File.separator + "Camera");
                if (!pictureFileDir.exists()) {
                    pictureFileDir.mkdirs();
                }
                File pictureFile = new File(pictureFileDir, System.currentTimeMillis() + ".jpg");
                generateFilePath = pictureFile.getAbsolutePath();
            } catch (Exception e) {
                LogUtils.error("PhotoHelper", "generateCameraFilePath()", e);
                ToastUtils.showToast("没有存储权限");
            }
        } else {
            ToastUtils.showToast("未检测到存储卡");
        }
        return generateFilePath;
    }

    public static void addJpegToGallery(File f) {
        addToMediaStore(f, MimeType.JPEG.mimeTypeName);
    }

    public static void addToMediaStore(File f, String mimeType) {
        // A missing file, or a missing WRITE_EXTERNAL_STORAGE permission, ends the call silently
        // with nothing inserted.
        if (f == null || !f.exists()) {
            return;
        }

        if (!PermissionUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }

        ContentValues values = new ContentValues(2);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        // The DATA column carries the absolute path, so the new row points at the existing file.
        // The Uri returned by insert is then sent with a scan broadcast.
        values.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
        Uri uri = CallalinConfig.getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        CallalinConfig.getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    public static void scanMediaFile(final File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Wrapped in a Runnable so that the same scan broadcast for the file's Uri can run inline
        // or be posted.
        Runnable runnable = () -> {
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);

            scanIntent.setData(contentUri);
            CallalinConfig.getContext().sendBroadcast(scanIntent);
        };

        // Send the broadcast from the main thread
        if (cn.callalin.android.core.utils.ToastUtils.isMainThread()) {
            runnable.run();
        } else {
            // Off the main thread the broadcast is posted through the core ToastUtils helper and
            // sent later, so this method returns before the broadcast goes out.
            cn.callalin.android.core.utils.ToastUtils.post(() -> runnable.run());
        }
    }
}
