package cn.callalin.android.core.webview.protocol;

/** The version of the JS bridge protocol that pages are told. */
public class ProtocolConstants {
    public static final String VERSION = "4.3";
}
