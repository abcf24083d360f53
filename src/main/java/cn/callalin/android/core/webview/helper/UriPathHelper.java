package cn.callalin.android.core.webview.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import cn.callalin.android.core.permission.exception.PermissionException;

/** The file path behind a content or file URI that a picker returned, or null; a refused read is a PermissionException. */
public class UriPathHelper {

    public static String getPathFromUri(Context context, Uri uri) throws PermissionException {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (SecurityException e) {
            throw new PermissionException(e);
        } catch (Exception ignored) {
            // A provider without a data column gives no path.
        }
        return null;
    }
}
