package cn.callalin.android.core.utils;

public class EncodingUtils {

    public static String decode(String text, String charset) {
        return UrlUtils.decode(text, charset);
    }
}
