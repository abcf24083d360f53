/*
 * Maps each event name sent from the article web page to a WebPageConfig that holds the name, the
 * payload class and the handler class. The table is filled once in the object's initializer and
 * afterwards only read, through findHandler. A name that is not registered yields null, so callers
 * must handle that case.
 */
package cn.callalin.android.voyager.lib.business.article.message

import cn.callalin.android.voyager.lib.framework.webview.WebPageConfig
import cn.callalin.android.voyager.lib.framework.webview.handler.ArticleDetailHandler
import cn.callalin.android.voyager.lib.framework.webview.handler.CatalogSelectHandler
import cn.callalin.android.voyager.lib.framework.webview.handler.CopyTextHandler
import cn.callalin.android.voyager.lib.framework.webview.handler.ImageListHandler
import cn.callalin.android.voyager.lib.framework.webview.handler.LoadImageHandler
import cn.callalin.android.voyager.lib.framework.webview.handler.NoopHandler
import cn.callalin.android.voyager.lib.framework.webview.handler.NumberEventHandler
import cn.callalin.android.voyager.lib.framework.webview.handler.VideoPlayHandler
import cn.callalin.android.voyager.lib.framework.webview.entity.CatalogSelectEntity
import cn.callalin.android.voyager.lib.framework.webview.entity.LoadImageEntity

object JsEventRegistry {
    /**
     * Each key matches the name passed as the config's first argument. A repeated key would
     * silently replace the earlier entry.
     */
    private val handlers: HashMap<String, WebPageConfig> = HashMap()

    init {
        // 消息类型，对应的实体类，以及需要处理该类型的handler
        handlers["htmlFinishLoad"] = WebPageConfig("htmlFinishLoad", null, ArticleDetailHandler::class.java)
        // A null payload class marks events that carry no content to parse.
        handlers["contentFinishLoad"] = WebPageConfig("contentFinishLoad", null, NoopHandler::class.java)
        handlers["MCProtocolPageJump"] = WebPageConfig("MCProtocolPageJump", String::class.java, CopyTextHandler::class.java)
        handlers["playVideo"] = WebPageConfig("playVideo", String::class.java, VideoPlayHandler::class.java)
        handlers["imgBrowse"] = WebPageConfig("imgBrowse", String::class.java, ImageListHandler::class.java)
        handlers["loadImg"] = WebPageConfig("loadImg", LoadImageEntity::class.java, LoadImageHandler::class.java)
        handlers["catalogSelect"] = WebPageConfig("catalogSelect", CatalogSelectEntity::class.java, CatalogSelectHandler::class.java)
        // Integer.TYPE is the primitive int class, because this event's payload is a bare number.
        handlers["changeOffset"] = WebPageConfig("changeOffset", Integer.TYPE, NumberEventHandler::class.java)
    }

    /**
     * Exact, case-sensitive lookup with no fallback handler.
     */
    fun findHandler(eventName: String): WebPageConfig? {
        return handlers[eventName]
    }
}
