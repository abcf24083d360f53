/*
 * Turns a recorded track into data for an animated share video: a thinned, gap-filled path of
 * pixel points, bubble markers for photo stops and for the start and end, and the images to show.
 * Work moves through a fixed chain of tasks. prepare resolves the end city and then calls
 * createMapViews, which attaches a temporary TextureMapView. MapOverlayTask draws the route and,
 * after 2000 ms, projects samples and photo points to pixels. A further task cleans the path, adds
 * endpoint bubbles and assigns indexes before onDataReady goes out. The route, trackModel and
 * imageItems fields are shared state filled along this chain, so each new prepare call replaces
 * them.
 */
package cn.callalin.android.voyager.lib.business.route.share.video

import android.graphics.Point
import android.widget.FrameLayout
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.core.utils.ToastUtils
import cn.callalin.android.voyager.lib.business.map.overlay.RouteOverlay
import cn.callalin.android.voyager.lib.business.map.overlay.RouteOverlayOptions
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel
import cn.callalin.android.voyager.lib.business.route.RouteMediaHelper
import cn.callalin.android.voyager.lib.business.search.PoiSearchHelper
import cn.callalin.android.voyager.lib.framework.imageload.BitmapLoader
import cn.callalin.android.voyager.lib.framework.model.VygImage
import cn.callalin.android.voyager.lib.framework.model.VygLatLng
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.route.toMapLatLng
import cn.callalin.android.voyager.lib.util.DisplayUtils
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.LatLng
import kotlin.math.roundToInt

/**
 * One instance handles one route at a time, because the inputs and the chosen images live in
 * fields rather than being passed along.
 */
class RouteVideoGenerator {

    /**
     * 默认封面
     */
    private val defaultImage1 = "file:///android_asset/video/video_default1.png"
    private val defaultImage2 = "file:///android_asset/video/video_default2.png"
    private val defaultImage3 = "file:///android_asset/video/video_default3.png"

    // 图集最大数量
    private var maxImageCount = 5

    // 气泡index的偏移量（单位：点数）
    private var indexOffset = 6

    // 点描参数
    private val sampleDistance = 90f
    /**
     * Holds the value of DisplayUtils.getScreenWidth; toScreenPoint divides projected coordinates
     * by it so that the full screen width maps onto markerSizePx.
     */
    private val density = DisplayUtils.getScreenWidth()
    private val markerSizeDp = 100f
    /**
     * Width of the scaled coordinate space: a point at the right screen edge maps to about this
     * many pixels.
     */
    private val markerSizePx = DisplayUtils.dpToPx(markerSizeDp)

    /**
     * Images for the video in display order: VygImage entries picked by selectPicturePoints, or
     * the three asset strings when there are no usable photos. It is cleared on every run and
     * handed to onDataReady as is.
     */
    private val imageItems = mutableListOf<Any>()

    /**
     * Gets onDataReady when the data is ready, or onReset when the track has no GPS points; both
     * are sent through ToastUtils.post.
     */
    var listener: VideoShareCallback? = null
    /**
     * Set inside prepare's task, then read by MapOverlayTask and addEndpointLabels; both stay null
     * until that task runs.
     */
    private var route: VygRoute? = null
    private var trackModel: TrackModel? = null

    /**
     * Entry point of the chain. mapContainer only hosts a temporary map view, which is removed
     * again once projection is done.
     */
    fun prepare(route: VygRoute, trackModel: TrackModel, mapContainer: FrameLayout) {
        CallalinConfig.executeTask(Runnable {
            this@RouteVideoGenerator.route = route
            this@RouteVideoGenerator.trackModel = trackModel

            // Runs on a background task because reverse geocoding blocks. An empty gpsPoints
            // list skips the lookup and leaves endCity empty.
            val lastGps = trackModel.gpsPoints.lastOrNull()
            val endAddress = if (lastGps == null) null else PoiSearchHelper.reverseGeocode(
                    CallalinConfig.getContext(),
                    lastGps.lng,
                    lastGps.lat,
                    false
            )
            // An empty string, not null, marks an unknown city, both when the lookup fails and
            // when there are no GPS points.
            route.endCity = endAddress?.cityName ?: ""

            // createMapViews creates and attaches views, so it is posted out of this task instead
            // of running inside it.
            ToastUtils.post {
                createMapViews(route, mapContainer)
            }
        })
    }

    /**
     * 主线程执行
     */
    private fun createMapViews(route: VygRoute, layout: FrameLayout): MutableList<PixelPoint> {
        val list = mutableListOf<PixelPoint>()

        // 创建Map View
        val mapView = TextureMapView(layout.context)
        // The map fills the container, so projected coordinates cover its whole area.
        val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        )
        layout.addView(mapView, layoutParams)
        // Starts the view's lifecycle with no saved state before its map is used.
        mapView.onCreate(null)

        // Route drawing and point processing continue in MapOverlayTask, which also removes and
        // destroys this view.
        CallalinConfig.executeTask(MapOverlayTask(route, mapView, layout))

        return list
    }

    /**
     * 主线程
     */
    private fun notifyListener() {
        // Used when there is nothing to animate; onReset goes out the same way as onDataReady.
        ToastUtils.post {
            listener?.onReset()
        }
    }

    /**
     * 经纬度转屏幕坐标
     *
     * @param mapView 地图View
     * @param lng 经纬度
     * @return 屏幕坐标
     */
    private fun toScreenPoint(mapView: TextureMapView, lng: LatLng): Point {
        // Projects with the map's current camera, which is why MapOverlayTask waits after showing
        // the route before it calls this.
        val map = mapView.map
        val point = map.projection.toScreenLocation(lng)
        LogUtils.debug("", "屏幕坐标 =  " + point.x + " , " + point.y)
        // Example: with density 1080 and markerSizePx 300, x = 540 becomes 540 / 1080 * 300 = 150.
        // y uses the same factor, so the aspect ratio holds, and toInt truncates toward zero.
        point.x = (point.x / density.toFloat() * markerSizePx).toInt()
        point.y = (point.y / density.toFloat() * markerSizePx).toInt()
        return point
    }

    /**
     * 计算气泡需要显示的行程中相应点及其坐标,非主线程执行
     *
     * @return 气泡样式及坐标
     */
    private fun buildDemoPoints(route: VygRoute, samples: List<VygLatLng>?): MutableList<PointBounceAnimator> {
        // Returns a possibly empty list, never null. computeNearestIndexes sorts pics and indexes
        // together, so pics[i] and indexes[i] still belong to each other here.
        val list = mutableListOf<PointBounceAnimator>()
        val pics = selectPicturePoints(route)

        if (pics != null && pics.isNotEmpty()) {
            val indexes = computeNearestIndexes(pics, samples)
            if (!CollectionUtils.isEmpty(indexes)) {
                // Both lists have the same size whenever indexes is not empty, so every photo
                // point gets a bubble.
                for (i in 0 until Math.min(pics.size, indexes!!.size)) {
                    val ppb = PointBounceAnimator()
                    ppb.point = pics[i]
                    ppb.index = indexes[i]
                    list.add(ppb)
                }
            }
        }
        return list
    }

    /**
     * 起点/终点气泡
     * 这两个气泡的index直接赋值，不需要通过经纬度计算
     *
     * @param markers 屏幕坐标
     */
    private fun addEndpointLabels(markers: List<PixelPoint>, demoPoints: MutableList<PointBounceAnimator>?) {
        // Runs in the background task after gap filling, so markers is already the final path. An
        // empty list adds nothing, and both reverse-geocode calls block.
        if (!CollectionUtils.isEmpty(markers)) {
            var startLabel: String? = null
            var endLabel: String? = null
            val startPoint = trackModel?.firstPoint
            val endPoint = trackModel?.lastPoint

            // A null endpoint or a failed lookup leaves the label null.
            if (startPoint != null) {
                val address = PoiSearchHelper.reverseGeocode(
                        CallalinConfig.getContext(),
                        startPoint.lng,
                        startPoint.lat,
                        false
                )
                if (address != null) {
                    startLabel = address.cityName
                    // Falls back to the district when the city name is empty.
                    if (StringUtils.isEmpty(startLabel)) {
                        startLabel = address.district
                    }
                }
            }
            if (endPoint != null) {
                val addressEnd = PoiSearchHelper.reverseGeocode(
                        CallalinConfig.getContext(),
                        endPoint.lng,
                        endPoint.lat,
                        false
                )
                if (addressEnd != null) {
                    endLabel = addressEnd.cityName
                    if (StringUtils.isEmpty(endLabel)) {
                        endLabel = addressEnd.district
                    }
                }
            }

            // 起点气泡
            val startPointAnimator = PointBounceAnimator()
            // The empty VygPoint is never projected: the delayed projection runs before this
            // method, and the pixels are copied straight from the first marker.
            startPointAnimator.point = VygPoint()
            startPointAnimator.pixelX = markers.first().x
            startPointAnimator.pixelY = markers.first().y
            if (StringUtils.isNotEmpty(startLabel)) {
                // Labels longer than seven characters are cut to seven plus "...", so a
                // ten-character name shows its first seven characters followed by three dots.
                if (startLabel!!.length > 7) {
                    startLabel = startLabel.substring(0, 7)
                    startPointAnimator.label = "$startLabel..."
                } else {
                    startPointAnimator.label = startLabel
                }
            } else {
                startPointAnimator.label = startLabel
            }
            // The start bubble sits indexOffset points into the path, capped for short paths: 100
            // markers give 6, and 4 markers give 3.
            startPointAnimator.index = Math.min(indexOffset, markers.size - 1)

            // 终点气泡
            val endPointAnimator = PointBounceAnimator()
            endPointAnimator.point = VygPoint()
            endPointAnimator.pixelX = markers.last().x
            endPointAnimator.pixelY = markers.last().y
            if (StringUtils.isNotEmpty(endLabel)) {
                if (endLabel!!.length > 7) {
                    endLabel = endLabel.substring(0, 7)
                    endPointAnimator.label = "$endLabel..."
                } else {
                    endPointAnimator.label = endLabel
                }
            } else {
                endPointAnimator.label = endLabel
            }
            // The end bubble always points at the last marker.
            endPointAnimator.index = markers.size - 1

            // Start goes to the front and end to the back; assignNearestIndexes depends on this
            // order to skip both.
            demoPoints?.add(0, startPointAnimator)
            demoPoints?.add(endPointAnimator)
        }
    }

    /**
     * 1.下采样，GPS总点数太多， 要抽稀
     * 2.插值，有的点被抽稀大之后分散了的情况
     * 3.过滤重复的，相同像素距离的点
     * 下面函数做了这几件事，非主线程执行
     */

    /**
     * 下采样，GPS太多点了，抽稀
     *
     * @param gpsList 原始gps
     * @return 抽稀过的gps
     */
    private fun samplePoints(gpsList: List<VygLatLng>?): List<VygLatLng>? {
        // Returns null for null or empty input.
        if (CollectionUtils.isEmpty(gpsList)) {
            return null
        }

        // The target count is 90 dp converted to pixels, so it grows with screen density.
        val endCount = DisplayUtils.dpToPx(sampleDistance) // 抽稀目标点数
        if (gpsList!!.size > endCount) {
            // 如果原始点数大于需要目标点数才进行抽稀
            val samplePoints = mutableListOf<VygLatLng>()
            // Because i is an Int, Math.round(i + step) moves ahead by round(step). Example: 1000
            // points with a target of 270 give step 3.70, a stride of 4 and 250 kept points. A
            // step below 1.5 gives a stride of 1 and keeps every point. step is always above 1
            // here, so the loop always advances.
            val step = gpsList.size.toFloat() / endCount
            var i = 0

            while (i < gpsList.size) {
                samplePoints.add(gpsList[i])
                i = Math.round(i + step)
            }

            return samplePoints
        }

        // Lists at or below the target count come back unchanged.
        return gpsList
    }

    /**
     * 过滤与上一个点屏幕坐标相同的点，
     * 这些点不需要画出
     */
    private fun removeDuplicatePoints(list: List<PixelPoint>): MutableList<PixelPoint> {
        // Drops only consecutive repeats: (1,1),(1,1),(2,2),(1,1) becomes (1,1),(2,2),(1,1). The
        // first element is compared with itself and skipped; empty input gives an empty list.
        val newList = mutableListOf<PixelPoint>()

        if (CollectionUtils.isNotEmpty(list)) {
            newList.add(list.first())
        }
        for (pixelPoint in list) {
            val lastPoint = newList[newList.size - 1]
            if (pixelPoint.x != lastPoint.x || pixelPoint.y != lastPoint.y) {
                newList.add(pixelPoint)
            }
        }

        LogUtils.debug("", "过滤掉重复的屏幕数=" + (list.size - newList.size))
        for (point in newList) {
            LogUtils.debug("", "过滤后的屏幕坐标=" + point.x + " , " + point.y)
        }
        return newList
    }

    /**
     * 插值，变相过滤过于稀疏的点
     *
     * @param list 屏幕坐标
     */
    private fun fillDistanceGaps(list: MutableList<PixelPoint>) {
        // Edits list in place. Wherever two neighbours are further apart than 6 dp in Manhattan
        // distance, it inserts points so they end up one pixel apart along the longer axis.
        // Smaller gaps stay as they are, and lists with fewer than two points never enter the
        // loop.
        var count = 0// 距离超标的情况计数
        if (!CollectionUtils.isEmpty(list) || list.size != 1) {
            val minDistance = DisplayUtils.dpToPx(6f)
            val hashMap = LinkedHashMap<Int, MutableList<PixelPoint>>() // 需要填充的点，以及插入的位置

            for (i in 0 until list.size - 1) {
                val dx = Math.abs(list[i].x - list[i + 1].x)
                val dy = Math.abs(list[i].y - list[i + 1].y)
                // Example with an 18 px threshold: (0,0) to (30,10) gives dx 30 and dy 10, a sum
                // of 40. The x branch runs with k = 1/3 and adds x = 1..29 with y = round(x / 3),
                // e.g. (1,0), (2,1) and (29,10).
                if (dx + dy > minDistance) {
                    count += 1
                    // Walking the longer axis keeps |k| at most 1 and avoids dividing by zero:
                    // here dx >= dy and dx + dy exceeds the threshold, so dx is above zero.
                    if (dx >= dy) {
                        val newPoints = ArrayList<PixelPoint>()
                        val x1 = list[i].x
                        val y1 = list[i].y
                        val x2 = list[i + 1].x
                        val y2 = list[i + 1].y
                        val k = (y2 - y1).toFloat() / (x2 - x1)
                        // Counts up when x2 lies to the right, and down otherwise. Both endpoints
                        // are left out, since they already exist in the list.
                        if (x1 + 1 < x2) {
                            for (tempX in x1 + 1 until x2) {
                                val tempY = y1 + (k * (tempX - x1)).roundToInt()
                                val pixelPoint = PixelPoint()
                                pixelPoint.x = tempX
                                pixelPoint.y = tempY
                                newPoints.add(pixelPoint)
                            }
                        } else {
                            var tempX = x1 - 1
                            while (tempX > x2) {
                                val tempY = y1 + (k * (tempX - x1)).roundToInt()
                                val pixelPoint = PixelPoint()
                                pixelPoint.x = tempX
                                pixelPoint.y = tempY
                                newPoints.add(pixelPoint)
                                tempX--
                            }
                        }
                        // Keyed by the insertion position i + 1 in the unmodified list.
                        hashMap[i + 1] = newPoints
                    } else {
                        val newPoints = ArrayList<PixelPoint>()
                        val x1 = list[i].x
                        val y1 = list[i].y
                        val x2 = list[i + 1].x
                        val y2 = list[i + 1].y
                        // Mirror of the x branch with the axes swapped; dy > dx guarantees that y2
                        // differs from y1.
                        val k = (x2 - x1).toFloat() / (y2 - y1)
                        if (y1 + 1 < y2) {
                            for (tempY in y1 + 1 until y2) {
                                val tempX = x1 + (k * (tempY - y1)).roundToInt()
                                val pixelPoint = PixelPoint()
                                pixelPoint.x = tempX
                                pixelPoint.y = tempY
                                newPoints.add(pixelPoint)
                            }
                        } else {
                            var tempY = y1 - 1
                            while (tempY > y2) {
                                val tempX = x1 + (k * (tempY - y1)).roundToInt()
                                val pixelPoint = PixelPoint()
                                pixelPoint.x = tempX
                                pixelPoint.y = tempY
                                newPoints.add(pixelPoint)
                                tempY--
                            }
                        }
                        hashMap[i + 1] = newPoints
                    }
                }
            }

            if (hashMap.size > 0) {
                // 插入新点
                var offset = 0
                for (entry in hashMap.entries) {
                    list.addAll(entry.key + offset, entry.value)
                    offset += entry.value.size

                    for (point in entry.value) {
                        LogUtils.debug("", "___填充的点," + entry.key + ",  " + point.x + " , " + point.y)
                    }
                }
            }

            LogUtils.debug("", "过滤后的距离超标的情况次数= $count")
        }
    }

    /**
     * 计算气泡距离哪个index最近
     *
     * @param markers 屏幕坐标
     * @param demoPoints 需要气泡的点
     */
    private fun assignNearestIndexes(markers: List<PixelPoint>, demoPoints: List<PointBounceAnimator>?) {
        // Points each photo bubble at the nearest marker of the final path by Manhattan pixel
        // distance, then moves it indexOffset markers further on, capped at the last one. Ties
        // keep the earlier marker. This replaces the sample-based index from
        // computeNearestIndexes, but keeps the bubble order it set.
        if (demoPoints != null) {
            var cumulation = 0
            for (demoPoint in demoPoints) {
                val i = cumulation++

                if (i == 0 || i == demoPoints.size - 1) {
                    // 起点和终点的气泡在前面已经设置好index
                    continue
                }

                // -1 survives only when markers is empty.
                var index = -1
                var distance = Integer.MAX_VALUE

                var markerCumulation = 0
                for (pixel in markers) {
                    val k = markerCumulation++

                    val dx = Math.abs(pixel.x - demoPoint.pixelX)
                    val dy = Math.abs(pixel.y - demoPoint.pixelY)
                    val d = dx + dy
                    if (d < distance) {
                        index = k
                        distance = d
                    }
                }
                // Example: nearest marker 40 of 45 with offset 6 gives min(46, 44) = 44.
                demoPoint.index = Math.min(index + indexOffset, markers.size - 1)
            }
        }
    }

    /**
     * 选取照片，非主线程执行
     *
     * @return 图片的点
     */
    private fun selectPicturePoints(route: VygRoute): ArrayList<VygPoint>? {
        // 确定最终的图片
        imageItems.clear()
        // Refills imageItems as a side effect and returns the distinct photo points in order of
        // first use. With no route points it installs the three default assets and returns null,
        // so no photo bubbles are built.
        if (CollectionUtils.isEmpty(route.points)) {
            imageItems.add(defaultImage1)
            imageItems.add(defaultImage2)
            imageItems.add(defaultImage3)
            return null
        }

        val imgs = mutableListOf<VygImage>()
        val pics = LinkedHashSet<VygPoint>()

        // 筛出图片类型
        val vygPoints = mutableListOf<VygPoint>()
        val picPoints = route.points

        for (wayPoint in picPoints) {
            if (wayPoint.style == VygPoint.TYPE_PIC) {
                vygPoints.add(wayPoint)
            }
        }

        // 每张图片对应的点
        val imagePoints = mutableListOf<VygPoint>()
        // imgs and imagePoints grow in step, so position j in both names one image and the point
        // it belongs to; a point with three images appears three times.
        for (wp in vygPoints) {
            if (CollectionUtils.isNotEmpty(wp.imageList)) {
                for (image in wp.imageList) {
                    imgs.add(image)
                    imagePoints.add(wp)
                }
            }
        }

        pics.clear()
        // More than five images are thinned evenly. Example: 12 images give step 2.4 and picks 0,
        // 2, 5, 7, 10. The largest pick, round(4 * step), stays below the size.
        if (imgs.size > maxImageCount) {
            val step = imgs.size.toFloat() / maxImageCount

            for (i in 0 until maxImageCount) {
                val index = (i * step).roundToInt()
                if (index in 0 until imgs.size) {
                    imageItems.add(imgs[index])
                }
                if (index in 0 until imagePoints.size) {
                    // pics is a LinkedHashSet, so two picks from one point add it once; the result
                    // can therefore be shorter than imageItems.
                    pics.add(imagePoints[index])
                }
            }
        } else {
            for (i in 0 until imgs.size) {
                pics.add(imagePoints[i])
                imageItems.add(imgs[i])
            }
        }

        // Photo points with no images also end up here: imageItems gets the defaults and the
        // returned list is empty.
        if (imageItems.size == 0) {
            imageItems.add(defaultImage1)
            imageItems.add(defaultImage2)
            imageItems.add(defaultImage3)
        } else {
            // 预加载图片
            for (image in imageItems) {
                if (image is VygImage) {
                    // Preloads thumbnails at size 100 for the chosen images only; the default
                    // asset strings fail the type check.
                    val url = RouteMediaHelper.resolveUrl(image.detail)
                    BitmapLoader.loadThumbnail(url, 100)
                }
            }
        }

        val picturePoints = ArrayList<VygPoint>()
        for (pic in pics) {
            picturePoints.add(pic)
        }
        return picturePoints
    }

    /**
     * 计算气泡指向的点，功能类似assignNearestIndexes()
     *
     * @param picturePoints 包含照片的点
     * @param samplePoints 抽稀后的点
     * @return 气泡指向的index
     */
    private fun computeNearestIndexes(picturePoints: ArrayList<VygPoint>?, samplePoints: List<VygLatLng>?): List<Int>? {
        // For each photo point, finds the nearest sample by straight-line distance in metres,
        // truncated to an Int, moves indexOffset samples ahead and caps at the last sample; equal
        // distances keep the earlier sample. Returns null if either list is null or empty.
        if (picturePoints == null || picturePoints.isEmpty() || CollectionUtils.isEmpty(samplePoints)) {
            return null
        }

        val indexes = ArrayList<Int>()
        for (picturePoint in picturePoints) {
            var cumulation = 0
            var index = -1
            var distance = Integer.MAX_VALUE

            for (samplePoint in samplePoints!!) {
                val i = cumulation++
                val d = AMapUtils.calculateLineDistance(
                        samplePoint.toLatLng(),
                        LatLng(picturePoint.lat, picturePoint.lng)
                ).toInt()

                if (d < distance) {
                    index = i
                    distance = d
                }
            }
            indexes.add(Math.min(indexOffset + index, samplePoints.size - 1))
        }

        // 按index排序
        if (indexes.size > 0) {
            var n1 = indexes.size - 1
            while (n1 >= 1) {
                val n2 = n1 - 1
                if (0 > n2) {
                    --n1
                    continue
                }
                var i = 0
                while (true) {
                    if (indexes[i] > indexes[i + 1]) {
                        // 从小到大排列。同时排列对应的照片点
                        val temp = indexes[i + 1]
                        indexes[i + 1] = indexes[i]
                        indexes[i] = temp
                        val picTemp = picturePoints[i + 1]
                        picturePoints[i + 1] = picturePoints[i]
                        picturePoints[i] = picTemp
                    }
                    if (i == n2) break
                    i++
                }
                --n1
            }
        }

        return indexes
    }

    /**
     * Started through CallalinConfig.executeTask. It reads the outer trackModel and imageItems,
     * and holds the temporary map view until the delayed step removes it.
     */
    private inner class MapOverlayTask(
            private val route: VygRoute,
            private val view: TextureMapView,
            private val layout: FrameLayout
    ) : Runnable {

        override fun run() {
            if (trackModel == null || CollectionUtils.isEmpty(trackModel!!.gpsPoints)) {
                notifyListener()
                return
            }

            val samplePoints = samplePoints(trackModel!!.gpsPoints)
            // Photo bubbles are built before drawing; their indexes refer to samples until
            // assignNearestIndexes recomputes them against pixels.
            val demoPoints = buildDemoPoints(route, samplePoints)

            // 展示行程路线
            val options = RouteOverlayOptions(route, trackModel)
            // Labels are hidden, and padding 20 is passed to the overlay that places the route on
            // the map for projection.
            options.setLabelVisible(false)
            options.setPadding(20)
            RouteOverlay(view.map, layout.context, options).show()

            if (samplePoints != null) {
                var markers: MutableList<PixelPoint> = mutableListOf()

                // 绘制完成后就可以转屏幕坐标了，这里需要延迟一下
                ToastUtils.postDelayed(Runnable {
                    // 点描
                    for (latLng in samplePoints) {
                        // Samples are projected in order, so markers[i] at first matches
                        // samplePoints[i]; deduplication and gap filling later break that
                        // one-to-one match.
                        val latLng2 = LatLng(latLng.lat, latLng.lng)
                        val screenPosition = toScreenPoint(view, latLng2.toMapLatLng())
                        markers.add(PixelPoint(screenPosition.x, screenPosition.y))
                    }

                    // 气泡对应的屏幕坐标
                    if (demoPoints != null) {
                        for (bounceAnimator in demoPoints) {
                            // Only photo bubbles exist at this point, each holding a VygPoint from
                            // selectPicturePoints; endpoint bubbles are added later with pixels
                            // taken from markers.
                            val latLng = bounceAnimator.point!!
                            val latLng2 = LatLng(latLng.lat, latLng.lng)
                            val screenPosition = toScreenPoint(view, latLng2.toMapLatLng())
                            bounceAnimator.pixelX = screenPosition.x
                            bounceAnimator.pixelY = screenPosition.y
                        }
                    }

                    // 后台处理屏幕坐标
                    CallalinConfig.executeTask(Runnable {
                        // Order matters: deduplication and gap filling settle the path before
                        // endpoint bubbles copy its first and last pixels and before indexes are
                        // assigned against it.
                        markers = removeDuplicatePoints(markers)
                        fillDistanceGaps(markers)
                        addEndpointLabels(markers, demoPoints)

                        // 计算气泡对应当前行程路线点索引
                        assignNearestIndexes(markers, demoPoints)
                        if (demoPoints != null) {
                            for (bounceAnimator in demoPoints) {
                                // Last cap, so no index points past the end of the path.
                                if (bounceAnimator.index >= markers.size) {
                                    bounceAnimator.index = markers.size - 1
                                }
                            }
                        }

                        // 抛回主线程
                        ToastUtils.post {
                            // Delivers the route, trackModel, imageItems, the pixel path and the
                            // bubbles in one call.
                            listener?.onDataReady(this@RouteVideoGenerator.route, trackModel, imageItems, markers, demoPoints)
                        }
                    })

                    // 移除地图视图
                    layout.removeView(view)
                    // The view is removed and destroyed right after the background task starts.
                    // That task works only on the pixel data computed above, not on the view.
                    view.onDestroy()
                }, 2000)
            }
        }

    }
}
