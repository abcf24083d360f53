/*
 * Drives the article header, a web view that renders the article from a bundled HTML page and
 * exchanges messages with it. The first bind attaches a MessageParser that looks up handlers in
 * JsEventRegistry, then loads the page. Later binds instead push the current comment count to the
 * page and pass a "contentFinishLoad" message to the listener. The webViewLoaded flag belongs to
 * each presenter instance, so the page loads once per instance. The other two methods send scroll
 * offset and catalog selection messages to the page that is already loaded.
 */
package cn.callalin.android.voyager.lib.business.article.content

import cn.callalin.android.core.utils.ActivityUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.BaseActivity
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.article.message.JsEventRegistry
import cn.callalin.android.voyager.lib.business.article.message.MessageFactory
import cn.callalin.android.voyager.lib.business.article.model.SubList
import cn.callalin.android.voyager.lib.business.article.viewmodel.ArticleHeaderViewModel
import cn.callalin.android.voyager.lib.framework.webview.MessageEntity
import cn.callalin.android.voyager.lib.framework.webview.MessageParser
import cn.callalin.android.voyager.lib.framework.webview.VygWebView

internal class ArticleHeaderPresenter (
    ui: ArticleHeaderHolder,
    private val listener: MessageParser.ParseCallback
) : BaseItemPresenter<ArticleHeaderHolder, ArticleHeaderViewModel>(ui) {

    /**
     * This flag is set right after loadUrl, and it is what separates the first bind from every
     * later one.
     */
    private var webViewLoaded = false

    override fun bind(viewModel: ArticleHeaderViewModel, position: Int) {
        super.bind(viewModel, position)
        if (!webViewLoaded) {
            // The cast requires the item view to be hosted in a BaseActivity.
            ui.itemView.findViewById<VygWebView>(R.id.webView).run {
                setCallback(
                    object : MessageParser(
                        ActivityUtils.getActivity(ui.itemView) as BaseActivity,
                        ui.itemView.findViewById<VygWebView>(R.id.webView),
                        listener
                    ) {
                        // Messages coming from the page are routed by their type string to the
                        // handler found in JsEventRegistry.
                        override fun findHandler(type: String) = JsEventRegistry.findHandler(type)
                    }
                )
                loadUrl("file:///android_asset/article/article.html")
                webViewLoaded = true
            }
        } else {
            // reads the view model kept by the base presenter
            ui.itemView.findViewById<VygWebView>(R.id.webView).sendWebviewEvent(MessageFactory.buildCommentCountMessage(model.articleDetailModel.commentCnt))
            // Only the type is set on this locally built message before it is handed to the
            // listener.
            val message = MessageEntity()
            message.type = "contentFinishLoad"
            listener.onParsed(message)
        }
    }

    /**
     * This overload is separate from the base bind; it only forwards position to the page as a
     * change-offset message.
     */
    fun bind(position: Int) {
        ui.itemView.findViewById<VygWebView>(R.id.webView).sendWebviewEvent(MessageFactory.buildChangeOffsetMessage(position))
    }

    fun setCatalog(catalog: SubList) {
        ui.itemView.findViewById<VygWebView>(R.id.webView).sendWebviewEvent(MessageFactory.buildCatalogSelectMessage(catalog))
    }
}
