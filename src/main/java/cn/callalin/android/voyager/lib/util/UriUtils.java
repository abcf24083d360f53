package cn.callalin.android.voyager.lib.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.FileUtils;
import cn.callalin.android.core.utils.FileUtils2;

/**
 * Urls and uris: network or local, file uris and the paths behind content uris.
 */
public class UriUtils {

    public static boolean isNetworkUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /** A file path, or a file or content uri. */
    public static boolean isLocalUrl(String url) {
        return !TextUtils.isEmpty(url) && !isNetworkUrl(url);
    }

    public static boolean isLocalUri(String uri) {
        return isLocalUrl(uri);
    }

    public static Uri getFileUri(File file) {
        return FileUtils2.getFileUri(CallalinConfig.getContext(), file);
    }

    /** The path of a file uri, else null. */
    public static String getPathFromUri(Uri uri) {
        return ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? uri.getPath() : null;
    }

    /** The file path a content provider gives for the uri, else null. */
    public static String getFilePathFromFileProvider(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    /** Copies what the uri holds into the cache folder; the copy's path. */
    public static String copyUriToCache(Context context, Uri uri) throws IOException {
        String name = uri.getLastPathSegment() == null ? "file" : new File(uri.getLastPathSegment()).getName();
        File file = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            FileUtils.copyStream(in, out);
        }
        return file.getAbsolutePath();
    }
}
