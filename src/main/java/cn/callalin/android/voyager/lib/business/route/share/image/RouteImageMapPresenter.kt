/*
 * Renders a route onto an AMap TextureMapView for a shareable image. The constructor applies a
 * custom style copied from assets and hides map text, buildings and zoom controls. drawRoute draws
 * the recorded GPS track as a polyline and fits the camera to it. It then adds labelled markers
 * for sites and for picture or text points, dropping any that would sit too close on screen to one
 * already placed. The markers list is the shared state behind that check, so the order of
 * placement decides which of two close candidates survives, and a final camera move covers the
 * track and every accepted marker.
 */
package cn.callalin.android.voyager.lib.business.route.share.image

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.IOUtils
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel
import cn.callalin.android.voyager.lib.business.record2.model.TrackModel
import cn.callalin.android.voyager.lib.business.route.RouteMediaHelper
import cn.callalin.android.voyager.lib.framework.imageload.BitmapLoader
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.route.VoyagerDirs
import cn.callalin.android.voyager.lib.framework.route.toMapLatLng
import cn.callalin.android.voyager.lib.framework.route.toWgsVygLatLng
import cn.callalin.android.voyager.lib.framework.widget.StrokeTextView
import cn.callalin.android.voyager.lib.util.BitmapProcessor.BitmapRounder
import cn.callalin.android.voyager.lib.util.DisplayUtils
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CustomMapStyleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

class RouteImageMapPresenter(private val mapView: TextureMapView) {

    /**
     * Minimum on-screen gap between markers, in pixels. isFarFromMarkers turns it into metres
     * using the map's current scale, so the result depends on the camera position at the moment
     * markers are added.
     */
    private val markerSpacing = DisplayUtils.dpToPx(50f)
    /**
     * Filled only by drawRoute and never cleared, so a second drawRoute call on the same presenter
     * also spaces its new markers against the earlier ones.
     */
    private val markers = mutableListOf<Marker>()

    init {
        val options = CustomMapStyleOptions()
        options.styleDataPath = copyAssetToFile("style.data")
        options.styleExtraPath = copyAssetToFile("style_extra.data")
        options.isEnable = true
        mapView.map.setCustomMapStyle(options)
        mapView.map.showMapText(false)
        mapView.map.showBuildings(false)
        mapView.map.uiSettings.isZoomControlsEnabled = false
        mapView.map.uiSettings.setLogoBottomMargin(-70)
    }

    // Copies a map style asset to local storage and returns its path, or null if no file was created.
    private fun copyAssetToFile(name: String): String? {
        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null
        var file: File? = null
        try {
            // Assets are read from map/image/. If opening or reading throws, file is still null
            // and the method returns null, before any existing copy is touched.
            inputStream = mapView.context.assets.open("map/image/$name")
            val buffer = inputStream.readBytes()
            file = File(VoyagerDirs.getMapDir(), name)
            if (file.exists()) {
                file.delete()
            }
            file.createNewFile()
            outputStream = FileOutputStream(file)
            outputStream.write(buffer)
        } catch (e: Exception) {
            LogUtils.error("ShareInfoMapPresenter", e.toString())
        } finally {
            IOUtils.closeQuietly(inputStream)
            IOUtils.closeQuietly(outputStream)
        }
        return file?.absolutePath
    }

    /**
     * The order of steps matters here: track first, camera fit, pause, sites, route points, then a
     * second camera fit. The spacing test reads the map scale left by the first fit.
     */
    fun drawRoute(route: VygRoute, trackModel: TrackModel) {
        val trackBounds = LatLngBounds.builder()
        val trackPoints = mutableListOf<LatLng>()
        trackModel.gpsPoints.forEach {
            // Track points go through toWgsVygLatLng, while sites and route points below use
            // toMapLatLng. At this point the bounds hold track points only.
            val latLng = it.toWgsVygLatLng().toLatLng()
            trackBounds.include(latLng)
            trackPoints.add(latLng)
        }
        mapView.map.addPolyline(PolylineOptions()
                .addAll(trackPoints)
                .color(Color.parseColor("#7c430d"))
                .width(DisplayUtils.dpToPx(2f).toFloat()))
        // Pads the bounds by 100 pixels on each side. This first fit sets the scale that every
        // later spacing test uses.
        mapView.map.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(trackBounds.build(), 100, 100, 100, 100))

        try {
            // Blocks the calling thread for 300 ms between the first camera move and marker
            // placement.
            Thread.sleep(300)
        } catch (e: Exception) {
            LogUtils.error("RouteImageMapPresenter", e.toString())
        }

        // Sites are placed before route points, so where the two crowd each other the site marker
        // wins. A site without geoPoint is skipped.
        route.siteGroup?.allSites?.forEach {
            if (it.geoPoint == null) return@forEach
            val point = LatLng(it.geoPoint?.lat ?: 0.0, it.geoPoint?.lng
                    ?: 0.0).toMapLatLng()
            if (isFarFromMarkers(point, markers)) {
                // Only accepted markers extend the bounds, so skipped sites do not widen the final
                // view.
                trackBounds.include(point)
                markers.add(createSiteMarker(it, point))
            }
        }
        route.points?.forEach {
            // Only picture and text points get markers. Points of any other style are ignored.
            if (it.style == VygPoint.TYPE_PIC || it.style == VygPoint.TYPE_TEXT) {
                val point = LatLng(it.lat, it.lng).toMapLatLng()
                if (isFarFromMarkers(point, markers)) {
                    trackBounds.include(point)
                    markers += createPointMarker(it, point)
                }
            }
        }
        // Spacing was measured at the earlier scale, so the on-screen gaps after this move can
        // differ from markerSpacing.
        mapView.map.moveCamera(CameraUpdateFactory.newLatLngBoundsRect(trackBounds.build(), 100, 100, 100, 100))
    }

    /**
     * Inflates the shared marker layout and renders it to an icon with fromView. Text points show
     * the text pointer and hide the cover circle. Picture points load mediaCover as a 100-size PNG
     * thumbnail, which the loader returns directly, and round it. If the loader returns null,
     * coverIv keeps its layout default.
     */
    private fun createPointMarker(point: VygPoint, lng: LatLng): Marker {
        val view = View.inflate(CallalinConfig.getContext(), R.layout.vyg__route_image_marker, null)
        view.findViewById<FrameLayout>(R.id.selectedFl).visibility = View.VISIBLE
        view.findViewById<ImageView>(R.id.iconIv).visibility = View.GONE
        if (point.style == VygPoint.TYPE_TEXT) {
            view.findViewById<ImageView>(R.id.pointerTv).setImageResource(R.drawable.vyg__route_point_text)
            view.findViewById<FrameLayout>(R.id.circleFl).visibility = View.GONE
        } else {
            view.findViewById<ImageView>(R.id.pointerTv).setImageResource(R.drawable.vyg__route_point_bg)
            val circleFl = view.findViewById<FrameLayout>(R.id.circleFl)
            circleFl.visibility = View.VISIBLE
            val bitmap = BitmapLoader.loadThumbnailWithFormat(RouteMediaHelper.resolveUrl(point.mediaCover),
                    100, Bitmap.CompressFormat.PNG)
            if (bitmap != null) {
                view.findViewById<ImageView>(R.id.coverIv).setImageBitmap(BitmapRounder.round(bitmap))
            }
        }
        view.findViewById<StrokeTextView>(R.id.titleTv).text = point.markerDesc
        val markerOptions = MarkerOptions()
        markerOptions.position(lng)
        markerOptions.icon(BitmapDescriptorFactory.fromView(view))
        // Uses the same anchor values as createSiteMarker, so both marker kinds line up on their
        // positions in the same way.
        markerOptions.anchor(0.5f, 0.51428574f)
        return mapView.map.addMarker(markerOptions)
    }

    /**
     * Site markers hide the selection frame and show iconIv with the place's icon, rounded, while
     * pointerTv and circleFl keep their layout defaults. A null thumbnail leaves iconIv as
     * inflated.
     */
    private fun createSiteMarker(placeModel: PlaceModel, lng: LatLng): Marker {
        val view = View.inflate(CallalinConfig.getContext(), R.layout.vyg__route_image_marker, null)
        view.findViewById<FrameLayout>(R.id.selectedFl).visibility = View.GONE
        view.findViewById<ImageView>(R.id.iconIv).visibility = View.VISIBLE
        val bitmap = BitmapLoader.loadThumbnailWithFormat(RouteMediaHelper.resolveUrl(placeModel.icon),
                100, Bitmap.CompressFormat.PNG)
        if (bitmap != null) {
            view.findViewById<ImageView>(R.id.iconIv).setImageBitmap(BitmapRounder.round(bitmap))
        }
        view.findViewById<StrokeTextView>(R.id.titleTv).text = placeModel.title
        val markerOptions = MarkerOptions()
        markerOptions.position(lng)
        markerOptions.icon(BitmapDescriptorFactory.fromView(view))
        markerOptions.anchor(0.5f, 0.51428574f)
        return mapView.map.addMarker(markerOptions)
    }

    // False when the position lies within markerSpacing screen pixels of an existing marker.
    private fun isFarFromMarkers(lng: LatLng, markers: List<Marker>): Boolean {
        for (marker in markers) {
            // calculateLineDistance returns metres and scalePerPixel gives metres per pixel. For
            // example, with markerSpacing at 150 px and a scale of 2 m per pixel, any position
            // closer than 300 m to an existing marker is rejected.
            if (AMapUtils.calculateLineDistance(lng, marker.position) < markerSpacing * mapView.map.scalePerPixel) {
                return false
            }
        }
        return true
    }

}
