/*
 * Builds the location card shown over the map and wires up its buttons. createView inflates the
 * layout, and bindCard picks one of three bindings from the title. An empty title shows a loading
 * card and looks up the place in the background, then binds the card again with the result. The
 * unresolved-place title shows only coordinates. Any other title also shows the address, altitude
 * and distance. The like, remark, share and navigation actions all work on the bound VygLoc, and
 * the like and remark changes also call gestureHandler.showLocation().
 */
package cn.callalin.android.voyager.lib.business.map.overlay.card

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.callalin.android.core.result.ActivityResultCallback
import cn.callalin.android.core.result.ActivityResultHelper
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.ActivityUtils
import cn.callalin.android.core.utils.MainThreadUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity
import cn.callalin.android.voyager.lib.business.loc.LocationRepository
import cn.callalin.android.voyager.lib.business.loc.RemarkFragment
import cn.callalin.android.voyager.lib.business.map.controller.AMapController
import cn.callalin.android.voyager.lib.business.routesearch.launch
import cn.callalin.android.voyager.lib.business.search.PoiSearchHelper
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress
import cn.callalin.android.voyager.lib.framework.db.dao.VygLocDao
import cn.callalin.android.voyager.lib.framework.location.LocationService
import cn.callalin.android.voyager.lib.framework.model.VygLoc
import cn.callalin.android.voyager.lib.framework.model.VygLocation
import cn.callalin.android.voyager.lib.framework.share.ShareHelper
import cn.callalin.android.voyager.lib.framework.task.TaskIds
import cn.callalin.android.voyager.lib.framework.task.TaskManager
import cn.callalin.android.voyager.lib.framework.task.upload.LocUploadTask
import cn.callalin.android.voyager.lib.util.FormatUtils
import cn.callalin.android.voyager.lib.util.ToastUtils

import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng

class LocCardOverlay(mapController: AMapController,
                     parentView: FrameLayout)
    : CardOverlay<VygLoc>(mapController, parentView) {

    override fun createView(loc: VygLoc): View {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.vyg__map_card_loc_view, null)
        bindCard(view, loc)
        return view
    }

    /**
     * This can run twice on the same view: once from createView and again after a pending lookup.
     * Each run sets every click listener again, so the actions end up tied to whichever VygLoc was
     * bound last.
     */
    private fun bindCard(view: View, loc: VygLoc) {
        if (StringUtils.isEmpty(loc.title)) {
            // No title yet: the place is resolved in the background
            bindPendingCard(view, loc)
        } else if ("未知位置" == loc.title) {
            // Place could not be resolved: only coordinates are shown
            bindKnownCard(view, loc)
        } else {
            bindFullCard(view, loc)
        }

        // Closing only records the flag and clears the overlay manager. The card view stays in the
        // parent frame.
        view.findViewById<ImageView>(R.id.closeIv).setOnClickListener {
            setVisible(false)
            mapController.overlayManager?.clear()
        }
        view.findViewById<LinearLayout>(R.id.shareLayout).setOnClickListener(ShareClickListener(loc))
        view.findViewById<LinearLayout>(R.id.navLayout).setOnClickListener(NavClickListener(loc, view))
        view.findViewById<TextView>(R.id.remarkTv).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("key.defaultDesc", loc.remark)
            val intent = FragmentContainerActivity.createIntent(context,
                    FragmentContainerActivity.PageParam()
                            .fragmentClass(RemarkFragment::class.java.name)
                            .extras(bundle))
            // Request code 1000 is checked again in the callback, so results for other requests
            // are ignored. A missing returned remark becomes an empty string, which clears the
            // remark.
            ActivityResultHelper.from(ActivityUtils.getActivity(it))
                    .startActivityForResult(intent, 1000, ActivityResultCallback { requestCode, resultCode, data ->
                        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
                            val returnRemark = data?.getStringExtra("key.returnRemark") ?: ""
                            loc.remark = returnRemark
                            loc.localHighVersion = true
                            // A remark on a location with no positive id is kept only on this
                            // object. It is not saved or queued for upload.
                            if (loc.id > 0) {
                                VygLocDao.save(loc)
                                TaskManager.getInstance().addTask(LocUploadTask(TaskIds.locationLocalId(loc.locId), loc))
                                mapController.gestureHandler.showLocation()
                            }
                            view.findViewById<TextView>(R.id.remarkTv).text = loc.remark
                        }
                    })
        }
    }

    /**
     * Shows coordinates right away while the place is looked up, so the card is never blank.
     */
    private fun bindPendingCard(view: View, loc: VygLoc) {
        view.findViewById<TextView>(R.id.titleTv).text = "加载中..."
        StringBuilder().also {
            appendCoordinates(it, loc)
        }.let {
            view.findViewById<TextView>(R.id.descTv).text = it
        }
        view.findViewById<TextView>(R.id.addressTv).text = ""

        CallalinConfig.executeTask {
            // A stored location at the same coordinates wins over a new address lookup. A new
            // record gets the address data if the lookup succeeds, or the sentinel title if it
            // returns null.
            var target = VygLocDao.findByLatLng(loc.lat, loc.lng)
            if (target == null) {
                target = VygLoc()
                target.lat = loc.lat
                target.lng = loc.lng
                val address = PoiSearchHelper.resolveAddress(view.context, loc.lng, loc.lat)
                if (address != null) {
                    target.title = address.name
                    target.address = address.address
                    target.alt = address.alt
                } else {
                    target.title = "未知位置"
                }
            }
            // The view is bound again on the main thread, and only if it is still shown. A card
            // that was replaced or hidden meanwhile is left alone. The rebind uses target, a
            // different object from the original loc.
            MainThreadUtils.post {
                if (view.isShown) {
                    bindCard(view, target)
                }
            }
        }
    }

    /**
     * Used for the sentinel title that bindPendingCard sets when no address is found. The address
     * line is blanked and only coordinates are shown.
     */
    private fun bindKnownCard(view: View, loc: VygLoc) {
        view.findViewById<TextView>(R.id.titleTv).text = loc.title

        StringBuilder().also {
            appendCoordinates(it, loc)
        }.let {
            view.findViewById<TextView>(R.id.descTv).text = it
        }

        view.findViewById<TextView>(R.id.addressTv).text = ""

        bindLikeState(view, loc)
    }

    /**
     * Shows the full description: coordinates, altitude and, when there is a last known fix, the
     * straight-line distance from it.
     */
    private fun bindFullCard(view: View, loc: VygLoc) {
        view.findViewById<TextView>(R.id.titleTv).text = loc.title
        view.findViewById<TextView>(R.id.remarkTv).text = loc.remark
        view.findViewById<TextView>(R.id.addressTv).text = loc.address

        StringBuilder().also {
            appendCoordinates(it, loc)
            it.append(" | 海拔" + FormatUtils.formatOneDecimal(loc.alt) + "m")

            val last = LocationService.getInstance().lastLocation
            if (last != null) {
                // calculateLineDistance gives meters, and dividing by 1000 gives km. For example,
                // 2345 m becomes 2.345 before it is formatted with one decimal.
                val dis = AMapUtils.calculateLineDistance(LatLng(last.lat, last.lng), LatLng(loc.lat, loc.lng))
                it.append(" | 距我" + FormatUtils.formatOneDecimal(dis.toDouble() * 1.0 / 1000) + "km")
            }
        }.let {
            view.findViewById<TextView>(R.id.descTv).text = it
        }

        bindLikeState(view, loc)
    }

    /**
     * The sign becomes a hemisphere letter and the absolute value is printed to six decimals. For
     * example, lat -33.5 and lng 151.2 give "S33.500000°  E151.200000°". Zero counts as N or E.
     */
    private fun appendCoordinates(builder: StringBuilder, loc: VygLoc) {
        val lat = loc.lat
        val lng = loc.lng
        builder.append(if (lat >= 0) String.format("N%.6f°", lat) else String.format("S%.6f°", Math.abs(lat)))
                .append("  ")
                .append(if (lng >= 0) String.format("E%.6f°", lng) else String.format("W%.6f°", Math.abs(lng)))
    }

    /**
     * The remark field is visible only for liked locations, so it can be edited only after the
     * location is saved. The like listener is set again on each call.
     */
    private fun bindLikeState(view: View, loc: VygLoc) {
        if (loc.isLike) {
            view.findViewById<ImageView>(R.id.likeIv).setImageResource(R.drawable.vyg__icon_liked)
            view.findViewById<TextView>(R.id.likeTv).text = "已收藏"
            view.findViewById<TextView>(R.id.remarkTv).visibility = View.VISIBLE
        } else {
            view.findViewById<ImageView>(R.id.likeIv).setImageResource(R.drawable.vyg__icon_unlike)
            view.findViewById<TextView>(R.id.likeTv).text = "收藏"
            view.findViewById<TextView>(R.id.remarkTv).visibility = View.GONE
        }
        view.findViewById<LinearLayout>(R.id.likeLayout).setOnClickListener(LikeClickListener(loc, view))
    }

    /**
     * This is an inner class so it can reach mapController and bindLikeState from the outer card.
     */
    private inner class LikeClickListener(
            private val loc: VygLoc,
            private val cardView: View)
        : View.OnClickListener {

        /**
         * Both branches redraw from loc.isLike after the repository call, so the icon changes only
         * if that call updated the flag.
         */
        override fun onClick(view: View?) {
            if (loc.isLike) {
                // Deleting reports its result through a callback, while saving returns a boolean
                // right away.
                LocationRepository.deleteLocation(loc) { success ->
                    if (success) {
                        bindLikeState(cardView, loc)
                        mapController.gestureHandler.showLocation()
                    } else {
                        ToastUtils.showToast("取消收藏失败")
                    }
                }
            } else {
                if (LocationRepository.saveLocation(loc)) {
                    ToastUtils.showToast("收藏成功")
                    bindLikeState(cardView, loc)
                    mapController.gestureHandler.showLocation()
                } else {
                    ToastUtils.showToast("收藏失败")
                }
            }
        }
    }

    /**
     * The context is cast to Activity when launching. This relies on the card being inflated from
     * the map view's context.
     */
    private class NavClickListener(
            private val loc: VygLoc,
            private val cardView: View)
        : View.OnClickListener {

        override fun onClick(view: View) {
            val end = VygLocation()
            end.lat = loc.lat
            end.lng = loc.lng
            end.address = loc.title
            // Route search gets readable coordinates instead of the unresolved-place title.
            if (end.address == "未知位置") {
                end.address = FormatUtils.formatCoordinates(end.lat, end.lng)
            }
            launch(cardView.context as Activity, end)
        }
    }

    /**
     * Builds a PoiAddress from the bound location for sharing. A null address is sent as an empty
     * string.
     */
    private class ShareClickListener(
            private val loc: VygLoc) : View.OnClickListener {

        override fun onClick(view: View) {
            val address = PoiAddress().also {
                it.name = loc.title
                it.address = loc.address ?: ""
                it.lat = loc.lat
                it.lng = loc.lng
            }
            ShareHelper.sharePlace(address)
        }
    }
}
