/*
 * Keeps the point being composed on the publish screen and writes each edit straight into that
 * shared VygPoint, which callers can also reach through the public point property. At construction
 * it fixes whether content already exists. If the address is empty, it also starts a reverse
 * geocode whose callback fills in the address and city later. Image edits keep a comma-separated
 * list of local paths in step with point.localImages. When the view is null, the steps that need
 * it are skipped.
 */
package cn.callalin.android.voyager.lib.business.point.presenter

import android.text.TextUtils
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.business.point.PointUtils
import cn.callalin.android.voyager.lib.business.point.fragment.PublishPointFragment
import cn.callalin.android.voyager.lib.business.search.PoiSearchHelper
import cn.callalin.android.voyager.lib.framework.audio.record.AudioRecordResult
import cn.callalin.android.voyager.lib.framework.model.VygImage
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.framework.model.VygRoadCondition
import cn.callalin.android.voyager.lib.framework.route.setRouteSign
import cn.callalin.android.voyager.lib.util.UriUtils
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeResult

/**
 * 打点相关Presenter
 */
class MakePointPresenter(var point: VygPoint, private var mode: Int, private var view: PublishPointFragment?) {

    private val TAG = "MakePointPresenter"

    /**
     * Comma-separated local image paths, seeded from point.localImages, extended by setImages and
     * written back to the point.
     */
    private var localImagePaths: String
    /**
     * Computed only once in init, so isContentReady ignores any edits made afterwards.
     */
    private val hasContent: Boolean

    init {
        // mode 3: only the point content is edited
        hasContent = if (mode == 3) {
            if (point.style == VygPoint.TYPE_PIC) {
                !TextUtils.isEmpty(point.images)
            } else if (point.style == VygPoint.TYPE_AUDIO) {
                !TextUtils.isEmpty(point.audioUrl)
            } else if (point.style == VygPoint.TYPE_TEXT) {
                !TextUtils.isEmpty(point.description)
            } else false
        } else {
            // Outside mode 3, content counts as present when any of pid, localId or rid is
            // positive, meaning the point already exists.
            point.pid > 0 || point.localId > 0 || point.rid > 0
        }
        localImagePaths = if (point.localImages == null) "" else point.localImages
        if (TextUtils.isEmpty(point.address)) {
            // With no view context, no lookup starts and the address stays empty.
            view?.context?.let {
                PoiSearchHelper.reverseGeocodeAsync(it, object : GeocodeSearch.OnGeocodeSearchListener {
                    override fun onRegeocodeSearched(result: RegeocodeResult?, resultCode: Int) {
                        val poiAddress = PoiSearchHelper.toPoiAddress(result, resultCode)
                        // The callback can arrive after other edits, and it overwrites address and
                        // city only when the address found is non-empty.
                        if (poiAddress != null && StringUtils.isNotEmpty(poiAddress.address)) {
                            point.address = poiAddress.address
                            point.cityName = poiAddress.cityName
                        }
                    }

                    override fun onGeocodeSearched(geocodeResult: GeocodeResult?, resultCode: Int) {}
                }, point.lng, point.lat, false)
            }
        }
    }

    fun isContentReady(): Boolean {
        return hasContent
    }

    fun refreshRouteSign() {
        val roadConditions = PointUtils.loadRoadConditions(point.routeSign)
        view?.setRoadConditions(roadConditions)
    }

    fun setRoadCondition(roadCondition: VygRoadCondition?) {
        point.setRouteSign(roadCondition)
    }

    fun setDescription(content: String) {
        point.description = content
    }

    fun getDescription(): String? {
        return point.description
    }

    fun getImageUrls(): List<String>? {
        return when {
            // A non-empty imageList wins and yields each image's detail; otherwise the images
            // string is split on commas; otherwise null.
            CollectionUtils.isNotEmpty(point.imageList) -> {
                point.imageList.map { it.detail }
            }
            !TextUtils.isEmpty(point.images) -> {
                point.images.split(",")
            }
            else -> null
        }
    }

    /**
     * Expects at least one image, since images[0] becomes the cover; the previous imageList is
     * replaced, with detail, list and src all set to the same path.
     */
    fun setImages(images: List<String>) {
        point.style = VygPoint.TYPE_PIC
        point.imageList = ArrayList()
        val localImageList = localImagePaths.split(",")
        var realImages = ""
        for (image in images) {
            // Builds "a,b," for ["a","b"]; the trailing comma is cut off when point.images is
            // assigned.
            realImages += image + ","
            val img = VygImage()
            img.detail = image
            img.list = image
            img.src = image
            point.imageList.add(img)
            // Only local URLs not already in the list from before this call are appended, each
            // with a leading comma.
            if (!localImageList.contains(image) && UriUtils.isLocalUrl(image)) {
                localImagePaths += "," + image
            }
        }
        point.mediaCover = images[0]
        point.images = realImages.substring(0, realImages.length - 1)
        // Starting from an empty list, the first append gives ",/sd/a.jpg", and this strips it to
        // "/sd/a.jpg".
        if (localImagePaths.isNotEmpty() && localImagePaths.startsWith(",")) {
            localImagePaths = localImagePaths.substring(1)
        }
        point.localImages = localImagePaths
    }

    /**
     * Returns the point to text style; description and localImages are kept.
     */
    fun clearMedia() {
        point.style = VygPoint.TYPE_TEXT
        point.mediaCover = ""
        point.videoUrl = ""
        point.duration = 0
        point.audioUrl = ""
        point.images = ""
        point.imageList?.clear()
    }

    fun setVideo(filePath: String, videoUrl: String, duration: Long) {
        point.style = VygPoint.TYPE_VIDEO
        // The cover is the local file path, while videoUrl is stored separately.
        point.mediaCover = filePath
        point.videoUrl = videoUrl
        point.duration = duration
    }

    fun setAudio(result: AudioRecordResult) {
        // The recorded duration is integer-divided by 1000, so 4500 becomes 4.
        point.duration = result.duration / 1000
        point.audioUrl = result.filePath
    }

}
