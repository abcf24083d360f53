/*
 * Turns JSON text posted by the web page into a MessageEntity and hands it to the matching
 * handler. onMessage skips empty text and runs parsing through CallalinConfig.executeTask. parse
 * looks up the handler with the subclass's findHandler, fills the entity, converts its content to
 * the handler's pageClass, then queues the MessageInvoker call and the ParseCallback with
 * ToastUtils.post. The activity's isDestroyed flag is checked before posting and again when the
 * posted work runs.
 */
package cn.callalin.android.voyager.lib.framework.webview

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.core.utils.ToastUtils
import cn.callalin.android.voyager.lib.base.BaseActivity
import com.alibaba.fastjson.JSON
import org.json.JSONException

/**
 * Subclasses supply only findHandler, which maps a message type to its WebPageConfig.
 */
abstract class MessageParser(private val activity: BaseActivity,
                             private val webView: VygWebView,
                             private val callback: ParseCallback?) : VygWebView.MessageCallback {

    private val tag = "MessageParser"

    override fun onMessage(message: String) {
        if (!StringUtils.isEmpty(message)) {
            if (CallalinConfig.isDebuggable()) {
                LogUtils.error(tag, message)
            }
            dispatch(message)
        }
    }

    private fun dispatch(message: String) {
        CallalinConfig.executeTask {
            // Any exception thrown while parsing, including one from malformed JSON, is logged
            // here so it does not escape the task.
            try {
                parse(message)
            } catch (ex: Throwable) {
                LogUtils.error(tag, ex.localizedMessage)
            }
        }
    }

    @Throws(JSONException::class)
    private fun parse(message: String) {
        val jsonObject = JSON.parseObject(message)
        val type = jsonObject.getString("type")
        if (!StringUtils.isEmpty(type)) {
            // If "version" is absent, fastjson gives null, which keeps onUnhandled from running
            // below. The fallback to 1 applies only when the value fails integer conversion.
            val version: Int? = try {
                jsonObject.getInteger("version")
            } catch (ex: Throwable) {
                1
            }

            val handler = findHandler(type)
            if (handler == null) {
                ToastUtils.post(Runnable {
                    // Only messages that declare a version above 1, such as 2, reach onUnhandled.
                    // Version 1 or no version is dropped without notice.
                    if (!activity.isDestroyed && version != null && version > 1) {
                        onUnhandled()
                    }
                })
            } else {
                val entity = MessageEntity()
                entity.type = type

                try {
                    entity.id = jsonObject.getString("id")
                } catch (ex: Throwable) {
                    // optional field
                }
                entity.version = version

                try {
                    entity.extraData = jsonObject.getString("extraData")
                } catch (ex: Throwable) {
                    // optional field
                }

                val content = try {
                    jsonObject.getString("content")
                } catch (ex: Throwable) {
                    null
                }

                // Content typed as String stays raw. Otherwise it is parsed into pageClass, so "3"
                // becomes an Integer for a handler that expects numbers. If that parsing fails,
                // content is not assigned and the handler still runs.
                if (!StringUtils.isEmpty(content) && handler.pageClass != null) {
                    if (String::class.java.isAssignableFrom(handler.pageClass)) {
                        entity.content = content
                    } else {
                        try {
                            entity.content = JSON.parseObject(content, handler.pageClass)
                        } catch (ex: Throwable) {
                            LogUtils.error(tag, ex.localizedMessage)
                        }
                    }
                } else {
                    entity.content = null
                }

                if (!activity.isDestroyed) {
                    ToastUtils.post(Runnable {
                        if (!activity.isDestroyed) {
                            MessageInvoker(handler, entity, activity, webView).invoke()
                            callback?.onParsed(entity)
                        }
                    })
                }
            }
        }
    }

    protected abstract fun findHandler(type: String): WebPageConfig?

    private fun onUnhandled() {
        // do nothing now
    }

    interface ParseCallback {
        fun onParsed(entity: MessageEntity)
    }
}
