/*
 * Serializable title, content and link for a subscribe message, plus listenerId.
 */
package cn.callalin.android.share.callalin_share_sdk.data

import java.io.Serializable

class WXSubscribeMessage(
    var title: String = "",
    var content: String = "",
    var url: String = ""
) :
    Serializable {
    var listenerId: Long = 0
}
