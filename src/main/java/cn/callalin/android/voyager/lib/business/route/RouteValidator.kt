/*
 * Checks that a route and its points refer only to network URLs, throwing IllegalArgumentException
 * at the first local or missing reference. The route-level validate checks the trace and the
 * cover, then passes each point to the point-level overload.
 */
package cn.callalin.android.voyager.lib.business.route

import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.util.UriUtils

object RouteValidator {
    @JvmStatic
    @Throws(IllegalArgumentException::class)
    fun validate(vygRoute: VygRoute) {
        // routeTrace is required, while cover may be empty but must be a network URL when set.
        if (!UriUtils.isNetworkUrl(vygRoute.routeTrace)) {
            throw IllegalArgumentException("路线轨迹点文件不存在 routeTrace=" + vygRoute.routeTrace)
        }
        if (StringUtils.isNotEmpty(vygRoute.cover) && !UriUtils.isNetworkUrl(vygRoute.cover)) {
            throw IllegalArgumentException("路线封面地址是本地路径 cover=" + vygRoute.cover)
        }
        val points = vygRoute.points
        if (points != null) {
            for (vygPoint in points) {
                validate(vygPoint)
            }
        }
    }

    @JvmStatic
    @Throws(IllegalArgumentException::class)
    fun validate(point: VygPoint) {
        val style = point.style
        // Only picture, audio and video points are checked, and other styles pass. For pictures,
        // images is a comma-separated list, and one local entry fails the whole point. Video cover
        // is optional, but videoUrl is required.
        if (style == VygPoint.TYPE_PIC) {
            val imgArray = point.images
                    ?.split(",")

            imgArray?.forEach {
                if (!UriUtils.isNetworkUrl(it)) {
                    throw IllegalArgumentException("打点图片是本地路径 url=$it")
                }
            }
        } else if (style == VygPoint.TYPE_AUDIO) {
            if (!UriUtils.isNetworkUrl(point.audioUrl)) {
                throw IllegalArgumentException("打点语音是本地路径 audioUrl=" + point.audioUrl)
            }
        } else if (style == VygPoint.TYPE_VIDEO) {
            if (StringUtils.isNotEmpty(point.videoCover) && !UriUtils.isNetworkUrl(point.videoCover)) {
                throw IllegalArgumentException("打点视频封面是本地路径 videoCover=" + point.videoCover)
            }
            if (!UriUtils.isNetworkUrl(point.videoUrl)) {
                throw IllegalArgumentException("打点视频是本地路径 videoUrl=" + point.videoUrl)
            }
        }
    }
}
