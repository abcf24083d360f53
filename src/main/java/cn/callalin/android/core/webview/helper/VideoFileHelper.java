package cn.callalin.android.core.webview.helper;

import android.content.Context;
import android.net.Uri;

import cn.callalin.android.core.permission.exception.PermissionException;

/** The file path of a video that a picker returned. */
public class VideoFileHelper {

    public static String getPath(Context context, Uri uri) throws PermissionException {
        return UriPathHelper.getPathFromUri(context, uri);
    }
}
