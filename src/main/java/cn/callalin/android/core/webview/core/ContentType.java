package cn.callalin.android.core.webview.core;

/** The kinds of file a page's file input asks for, by MIME type. */
enum ContentType {
    IMAGE("image/*"),
    VIDEO("video/*"),
    AUDIO("audio/*");

    final String type;

    ContentType(String type) {
        this.type = type;
    }
}
