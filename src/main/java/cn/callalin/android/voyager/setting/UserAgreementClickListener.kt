/*
 * Click handler that hands the fixed user agreement address to RouterFacade.openUrl, which opens
 * the page.
 */
package cn.callalin.android.voyager.setting

import android.view.View
import cn.callalin.android.core.route.RouterFacade

object UserAgreementClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        val url = "https://app.example/agreements/userAgreement.html#/"
        RouterFacade.openUrl(url)
    }

}
