package cn.callalin.android.core.webview.helper;

import android.content.Context;
import android.net.Uri;

/** The file path of a video that a picker returned. */
public class VideoFileHelper {

    public static String getPath(Context context, Uri uri) {
        return UriPathHelper.getPathFromUri(context, uri);
    }
}
