/*
 * Builds the JSON strings sent to the article web page. Each is a MessageEntity with a type name
 * and a content payload, serialized by fastjson. Pixel values are converted to dp before sending.
 */
package cn.callalin.android.voyager.lib.business.article.message

import cn.callalin.android.voyager.lib.business.article.model.SubList
import cn.callalin.android.voyager.lib.framework.webview.MessageEntity
import cn.callalin.android.voyager.lib.framework.webview.entity.H5ConfigEntity
import cn.callalin.android.voyager.lib.util.DisplayUtils

import com.alibaba.fastjson.JSON

object MessageFactory {

    fun buildArticleContentMessage(data: String): String {
        val entity = MessageEntity().apply {
            type = "articleContent"
            content = data
        }
        return JSON.toJSONString(entity)
    }

    fun buildCommentCountMessage(count: Int): String {
        val entity = MessageEntity().apply {
            type = "updateCommentCount"
            // The count goes out as a raw number, with no conversion.
            content = count
        }
        return JSON.toJSONString(entity)
    }

    fun buildConfigMessage(): String {
        val entity = MessageEntity().apply {
            content = H5ConfigEntity().apply {
                // Screen height in dp, for example 1920px at density 3 gives 640.
                viewHeight = DisplayUtils.pxToDp(DisplayUtils.getScreenHeight().toFloat())
            }
            type = "setConfig"
        }
        return JSON.toJSONString(entity)
    }

    fun buildChangeOffsetMessage(offset: Int): String {
        val entity = MessageEntity().apply {
            type = "changeOffset"
            // The offset arrives in pixels and is sent in dp, for example 300px at density 2 gives
            // 150.
            content = DisplayUtils.pxToDp(offset.toFloat())
        }
        return JSON.toJSONString(entity)
    }

    fun buildCatalogSelectMessage(catalog: SubList): String {
        val entity = MessageEntity().apply {
            type = "catalogSelect"
            // fastjson serializes the whole SubList object as the content.
            content = catalog
        }
        return JSON.toJSONString(entity)
    }
}
