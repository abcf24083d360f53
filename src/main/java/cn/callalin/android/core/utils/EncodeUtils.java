package cn.callalin.android.core.utils;

public class EncodeUtils {

    public static String encode(String text, String charset) {
        return UrlUtils.encode(text, charset);
    }
}
