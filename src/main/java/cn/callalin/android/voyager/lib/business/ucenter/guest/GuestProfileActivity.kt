/*
 * Full-screen host activity that takes the user id and token from its launch intent. It places a
 * ProfileFragment for them in the container, and it closes with a toast if that setup throws.
 */
package cn.callalin.android.voyager.lib.business.ucenter.guest

import android.os.Bundle
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.BaseActivity
import cn.callalin.android.voyager.lib.util.StatusBarHelper
import cn.callalin.android.voyager.lib.util.ToastUtils

class GuestProfileActivity : BaseActivity() {

    private lateinit var fragment: ProfileFragment

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        StatusBarHelper.setFullscreenFlags(window)

        setContentView(R.layout.vyg__fragment_container_activity)

        try {
            // Missing extras become empty strings rather than null.
            val userId = intent.getStringExtra("key.profileUserId") ?: ""
            val wxToken = intent.getStringExtra("key.profileWxToken") ?: ""
            fragment = ProfileFragment.newInstance(userId, wxToken)
            supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
        } catch (e: Exception) {
            ToastUtils.showToast(e.message)
            onBackPressed()
        }
    }

    override fun isFitsSystemWindow(): Boolean {
        return false
    }

    override public fun getStatName(): String {
        return "个人主页访客态"
    }
}
