package cn.callalin.android.voyager.lib.framework.webview.entity

/**
 * The settings the article page gets on load: the height of the screen in dp.
 */
class H5ConfigEntity {
    var viewHeight: Int = 0
}
