package cn.callalin.android.core.webview;

/** Whether the app's common parameters are added to a page's URL: only for own URLs (WHITE_LIST), or never. */
public enum ParamsMode {
    WHITE_LIST,
    NONE
}
