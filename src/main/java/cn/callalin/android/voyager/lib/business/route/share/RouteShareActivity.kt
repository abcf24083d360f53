/*
 * Hosts the route-sharing screen: it goes fullscreen, sets a dark status bar and places a
 * RouteShareFragment in its container, passing its own intent extras as the fragment's arguments.
 * It also acts as the RouteShareDataRepository for that fragment and its pages: the fragment
 * stores the loaded route, track and GPS points here, and the getters read them back.
 */
package cn.callalin.android.voyager.lib.business.route.share

import android.graphics.Color
import android.os.Bundle
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.BaseActivity
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel
import cn.callalin.android.voyager.lib.framework.model.VygLatLng
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.util.StatusBarHelper
import cn.callalin.android.voyager.lib.util.ToastUtils

class RouteShareActivity: BaseActivity(), RouteShareDataRepository {

    /**
     * These lateinit fields stay unset until the fragment's load succeeds; calling a getter before
     * its matching apply call throws UninitializedPropertyAccessException.
     */
    private lateinit var route: VygRoute
    private lateinit var gpsList: List<VygLatLng>
    private lateinit var trackModel: TrackModel

    override fun applyRoute(route: VygRoute) {
        this.route = route
    }

    override fun getRoute(): VygRoute {
        return route
    }

    override fun applyLatLngs(gpsList: List<VygLatLng>) {
        this.gpsList = gpsList
    }

    override fun getLatLngs(): List<VygLatLng> {
        return gpsList
    }

    override fun applyTrack(trackModel: TrackModel) {
        this.trackModel = trackModel
    }

    override fun getTrack(): TrackModel {
        return trackModel
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.setFullscreenFlags(window)
        setContentView(R.layout.vyg__base_fragment_container)
        StatusBarHelper.applyStatusBar(this, Color.parseColor("#212830"), false)
        showRouteFragment()
    }

    private fun showRouteFragment() {
        try {
            val fragment: RouteShareFragment = RouteShareFragment()
            // The extras carry the route IDs that the fragment checks. commitAllowingStateLoss
            // does not throw if state was already saved, and any other failure shows its message
            // and closes the screen.
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss()
        } catch (e: Exception) {
            ToastUtils.showToast(e.message)
            finish()
        }
    }

    override fun getStatName(): String {
        return "路线分享页"
    }
}
