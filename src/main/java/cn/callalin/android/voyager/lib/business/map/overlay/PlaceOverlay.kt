/*
 * Shows nearby places as clustered markers and, when one is picked, a detail card inside the given
 * container. The cluster manager queries getMarksInBounds, which fetches places around the map
 * centre within half the visible diagonal once zoom reaches 9, and always keeps the current
 * selection in the result. A marker tap (matches) or showPlace swaps the selection's icon and
 * z-order inside CallalinConfig.executeTask, centres the camera and shows the card. selectedMarker
 * and card are shared by all these paths. The like callback is registered only in init and removed
 * only in hide().
 */
package cn.callalin.android.voyager.lib.business.map.overlay

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.ToastUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.comment.ZanCallback
import cn.callalin.android.voyager.lib.business.comment.ZanManager
import cn.callalin.android.voyager.lib.business.feedlist.FeedType
import cn.callalin.android.voyager.lib.business.map.MapHelper
import cn.callalin.android.voyager.lib.business.map.controller.AMapController
import cn.callalin.android.voyager.lib.business.map.listener.MapStateListener
import cn.callalin.android.voyager.lib.business.map.mark.cluster.ClusterManager
import cn.callalin.android.voyager.lib.business.map.mark.cluster.HomePlaceMarker
import cn.callalin.android.voyager.lib.business.map.mark.cluster.MarkerItem
import cn.callalin.android.voyager.lib.business.map.mark.cluster.MarkerQuery
import cn.callalin.android.voyager.lib.business.place.list.PlaceApi
import cn.callalin.android.voyager.lib.business.place.list.PlaceCardBinder
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel
import cn.callalin.android.voyager.lib.framework.widget.MultiLineFlowLayout
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker

/**
 * Open so that showPlace and showCard can be overridden; a null container turns off marker clicks
 * and the card.
 */
open class PlaceOverlay(val mapController: AMapController, private val container: ViewGroup?) : MarkerQuery<HomePlaceMarker>, MapOverlay {
    protected var markerManager: ClusterManager<HomePlaceMarker>
        private set
    /**
     * It goes first into every getMarksInBounds result, so it stays on the map below zoom 9, while
     * suspended, or when the fetch fails. matches and showPlace set it and hideCard clears it.
     */
    protected var selectedMarker: HomePlaceMarker? = null
    /**
     * Read from the live camera on every access, not cached.
     */
    protected val zoomLevel: Float
        get() {
            val aMap = mapController.amap
            return aMap.cameraPosition.zoom
        }
    /**
     * Inflated once by showCard and reused after that; its tag holds the PlaceModel last bound to
     * it.
     */
    private var card: View? = null
    /**
     * Copied from onVisibleChanged; while true, getMarksInBounds marks the manager destroyed and
     * returns only the selection.
     */
    private var suspended = false
    /**
     * The liked flag is written and the star rebound only when siteId and type match the card's
     * place.
     */
    private val commentListener = object : ZanCallback(FeedType.Content.PLACE) {
        override fun onZan(objId: Long, objType: FeedType.Content, isZan: Boolean) {
            val locView = card
            // The tag is set at the end of showCard, so before any card is bound it is null and
            // the callback does nothing.
            val locModel = locView?.tag
            if (locModel is PlaceModel) {
                if (locModel.siteId == objId && objType == FeedType.Content.PLACE) {
                    locModel.liked = isZan
                    PlaceCardBinder.bindStar(card!!, locModel)
                }
            }
        }
    }

    init {
        markerManager = ClusterManager<HomePlaceMarker>(mapController, this)
        mapController.addMapStateListener(object: MapStateListener() {
            override fun onVisibleChanged(visible: Boolean) {
                suspended = visible
            }
        })
        ZanManager.addCallback(commentListener)
        // Markers respond to taps only when there is a container to hold the card.
        markerManager.clickable = container != null
    }

    // 参数为 true 时隐藏卡片,否则在有选中点时显示卡片
    fun setCardVisible(visible: Boolean) {
        if (visible) {
            if (card != null) {
                card!!.visibility = View.GONE
            }
        } else if (selectedMarker != null) {
            if (card != null) {
                card!!.visibility = View.VISIBLE
            }
        }
    }

    override fun show() {
        markerManager.scheduleUpdate()
    }

    override fun hide() {
        markerManager.destroy()
        ZanManager.removeCallback(commentListener)
    }

    override fun getOverlayId(): String {
        return OverlayId.Place.id
    }

    override fun getMarksInBounds(visibleBounds: LatLngBounds): List<HomePlaceMarker>? {
        val list = mutableListOf<HomePlaceMarker>()
        if (selectedMarker != null) {
            list.add(selectedMarker!!)
        }
        // Below zoom 9 no network call is made; at zoom 8.5 the result is just the selection, or
        // an empty list if nothing is selected.
        if (zoomLevel < 9) {
            return list
        }
        if (suspended) {
            markerManager.destroyed = true
            return list
        }
        // Half of the straight-line distance between the NE and SW corners, truncated to Int; a
        // diagonal of 5000.8 gives 2500.
        val distance = (AMapUtils.calculateLineDistance(visibleBounds.northeast, visibleBounds.southwest) / 2).toInt()
        val centerLatLng = MapHelper.getCenterLatLng(mapController.mapView, mapController.amap)
        // A failed fetch is only logged, and the list built so far is returned, so the selection
        // still shows.
        try {
            // Longitude comes before latitude. A fetched place with the selected siteId sits next
            // to selectedMarker as a second item, and createMarker marks that copy selected too.
            PlaceApi().fetchNearby(centerLatLng.longitude, centerLatLng.latitude, distance)?.mapTo(list) {
                createMarker(it)
            }
        } catch (e: Exception) {
            LogUtils.error("HomePlaceOverlay", e.toString())
        }
        return list
    }

    /**
     * zIndex 1 for the selected siteId and -1 for the rest, so the selected marker draws on top.
     */
    private fun createMarker(placeModel: PlaceModel) =
            placeModel.siteId.let {
                val selected = selectedMarker?.place?.siteId == it
                val zIndex = if (selected) 1f else -1f
                HomePlaceMarker(placeModel, selected, zIndex)
            }

    override fun matches(markerItem: MarkerItem, marker: Marker): Boolean {
        if (markerItem is HomePlaceMarker) {
            CallalinConfig.executeTask {
                // Tapping the marker that is already selected skips the swap, but the camera move
                // and showCard below still run.
                if (this.selectedMarker != markerItem) {
                    // selected is cleared before createView, so the old marker's icon is redrawn
                    // in its unselected look.
                    this.selectedMarker?.selected = false
                    this.selectedMarker?.marker?.setIcon(BitmapDescriptorFactory.fromView(selectedMarker?.createView()))
                    this.selectedMarker?.marker?.zIndex = -1f
                    markerItem.selected = true
                    marker.setIcon(BitmapDescriptorFactory.fromView(markerItem.createView()))
                    marker.zIndex = 1f
                    this.selectedMarker = markerItem
                }
            }
            // These calls run outside the task, so they do not wait for the icon swap.
            mapController.amap.moveCamera(CameraUpdateFactory.newLatLng(marker.position))
            showCard(markerItem.place)
            return true
        }
        return false
    }

    /**
     * The selection is replaced only when siteId differs. The card is shown through
     * ToastUtils.post rather than directly from the task.
     */
    open fun showPlace(placeModel: PlaceModel) {
        CallalinConfig.executeTask {
            val siteId = placeModel.siteId
            if (siteId != selectedMarker?.place?.siteId) {
                selectedMarker?.selected = false
                selectedMarker?.marker?.setIcon(BitmapDescriptorFactory.fromView(selectedMarker?.createView()))
                selectedMarker?.marker?.zIndex = -1f
                // The new item is built straight from placeModel and reaches the marker list
                // through getMarksInBounds.
                selectedMarker = HomePlaceMarker(placeModel, true, 1f)
            }
            // The camera recentres on the selection even when siteId did not change.
            mapController.amap.moveCamera(CameraUpdateFactory.newLatLng(selectedMarker?.latLng))
            ToastUtils.post(Runnable { showCard(placeModel) })
        }
    }

    /**
     * The selection is cleared inside the task, but the card is hidden right away.
     */
    fun hideCard() {
        CallalinConfig.executeTask {
            selectedMarker?.selected = false
            selectedMarker?.marker?.setIcon(BitmapDescriptorFactory.fromView(selectedMarker?.createView()))
            selectedMarker?.marker?.zIndex = -1f
            selectedMarker = null
        }
        if (card != null) {
            card!!.visibility = View.GONE
        }
    }

    open fun showCard(placeModel: PlaceModel) {
        val cardController = mapController.overlayManager
        // overlayManager is cleared first, even when container is null and no card will be shown.
        cardController?.clear()
        if (container != null) {
            if (card == null) {
                // Inflated with attachToRoot false; it is attached to the container just below.
                card = LayoutInflater.from(container.context).inflate(R.layout.vyg__place_card_view, container, false)
                if (card != null) {
                    val ivClose: ImageView? = card!!.findViewById(R.id.closeIv)
                    ivClose?.setOnClickListener { hideCard() }
                }
            }
            // A card without a parent is added to the container; an attached one may have been set
            // GONE by hideCard or setCardVisible, so it is made visible again.
            if (card?.parent == null) {
                container.addView(card)
            } else if (card != null) {
                card!!.visibility = View.VISIBLE
            }
            PlaceCardBinder.bindPlace(placeModel, card!!)
            if (card != null) {
                val multiLineFlowLayout: MultiLineFlowLayout? = card!!.findViewById(R.id.tags)
                multiLineFlowLayout?.visibility = View.VISIBLE
            }
            // The tag is set after binding; commentListener uses it to match likes to the shown
            // place.
            card?.tag = placeModel
        }
    }
}
