package cn.callalin.android.core.webview.client;

import android.webkit.MimeTypeMap;

/** The MIME type of a file, by its extension. */
class MimeTypes {

    static String getMimeType(String fileName) {
        int dot = fileName.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase());
        return type != null ? type : "application/octet-stream";
    }
}
