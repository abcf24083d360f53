/*
 * Full-screen activity that reads a VygRoute from the "key.route" intent extra and shows it in a
 * RouteGuideFragment placed in the container layout. Back presses go to that fragment first. If
 * setup throws, the exception message is shown as a toast and the activity finishes.
 */
package cn.callalin.android.voyager.lib.business.nav.guide

import android.os.Bundle
import cn.callalin.android.core.utils.ActivityUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.BaseActivity
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.util.StatusBarHelper
import cn.callalin.android.voyager.lib.util.ToastUtils

class NavGuideActivity : BaseActivity() {

    private lateinit var fragment: RouteGuideFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarHelper.setFullscreenFlags(window)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vyg__fragment_container_activity)

        try {
            // A missing extra, or one of another type, becomes null and is passed to newInstance
            // as null.
            val route = intent.getSerializableExtra("key.route") as? VygRoute
            fragment = RouteGuideFragment.newInstance(route)
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit()
        } catch (e: Exception) {
            ToastUtils.showToast(e.message)
            finish()
        }
    }

    override fun isFitsSystemWindow(): Boolean {
        return false
    }

    override fun onBackPressed() {
        // The activity is finished through ActivityUtils only when the fragment does not handle
        // the back press itself.
        if (!fragment.handleBackPressed()) {
            ActivityUtils.finishActivity(this)
        }
    }

    override fun getStatName(): String {
        return "路线导航页"
    }
}
