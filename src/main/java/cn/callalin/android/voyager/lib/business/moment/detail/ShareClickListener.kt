/*
 * Click handler that passes the moment captured at construction to ShareHelper.shareMoment
 * whenever the view is clicked.
 */
package cn.callalin.android.voyager.lib.business.moment.detail

import android.view.View

import cn.callalin.android.voyager.lib.business.moment.model.Moment
import cn.callalin.android.voyager.lib.framework.share.ShareHelper

internal class ShareClickListener(private val moment: Moment) : View.OnClickListener {
    override fun onClick(v: View?) {
        ShareHelper.shareMoment(moment)
    }
}
