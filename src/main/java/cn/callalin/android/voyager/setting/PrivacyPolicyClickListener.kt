/*
 * Click handler that hands the fixed privacy policy address to RouterFacade.openUrl, which opens
 * the page.
 */
package cn.callalin.android.voyager.setting

import android.view.View
import cn.callalin.android.core.route.RouterFacade

object PrivacyPolicyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        val url="https://app.example/agreements/privateAgreement.html#/"
        RouterFacade.openUrl(url)
    }

}
