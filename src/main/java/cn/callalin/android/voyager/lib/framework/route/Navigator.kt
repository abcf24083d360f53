/*
 * Opens the app's screens from anywhere without the caller supplying a context. Every open method
 * except openUrl builds an explicit Intent for one activity, attaches its arguments as
 * string-keyed extras and hands it to startIntent. startIntent uses the current activity or falls
 * back to the application context. openUrl goes through HTML5Activity.start instead, and
 * openNavGuide may refuse before any intent is built.
 */
package cn.callalin.android.voyager.lib.framework.route

import android.app.Activity
import android.content.Context
import android.content.Intent

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.webview.HTML5Activity
import cn.callalin.android.core.webview.HtmlExtra
import cn.callalin.android.voyager.lib.business.challenge.detail.ChallengeDetailActivity
import cn.callalin.android.voyager.lib.business.nav.guide.NavGuideActivity
import cn.callalin.android.voyager.lib.business.point.PointDetailActivity
import cn.callalin.android.voyager.lib.business.route.detail.RouteDetailActivity
import cn.callalin.android.voyager.lib.business.ucenter.guest.GuestProfileActivity
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.util.ToastUtils

object Navigator {

    @JvmStatic
    fun openPointDetail(pointId: Long, pointLocalId: Long, from: String = "") {
        val intent = Intent(CallalinConfig.getContext(), PointDetailActivity::class.java)
        intent.putExtra("key.pointId", pointId)
        intent.putExtra("key.pointLocalId", pointLocalId)
        intent.putExtra("key.pointFrom", from)
        startIntent(intent)
    }

    @JvmStatic
    fun openRouteDetail(routeId: Long, routeLocalId: Long, from: String = "", showMatchGuide: Boolean = false, showShareGuide: Boolean = false) {
        val intent = Intent(CallalinConfig.getContext(), RouteDetailActivity::class.java)
        // Key spellings must match exactly what the receiving screen looks up, including the
        // capital ID in key.routeID.
        intent.putExtra("key.routeID", routeId)
        intent.putExtra("key.routeLocalId", routeLocalId)
        intent.putExtra("key.routeFrom", from)
        intent.putExtra("key.showMatchGuide", showMatchGuide)
        intent.putExtra("key.showShareGuide", showShareGuide)
        startIntent(intent)
    }

    @JvmStatic
    fun openNavGuide(route: VygRoute) {
        // Hand-drawn routes are refused with a toast, and no screen opens.
        if (route.type == VygRoute.TYPE_HAND) {
            ToastUtils.showToast("手绘的路线暂不支持导航")
            return
        }

        val intent = Intent(CallalinConfig.getContext(), NavGuideActivity::class.java)
        intent.putExtra("key.route", route)
        startIntent(intent)
    }

    @JvmStatic
    fun openChallengeDetail(challengeId: Long) {
        val intent = Intent(CallalinConfig.getContext(), ChallengeDetailActivity::class.java)
        intent.putExtra("key.challengeId", challengeId)
        startIntent(intent)
    }

    @JvmStatic
    fun openGuestProfile(profileUserId: String?, profileWxToken: String?) {
        val intent = Intent(CallalinConfig.getContext(), GuestProfileActivity::class.java)
        intent.putExtra("key.profileUserId", profileUserId)
        intent.putExtra("key.profileWxToken", profileWxToken)
        startIntent(intent)
    }

    @JvmStatic
    fun openUrl(url: String) {
        val extra = HtmlExtra.Builder().url(url).build()
        HTML5Activity.start(CallalinConfig.getCurrentActivity(), extra)
    }

    @JvmStatic
    fun startIntent(intent: Intent) {
        // The current activity is preferred so the new screen joins its task; without one, the
        // application context is used.
        var context: Context? = CallalinConfig.getCurrentActivity()
        if (context == null) {
            context = CallalinConfig.getContext()
        }
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK. If
        // both lookups return null, nothing is started.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context?.startActivity(intent)
    }
}
