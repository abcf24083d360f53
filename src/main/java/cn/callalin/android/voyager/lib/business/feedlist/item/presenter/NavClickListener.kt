/*
 * Click listener that passes the captured section's navProtocol string to RouterFacade.openUrl
 * when the view is tapped.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.presenter

import android.view.View

import cn.callalin.android.core.route.RouterFacade
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedSection

class NavClickListener(private val section: FeedSection) : View.OnClickListener {
    override fun onClick(v: View?) {
        RouterFacade.openUrl(section.navProtocol)
    }
}
