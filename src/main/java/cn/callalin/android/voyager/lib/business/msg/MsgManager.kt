package cn.callalin.android.voyager.lib.business.msg

/**
 * State of the message page kept for the app session: the notification-settings tip of
 * MessageContainerFragment shows once until AppBootstrap (MainActivity.onDestroy) sets the flag back.
 */
object MsgManager {

    @JvmField
    var showNotifySetting = true
}
