package cn.callalin.android.voyager.lib.framework.webview

/**
 * Binds a message type to the class its content is parsed into (null for none) and the
 * MessageInvoker.MessageHandler class that handles it.
 */
class WebPageConfig(val type: String, val pageClass: Class<*>?, val handlerClass: Class<*>?)
