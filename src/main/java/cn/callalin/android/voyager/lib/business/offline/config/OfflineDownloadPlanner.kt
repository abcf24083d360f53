/*
 * Turns a selected area into a queued offline map download at the deepest zoom level whose tiles
 * fit a fixed size limit. setSelection stores the box and outline, clears the per-level cache and
 * resolves from level 15. resolveLevel and fillTilesForLevel then fill state with the tiles, their
 * summed size in timestamp and the tile count in state. requestDownload checks the limit and the
 * network, asks for confirmation on mobile data, then stores the map and hands its tiles to
 * TaskManager.
 */
package cn.callalin.android.voyager.lib.business.offline.config

import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.map.tile.TileMath
import cn.callalin.android.voyager.lib.business.offline.OfflineMapActivity
import cn.callalin.android.voyager.lib.business.offline.model.OfflineMap
import cn.callalin.android.voyager.lib.framework.db.dao.OfflineMapDao
import cn.callalin.android.voyager.lib.framework.dialog.CommonDialog
import cn.callalin.android.voyager.lib.framework.model.VygLatLng
import cn.callalin.android.voyager.lib.framework.route.PageNavigator
import cn.callalin.android.voyager.lib.framework.task.TaskManager
import cn.callalin.android.voyager.lib.framework.task.download.OfflineMapDownloadTask
import cn.callalin.android.voyager.lib.framework.task.core.TaskStatus
import cn.callalin.android.voyager.lib.util.ToastUtils
import java.util.LinkedHashMap
import java.util.Objects

class OfflineDownloadPlanner(val activity: OfflineMapActivity) {
    /**
     * 4 * 1024 * 1024 = 4,194,304; it is compared against the summed fileSize of the collected
     * tiles.
     */
    private val maxSize = 4 * 1024 * 1024
    /**
     * Fill results keyed by level, so returning to a level already computed for this selection
     * skips tile enumeration; cleared whenever the selection changes.
     */
    private val stateCache = LinkedHashMap<Int, OfflineDownloadConfig>()

    var state = OfflineDownloadConfig()
        private set

    fun resolveLevel(level: Int): Int {
        state.maxLevel = level
        // When the requested level exceeds the limit, a second fill at the returned level leaves
        // state holding that level's tiles. Example: asking for 15 and overflowing inside level 14
        // returns 13, and state is refilled for 13.
        val resolved = fillTilesForLevel()
        if (resolved != level) {
            state.maxLevel = resolved
            fillTilesForLevel()
        }
        return resolved
    }

    fun setSelection(latLngs: DoubleArray, points: List<VygLatLng>) {
        // The array is read as lng, lat, lng, lat; fillTilesForLevel pairs the first two as the
        // south-west corner and the last two as the north-east corner.
        state.topLeftLng = latLngs[0]
        state.topLeftLat = latLngs[1]
        state.bottomRightLng = latLngs[2]
        state.bottomRightLat = latLngs[3]

        state.points = points
        stateCache.clear()
        resolveLevel(15)
    }

    // Collects tiles from the min level up; returns the highest level whose total size stays within the limit
    private fun fillTilesForLevel(): Int {
        if (CollectionUtils.isNotEmpty(stateCache) && stateCache.containsKey(state.maxLevel)) {
            // State is replaced by a copy of the cached entry. An entry stored for an overflowing
            // level still reports the level below it.
            state = stateCache[state.maxLevel]!!.copy()
            return if (state.timestamp > this.maxSize) state.maxLevel - 1 else state.maxLevel
        }

        state.state = 0
        state.timestamp = 0
        state.layers.clear()
        val southWest = VygLatLng(state.topLeftLat, state.topLeftLng)
        val northEast = VygLatLng(state.bottomRightLat, state.bottomRightLng)

        // Sizes are summed across all levels from minLevel, so the total grows with each level.
        // The first tile that passes the limit ends the scan, caches the partial result under that
        // level and returns the level below.
        for (level in state.minLevel..state.maxLevel) {
            val tiles = TileMath.tilesInBounds(southWest, northEast, level, false)
            if (CollectionUtils.isNotEmpty(tiles)) {
                for (tile in tiles) {
                    state.layers.add(tile)
                    state.timestamp += tile.fileSize
                    if (state.timestamp > this.maxSize) {
                        state.state = state.layers.size
                        state.maxLevel = level
                        stateCache[level] = state.copy()
                        return level - 1
                    }
                }
            }
        }

        // Every level fit, so the full result is cached under the requested level.
        state.state = state.layers.size
        stateCache[state.maxLevel] = state.copy()
        return state.maxLevel
    }

    fun isWithinLimit(): Boolean {
        if (state.timestamp > this.maxSize) {
            ToastUtils.showToastWithInterval("KEY_TOAST_OFFLINE", 2000L, "所选地图过大，请调低地图层级或缩小选择区域")
            return false
        }
        return true
    }

    fun requestDownload(title: String) {
        if (!isWithinLimit()) {
            return
        }

        // The checks run in order: size limit, any connection, then mobile data, which needs the
        // user's confirmation before queuing.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.showToast(activity.getString(R.string.vyg__network_action_error))
            return
        }

        if (NetworkUtils.isMobileConnected()) {
            val dd = CommonDialog(activity, CommonDialog.Params(
                    activity.getString(R.string.vyg__mobile_network_download_tip),
                    "取消",
                    "确认",
                    object : CommonDialog.ButtonListener() {
                        override fun onRightClick() {
                            enqueueDownload(title)
                            PageNavigator.openOfflineMapFragment()
                            this@OfflineDownloadPlanner.activity.finish()
                        }
                    }))
            dd.show()
        } else {
            enqueueDownload(title)
            PageNavigator.openOfflineMapFragment()
            activity.finish()
        }
    }

    private fun enqueueDownload(name: String) {
        val config = state

        val existingMap = OfflineMap().apply {
            this.name = name
            minLevel = config.minLevel
            maxLevel = config.maxLevel
            progress = 0
            downloadStatus = TaskStatus.Waiting
            size = config.timestamp
            topLeftLat = config.topLeftLat
            topLeftLng = config.topLeftLng
            bottomRightLat = config.bottomRightLat
            bottomRightLng = config.bottomRightLng
            points = config.points
            // The id comes from the current time and the name; the task gets the same value, so
            // the stored map and its download share it.
            downloadId = Objects.hash(System.currentTimeMillis(), name).toLong()
        }

        val db = OfflineMapDao.getInstance()
        // The record is inserted before the task is queued with the collected layers.
        db.insert(existingMap)

        val task = OfflineMapDownloadTask(existingMap.downloadId, null, existingMap, config.layers)
        TaskManager.getInstance().addTask(task)
    }
}
