/*
 * Builds a popup that shows one route's title and distance and offers two taps. One tap opens the
 * route detail. The other opens navigation guidance, unless the route is hand-drawn, in which case
 * a toast is shown and the popup stays open. All setup happens in init from the route passed in.
 */
package cn.callalin.android.voyager.lib.business.home.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.popup.SafePopupWindow
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.framework.route.setFormattedText
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.ToastUtils

class RouteInfoPopup(context: Context, route: VygRoute) : SafePopupWindow(context) {

    init {
        val mDefaultView = View.inflate(context, R.layout.vyg__route_info_popup, null)

        // Width leaves 56 dp on each side: on a 1080 px screen where dpToPx(56f) returns 168, the
        // popup is 1080 - 336 = 744 px wide.
        setWidth(context.resources.displayMetrics.widthPixels - DisplayUtils.dpToPx(56f) * 2)
        setHeight(DisplayUtils.dpToPx(60f))
        contentView = mDefaultView
        isOutsideTouchable = true
        isFocusable = true
        // A transparent drawable shows nothing itself but gives the window the background
        // PopupWindow needs to close on outside touches.
        setBackgroundDrawable(ColorDrawable(0))

        val routeTitleTv: TextView = mDefaultView.findViewById(R.id.routeTitleTv)
        routeTitleTv.text = route.title
        val routeDistanceTv: TextView = mDefaultView.findViewById(R.id.routeDistanceTv)
        // Dividing by 1000.0 gives a value for the km pattern: a distance of 12345 is passed as
        // 12.345.
        routeDistanceTv.setFormattedText(route.distance / 1000.0, "%.2fkm")

        mDefaultView.findViewById<LinearLayout>(R.id.routeInfoLl).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
                Navigator.openRouteDetail(route.rid, route.localId)
            }
        })
        mDefaultView.findViewById<LinearLayout>(R.id.routeNavLl).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // 手绘路线（type 3）不支持导航
                if (route.type == VygRoute.TYPE_HAND) {
                    ToastUtils.showToast("手绘的路线暂不支持导航")
                } else {
                    // Dismissed before opening the guide, as in the detail tap above.
                    dismiss()
                    Navigator.openNavGuide(route)
                }
            }
        })
    }
}
