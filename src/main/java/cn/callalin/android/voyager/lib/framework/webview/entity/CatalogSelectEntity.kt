package cn.callalin.android.voyager.lib.framework.webview.entity

/**
 * The catalogue entry the page scrolled to, by its link.
 */
class CatalogSelectEntity {
    var link: String? = null
}
