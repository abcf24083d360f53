package cn.callalin.android.voyager.lib.framework.webview.entity

/**
 * An image the page asks the app to load: url is the network address, uri the local file it was
 * saved to, sent back to the page.
 */
class LoadImageEntity {
    var url: String? = null
    var uri: String? = null
}
