package cn.callalin.android.core.utils;

import android.net.Uri;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class UrlUtils {

    public static String getHost(String url) {
        return url == null ? null : Uri.parse(url).getHost();
    }

    /** URL-encodes text; on a bad charset the text comes back unchanged. */
    public static String encode(String text, String charset) {
        try {
            return text == null ? null : URLEncoder.encode(text, charset);
        } catch (Exception e) {
            return text;
        }
    }

    public static String decode(String text, String charset) {
        try {
            return text == null ? null : URLDecoder.decode(text, charset);
        } catch (Exception e) {
            return text;
        }
    }
}
