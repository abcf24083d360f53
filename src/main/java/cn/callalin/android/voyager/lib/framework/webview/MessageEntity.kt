package cn.callalin.android.voyager.lib.framework.webview

import com.alibaba.fastjson.JSON

/**
 * One message between the article page and the app: its type, optional id, version and extra data,
 * and the content (a string, a number or an object the handler's page class describes).
 */
class MessageEntity {
    var type: String? = null
    var id: String? = null
    var version: Int? = null
    var extraData: String? = null
    var content: Any? = null

    fun toJSONString(): String = JSON.toJSONString(this)
}
