/*
 * Keeps the AMap markers in step with items supplied by the adapter, thinning out any that lie too
 * close together on screen. Camera-finish events and explicit calls queue work on a private
 * HandlerThread, and each pass runs there. A pass reads the visible bounds, asks the adapter for
 * items, keeps them greedily by descending zIndex, and then reconciles against the markers already
 * shown using item equality. Only items that are newly kept get a marker. The volatile destroyed
 * flag lets a newer request or destroy() stop a pass that is already running.
 */
package cn.callalin.android.voyager.lib.business.map.mark.cluster

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import cn.callalin.android.voyager.lib.business.map.controller.AMapController
import cn.callalin.android.voyager.lib.business.map.mark.MarkType
import cn.callalin.android.voyager.lib.util.DisplayUtils
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Marker聚类的管理类
 */
class ClusterManager<T: MarkerItem>(
    private val mapController: AMapController,
    val adapter: MarkerQuery<T>
) : AMap.OnCameraChangeListener, AMap.OnMarkerClickListener {

    private val aMap = mapController.aMap
    /**
     * Started here because the handler below takes its looper, and that looper must exist when the
     * handler is built.
     */
    private val clusterThread = HandlerThread("MarkerClusterThread").also { it.start() }
    private val cluster = Cluster()

    private val handler = ClusterHandler(clusterThread.looper)

    /**
     * Both listeners stay registered until destroy() removes them.
     */
    init {
        mapController.addCameraChangeListener(this)
        mapController.addMarkerClickListener(this)
    }

    /**
     * 只处理携带 MarkerItem 的 Marker，点击交由 adapter 处理
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        // Markers that carry no item return false so that other listeners can handle the click.
        // Otherwise the adapter's matches result decides whether the click is consumed.
        return ((marker.`object` as? T)
            ?: return false).let { adapter.matches(it, marker) }
    }

    /**
     * 锁，避免重复触发
     */
    @Volatile
    var destroyed = false
    /**
     * 是否响应地图拖动的Flag
     */
    var cameraUpdateEnabled = true

    /**
     * While cameraUpdateEnabled is false, camera moves never trigger a recluster.
     */
    override fun onCameraChangeFinish(position: CameraPosition) {
        if (cameraUpdateEnabled) {
            handler.requestUpdate()
        }
    }

    override fun onCameraChange(position: CameraPosition?) {
        return
    }

    /**
     * Unlike camera moves, this is neither throttled nor delayed, and it does not stop a pass
     * already running.
     */
    fun scheduleUpdate() {
        handler.sendEmptyMessage(MSG_UPDATE)
    }

    /**
     * destroyed is set first so a pass already running stops at its next check. Pending messages
     * are dropped, and the markers are cleared on the cluster thread after any running pass, before
     * the thread quits.
     */
    fun destroy() {
        destroyed = true
        mapController.removeCameraChangeListener(this)
        mapController.removeMarkerClickListener(this)
        handler.removeCallbacksAndMessages(null)
        handler.sendEmptyMessage(MSG_CLEAR)
        clusterThread.quitSafely()
    }

    /**
     * Returns the live CopyOnWriteArrayList, so a caller iterating it sees a snapshot taken at
     * that moment.
     */
    fun getMarkers(): List<Marker> = cluster.markers

    /**
     * 是否可以被点击的Flag
     */
    var clickable = true

    inner class Cluster {
        /**
         * A distance of 50 dp in pixels. Multiplied by scalePerPixel it becomes the minimum
         * distance in metres between kept items.
         */
        private val gridSize = DisplayUtils.dpToPx(50f)

        val markers = CopyOnWriteArrayList<Marker>()

        fun refresh() {
            // Clears the stop flag that requestUpdate set, so this pass can run. The visible
            // region is read when the pass runs, not when it was requested.
            destroyed = false
            val visibleRegion = aMap.projection.visibleRegion.latLngBounds
            clusterItems(adapter.getMarksInBounds(visibleRegion)?.toMutableList())
        }

        fun clusterItems(list: MutableList<T>?) {
            if (destroyed) {
                return
            }

            val tempMarkers = arrayListOf<Marker>()
            val tempClusterItems = arrayListOf<MarkerItem>()
            list?.let {
                if (it.size > 1) {
                    // Higher zIndex items are claimed first, so they win any overlap. For example,
                    // with items at zIndex 1 and -1 that lie 10 m apart, only the zIndex 1 item is
                    // kept.
                    it.sortWith(compareByDescending { item -> item.zIndex })
                }
                if (destroyed) {
                    return
                }
                for (item in it) {
                    val point = item.latLng
                    if (isSeparated(point, tempClusterItems)) {
                        tempClusterItems.add(item)
                    }
                }
            }

            val shownItems = mutableListOf<MarkerItem>()
            for (marker: Marker in markers) {
                val markerItem = marker.`object` as MarkerItem
                // Matching uses each item class's equals. An item that compares equal keeps its
                // existing marker, and any other marker is removed from the map.
                if (tempClusterItems.contains(markerItem)) {
                    // 只要是在当前范围内的就移除（原本地图及其上面的Marker不重新绘制了）
                    shownItems.add(markerItem)
                    tempMarkers.add(marker)
                } else {
                    marker.remove()
                }
            }

            // What remains are the kept items that have no marker yet.
            tempClusterItems.removeAll(shownItems)

            markers.clear()
            markers.addAll(tempMarkers)
            addItems(tempClusterItems)
        }

        private fun addItems(list: List<MarkerItem>) {
            for (item in list) {
                addItem(item)
            }
        }

        private fun addItem(item: MarkerItem) {
            val mapView = mapController.mapView
            val marker = item.createMarker(mapView)
            // clickable is read only when a marker is created, so changing it later leaves
            // existing markers as they are.
            marker.isClickable = clickable
            marker.`object` = item
            markers.add(marker)
        }

        fun clear() {
            markers.forEach {
                it.remove()
            }
            markers.clear()
        }

        /**
         * 判断经纬度坐标点在不在范围内，避免展示太多的Marker引起OOM
         */
        private fun isSeparated(lng: LatLng, clusterItems: List<MarkerItem>): Boolean {
            // When updates are disabled, every item counts as separated and nothing is thinned.
            // For example, at a 150 px grid and 2 m per pixel, any item within 300 m of a kept
            // item is dropped.
            if (cameraUpdateEnabled) {
                clusterItems.forEach {
                    val distance = AMapUtils.calculateLineDistance(lng, it.latLng)
                    val clusterSize = gridSize * aMap.scalePerPixel
                    if (distance < clusterSize) {
                        return false
                    }
                }
            }
            return true
        }
    }

    fun removeMarkersOfType(type: MarkType) {
        // The copy-on-write iterator walks a snapshot, so removal goes through the list itself
        // rather than through the iterator.
        cluster.markers.iterator().apply {
            while (hasNext()) {
                val marker = next()
                val marketItem = marker.`object` as? MarkerItem
                if (marketItem?.type == type) {
                    marker.remove()
                    cluster.markers.remove(marker)
                }
            }
        }
    }

    fun removeMarker(item: T?) {
        if (item == null) return
        cluster.markers.iterator().apply {
            while (hasNext()) {
                val marker = next()
                // Relies on the item's equals, so an equal item that is a different instance also
                // removes the marker.
                if (marker.`object` == item) {
                    marker.remove()
                    cluster.markers.remove(marker)
                }
            }
        }
    }

    fun updateItems(items: MutableList<T>?) {
        // Runs on the cluster thread without resetting destroyed, so it does nothing while a stop
        // is pending.
        handler.post {
            cluster.clusterItems(items)
        }
    }

    private inner class ClusterHandler(
        looper: Looper
    ) : Handler(looper) {

        /**
         * 最少500ms的更新间隔，避免没必要的更新
         */
        private var lastUpdateTime = 0L

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_UPDATE -> cluster.refresh()
                MSG_CLEAR -> cluster.clear()
            }
        }

        fun requestUpdate() {
            val now = System.currentTimeMillis()
            // Throttles to one request per 500 ms. For example, finishes at t=0 and t=300 schedule
            // a single pass at t=500, and that pass reads the camera as it is then.
            if (now - lastUpdateTime >= 500L) {
                lastUpdateTime = now
                // Stops any running pass at its next check and drops queued work before the new
                // delayed pass is queued.
                destroyed = true
                removeCallbacksAndMessages(null)
                sendEmptyMessageDelayed(MSG_UPDATE, 500L)
            }
        }
    }

    companion object {
        private const val MSG_UPDATE = 1
        private const val MSG_CLEAR = 2
    }
}
