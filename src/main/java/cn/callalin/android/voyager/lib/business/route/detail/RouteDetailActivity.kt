/*
 * Hosts a full-screen RouteDetailFragment. onCreate reads the route id, local id, route source and
 * two guide flags, preferring saved state over intent extras, and builds the fragment from them.
 * onSaveInstanceState copies the same keys back from the fragment's arguments, so a recreated
 * activity rebuilds the fragment with equal values. Back presses go to the fragment's clearItems
 * first.
 */
package cn.callalin.android.voyager.lib.business.route.detail

import android.os.Bundle

import cn.callalin.android.core.utils.ActivityUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.BaseActivity
import cn.callalin.android.voyager.lib.business.route.detail.fragment.RouteDetailFragment
import cn.callalin.android.voyager.lib.util.StatusBarHelper
import cn.callalin.android.voyager.lib.util.ToastUtils

class RouteDetailActivity : BaseActivity() {
    private var fragment: RouteDetailFragment? = null

    protected override fun onCreate(savedInstanceState: Bundle?) {
        StatusBarHelper.setFullscreenFlags(getWindow())
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vyg__fragment_container_activity)
        // Any exception while reading the values or adding the fragment, such as absent extras,
        // shows its message and closes the page.
        try {
            // Saved state wins, so after recreation the values come from onSaveInstanceState
            // rather than the original intent.
            val bundle = if (savedInstanceState == null) getIntent().getExtras() else savedInstanceState
            val routeId = bundle.getLong("key.routeID", 0)
            val routeLocalId = bundle.getLong("key.routeLocalId", 0)
            // A missing route source becomes an empty string before it reaches newInstance.
            val routeFrom = if (bundle.getString("key.routeFrom") === null) "" else bundle.getString("key.routeFrom") as String
            val showMatchGuide = bundle.getBoolean("key.showMatchGuide", false)
            val showShareGuide = bundle.getBoolean("key.showShareGuide", false)
            fragment = RouteDetailFragment.newInstance(routeId, routeLocalId, routeFrom, showMatchGuide, showShareGuide)
            // replace swaps whatever the container holds for this new fragment.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment!!).commit()
        } catch (e: Exception) {
            ToastUtils.showToast(e.message)
            finish()
        }
    }

    override fun onSaveInstanceState(bundle: Bundle?) {
        // Without a fragment or arguments, each value falls back to 0, "" or false, the same
        // defaults onCreate reads with.
        bundle?.apply { putLong("key.routeID", (fragment?.getArguments()?.getLong("key.routeID")) ?: 0L) }
        bundle?.apply { putLong("key.routeLocalId", (fragment?.getArguments()?.getLong("key.routeLocalId")) ?: 0L) }
        bundle?.apply { putString("key.routeFrom", (fragment?.getArguments()?.getString("key.routeFrom")) ?: "") }
        bundle?.apply { putBoolean("key.showMatchGuide", (fragment?.getArguments()?.getBoolean("key.showMatchGuide")) ?: false) }
        bundle?.apply { putBoolean("key.showShareGuide", (fragment?.getArguments()?.getBoolean("key.showShareGuide")) ?: false) }
        super.onSaveInstanceState(bundle)
    }

    override fun isStatusBarTintEnabled(): Boolean {
        return false
    }

    protected override fun isFitsSystemWindow(): Boolean {
        return false
    }

    public override fun onBackPressed() {
        // If clearItems returns true, the fragment has handled the press and the activity stays
        // open; otherwise it is finished through ActivityUtils.
        if (fragment != null && fragment!!.clearItems()) {
            return
        }
        ActivityUtils.finishActivity(this)
    }

    override fun getStatName(): String {
        return "路线详情页"
    }
}
