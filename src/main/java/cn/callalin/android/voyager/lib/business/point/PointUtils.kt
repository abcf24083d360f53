/*
 * Turns route points into list view models chosen by each point's style, supplies the
 * road-condition sign list, and copies a point's local media into the temp directory.
 * loadRoadConditions reads the sign list from prefs under "key_road_condition". When that key is
 * empty it seeds and stores twelve defaults. When the network is up it also schedules
 * RoadConditionLoader, which fetches fresh signs and overwrites the same key. cacheMedia picks one
 * of the three copy helpers by style, and each helper rewrites the point's path fields in place,
 * so callers read the new paths from the same point object.
 */
package cn.callalin.android.voyager.lib.business.point

import android.text.TextUtils

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.FileUtils2
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.NetworkUtils
import cn.callalin.android.core.utils.ToastUtils
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.point.api.PointApi
import cn.callalin.android.voyager.lib.business.route.detail.item.model.RouteAudioPointViewModel
import cn.callalin.android.voyager.lib.business.route.detail.item.model.RoutePicPointViewModel
import cn.callalin.android.voyager.lib.business.route.detail.item.model.RouteVideoPointViewModel
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.framework.model.VygRoadCondition
import cn.callalin.android.voyager.lib.framework.route.VoyagerDirs
import cn.callalin.android.voyager.lib.util.PrefsUtils
import cn.callalin.android.voyager.lib.util.UriUtils

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject

import java.io.File

object PointUtils {
    @JvmStatic
    fun toItemModels(vygPoints: List<VygPoint>?): List<VygBaseItemViewModel> {
        // A null input gives an empty list, and points whose style matches none of the four types
        // are dropped, so the result can be shorter than the input.
        val viewModels = mutableListOf<VygBaseItemViewModel>()
        vygPoints?.let { pointList ->
            for (vygPoint in pointList) {
                // TEXT points render through the picture view model just as PIC points do.
                val vm = if (vygPoint.style == VygPoint.TYPE_PIC || vygPoint.style == VygPoint.TYPE_TEXT) {
                    RoutePicPointViewModel(vygPoint)
                } else if (vygPoint.style == VygPoint.TYPE_AUDIO) {
                    RouteAudioPointViewModel(vygPoint)
                } else if (vygPoint.style == VygPoint.TYPE_VIDEO) {
                    RouteVideoPointViewModel(vygPoint)
                } else {
                    null
                }
                vm?.let { viewModels.add(it) }
            }
        }

        return viewModels
    }

    @JvmStatic
    fun loadRoadConditions(condition: VygRoadCondition?): List<VygRoadCondition> {
        val json = PrefsUtils.getString("key_road_condition", "")
        // An empty stored value seeds defaults with ids 1 to 12 and persists them, so later calls
        // take the else branch.
        val conditions = if (TextUtils.isEmpty(json)) {
            arrayListOf(
                    VygRoadCondition(1L, "车陷点"),
                    VygRoadCondition(2L, "加油站"),
                    VygRoadCondition(3L, "S弯道"),
                    VygRoadCondition(4L, "左拐弯"),
                    VygRoadCondition(5L, "右拐弯"),
                    VygRoadCondition(6L, "直行"),
                    VygRoadCondition(7L, "路口"),
                    VygRoadCondition(8L, "商店"),
                    VygRoadCondition(9L, "卫生间"),
                    VygRoadCondition(10L, "风景点"),
                    VygRoadCondition(11L, "休息区"),
                    VygRoadCondition(12L, "危险区")
            ).also {
                PrefsUtils.putString("key_road_condition", JSONObject.toJSONString(it))
            }
        } else {
            // A null parse result becomes an empty list, so callers never receive null.
            JSONArray.parseArray(json, VygRoadCondition::class.java) ?: arrayListOf()
        }

        // Every entry whose signId equals the given one is marked, and none is marked when the
        // condition is null or nothing matches; the flag is set only on the returned objects and
        // is never written back to prefs.
        condition?.let {
            for (item in conditions) {
                if (item.signId == it.signId) {
                    item.isSelected = true
                }
            }
        }

        // The loader only writes prefs, so this call still returns the list read above; fetched
        // signs show up on a later call.
        if (NetworkUtils.isNetworkConnected()) {
            CallalinConfig.executeTask(RoadConditionLoader)
        }

        return conditions
    }

    @JvmStatic
    fun cacheImages(point: VygPoint) {
        val images = point.imageList
        // Builds a comma-joined string of the final paths, one per image, each with a trailing
        // comma.
        var newPaths = ""

        images?.let { list ->
            for ((index ,path) in list.withIndex()) {
                val src = File(path.src)
                // The name is current millis plus the index, for example "<millis>_0.jpg" and
                // "<millis>_1.jpg", and the index keeps names distinct within one loop.
                val newFile = File(VoyagerDirs.getTempDir(), "${System.currentTimeMillis()}_$index.jpg")
                // On success the src, detail and list fields all point at the copy; on failure the
                // entry is left unchanged and its original src goes into the joined string.
                if (FileUtils2.copyFile(src, newFile)) {
                    list[index].src = newFile.absolutePath
                    list[index].detail = newFile.absolutePath
                    list[index].list = newFile.absolutePath
                    newPaths += "${newFile.absolutePath},"
                } else {
                    newPaths += "${path.src},"
                }
            }
        }

        // newPaths is empty only when imageList is null or empty, and then the point is left
        // untouched; otherwise "a,b," is trimmed to "a,b" and the cover takes the first entry's
        // src, which is the copy if that copy succeeded.
        if (!newPaths.isEmpty()) {
            point.mediaCover = images?.get(0)?.src
            point.images = newPaths.substring(0, newPaths.length - 1)
        }
    }

    @JvmStatic
    fun cacheVideo(point: VygPoint) {
        // Only local paths are copied; the name is millis plus the original extension, and
        // videoUrl changes only if the copy succeeds.
        if (UriUtils.isLocalUrl(point.videoUrl)) {
            val src = File(point.videoUrl)
            val newFile = File(VoyagerDirs.getTempDir().absolutePath, "${System.currentTimeMillis()}.${FileUtils2.getFileExtension(point.videoUrl)}")
            if (FileUtils2.copyFile(src, newFile)) {
                point.videoUrl = newFile.absolutePath
            }
        }
    }

    @JvmStatic
    fun cacheAudio(point: VygPoint) {
        // Follows the same rules as cacheVideo, applied to audioUrl.
        if (UriUtils.isLocalUrl(point.audioUrl)) {
            val src = File(point.audioUrl)
            val newFile = File(VoyagerDirs.getTempDir().absolutePath, "${System.currentTimeMillis()}.${FileUtils2.getFileExtension(point.audioUrl)}")
            if (FileUtils2.copyFile(src, newFile)) {
                point.audioUrl = newFile.absolutePath
            }
        }
    }

    @JvmStatic
    fun cacheMedia(point: VygPoint) {
        // TEXT and any other style copy nothing.
        if (point.style == VygPoint.TYPE_PIC) {
            cacheImages(point)
        } else if (point.style == VygPoint.TYPE_VIDEO) {
            cacheVideo(point)
        } else if (point.style == VygPoint.TYPE_AUDIO) {
            cacheAudio(point)
        }
    }

    /**
     * Scheduled by loadRoadConditions; it fetches the sign list, and any exception is logged while
     * the stored prefs stay as they were.
     */
    object RoadConditionLoader: Runnable {
        override fun run() {
            try {
                val list = PointApi().fetchRouteSigns()
                // The prefs write is handed to ToastUtils.post instead of running directly on this
                // thread.
                ToastUtils.post { PrefsUtils.putString("key_road_condition", JSONObject.toJSONString(list)) }
            } catch (e: Exception) {
                LogUtils.error("MakePointPresenter", "$e")
            }
        }
    }
}
