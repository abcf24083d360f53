package cn.callalin.android.core.webview.tracker;

/** What happened to a URL in a web view. */
public enum Event {
    PAGE_START,
    PAGE_FINISHED
}
