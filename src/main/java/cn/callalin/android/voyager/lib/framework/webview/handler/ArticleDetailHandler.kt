/*
 * Answers the page by sending the config message, then the article HTML if the activity's
 * ArticleDetailViewModel already holds a loaded detail.
 */
package cn.callalin.android.voyager.lib.framework.webview.handler

import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.FragmentActivity
import cn.callalin.android.voyager.lib.base.BaseActivity
import cn.callalin.android.voyager.lib.business.article.ArticleDetailViewModel
import cn.callalin.android.voyager.lib.business.article.message.MessageFactory
import cn.callalin.android.voyager.lib.framework.webview.MessageEntity
import cn.callalin.android.voyager.lib.framework.webview.MessageInvoker
import cn.callalin.android.voyager.lib.framework.webview.VygWebView

class ArticleDetailHandler : MessageInvoker.MessageHandler {

    override fun handle(entity: MessageEntity, content: Any?, activity: BaseActivity, webView: VygWebView) {
        val msg = MessageFactory.buildConfigMessage()
        webView.sendWebviewEvent(msg)
        // The cast throws for an activity that is not a FragmentActivity, and MessageInvoker
        // catches it. ViewModelProviders returns the activity's existing view model instance.
        val viewModel = ViewModelProviders.of(activity as FragmentActivity).get(ArticleDetailViewModel::class.java)
        val htmlContent = viewModel.detail.value?.htmlContent
        // With no loaded detail, only the config message is sent.
        if (htmlContent != null) {
            val factory = MessageFactory
            webView.sendWebviewEvent(factory.buildArticleContentMessage(htmlContent))
        }
    }
}
