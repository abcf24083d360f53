/*
 * Draws province polygons on an AMap map and lets the user pick a province by tapping it.
 * addPolygons groups polygons under their Provinces key. onMapClick finds the first province whose
 * polygons contain the tap, recolours it, caches its bounds and animates the camera there. The
 * animation callback then moves a hidden marker to the province centre and opens its info window,
 * which getInfoWindow builds. selectedProvince and selectedMarker carry state between these steps,
 * and clearSelection undoes the colouring and the camera move.
 */
package cn.callalin.android.voyager.lib.business.ucenter.shareinfo

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.core.utils.IOUtils
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.map.controller.AMapController
import cn.callalin.android.voyager.lib.business.map.listener.MapLayerType
import cn.callalin.android.voyager.lib.framework.route.VoyagerDirs
import cn.callalin.android.voyager.lib.util.DisplayUtils
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.CustomMapStyleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polygon
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

/**
 * Construction uses controller.aMap and controller.mapView.context right away, so the controller's
 * map must already exist.
 */
class ShareInfoMapPresenter(private val controller: AMapController) :
        AMap.InfoWindowAdapter, AMap.OnMapClickListener {

    /**
     * Last province picked by onMapClick. clearSelection leaves it set, so tapping the same
     * province again takes the reselect branch.
     */
    private var selectedProvince: Provinces? = null

    /**
     * A single invisible marker, created on the first selection and moved after that. Its object
     * is the province, so the info window can read that province's data.
     */
    private var selectedMarker: Marker? = null

    /**
     * ARGB with alpha 0x80 over the same RGB as fillColor, so selected polygons are drawn
     * half-transparent.
     */
    private val selectedFillColor = Color.parseColor("#808287ff")
    private val fillColor = Color.parseColor("#8287ff")

    /**
     * One province may own several polygons, and all of them are recoloured together.
     */
    private val polygonsByProvince = HashMap<Provinces, MutableList<Polygon>>()
    /**
     * Filled lazily, from all of a province's polygon points, the first time that province is
     * selected.
     */
    private val boundsByProvince = HashMap<Provinces, LatLngBounds>()
    /**
     * Anchor point for the info-window marker. addPolygons overwrites it for each model, so the
     * last model of a province wins.
     */
    private val centerByProvince = HashMap<Provinces, LatLng>()

    init {
        val options = CustomMapStyleOptions()
        options.apply {
            // Both assets are copied to files because the style options take paths. A failed copy
            // can leave a path null.
            styleDataPath = copyAssetToFile("style.data")
            styleExtraPath = copyAssetToFile("style_extra.data")
            isEnable = true
        }

        controller.onLayerChanged(MapLayerType.GAODE_2D)
        controller.aMap.setCustomMapStyle(options)
        controller.aMap.uiSettings.setLogoBottomMargin(-70)
        controller.aMap.uiSettings.isScaleControlsEnabled = false
        controller.aMap.showMapText(false)
        // With this adapter, every info window, including the selected marker's, comes from
        // getInfoWindow.
        controller.aMap.setInfoWindowAdapter(this)
        controller.addMapClickListener(this)

        resetCamera()
    }

    fun getController() = controller

    fun getFillColor(): Int {
        return fillColor
    }

    /**
     * Fixed zoom and centre, shared by init and clearSelection.
     */
    private fun resetCamera() {
        controller.zoomTo(3.4f)
        controller.aMap.moveCamera(CameraUpdateFactory.newLatLng(LatLng(33.757770, 104.600000)))
    }

    fun addPolygons(options: List<PolygonModel>) {
        options.forEach {
            val polygon = controller.aMap.addPolygon(it.options)

            // Creates the province's list on its first polygon, so later polygons append to it.
            if (polygonsByProvince[it.data] == null) {
                polygonsByProvince[it.data] = ArrayList()

            }
            polygonsByProvince[it.data]!!.add(polygon)
            centerByProvince[it.data] = it.center
        }
    }

    // Copies an asset from map/footprint/ into the map directory and returns the copy's path
    private fun copyAssetToFile(fileName: String): String? {
        var resultFile: File? = null
        var inputStream: InputStream? = null
        var fout: FileOutputStream? = null

        try {
            val context = controller.mapView.context
            inputStream = context.assets.open("map/footprint/$fileName")
            // The whole asset is read into memory before the target is touched, so an unreadable
            // asset leaves any existing copy in place.
            val buffer = inputStream.readBytes()
            resultFile = File(VoyagerDirs.getMapDir(), fileName)
            // An old copy is deleted and recreated, so each run writes fresh content.
            if (resultFile.exists()) {
                resultFile.delete()
            }
            resultFile.createNewFile()
            fout = FileOutputStream(resultFile)
            fout.write(buffer)
        } catch (e: Exception) {
            LogUtils.error("ShareInfoMapPresenter", e.toString())
        } finally {
            // Closes both streams quietly; either one may still be null here.
            IOUtils.closeQuietly(inputStream)
            IOUtils.closeQuietly(fout)
        }

        return resultFile?.absolutePath
    }

    /**
     * A null polygon is ignored.
     */
    private fun setPolygonSelected(polygon: Polygon?, selected: Boolean) {
        if (selected) {
            polygon?.fillColor = selectedFillColor
        } else {
            polygon?.fillColor = fillColor
        }
    }

    @SuppressLint("SetTextI18n")
    private fun createInfoWindowView(marker: Marker): View {
        val infoWindow = View.inflate(controller.mapView.context, R.layout.vyg__share_info_window, null)
        val data = marker.`object`
        // Markers whose object is not a Provinces get the inflated layout unfilled.
        if (data is Provinces) {
            infoWindow.findViewById<TextView>(R.id.titleTv).text = "去过${data.count}个城市"
            infoWindow.findViewById<TextView>(R.id.citiesTv).text = data.cityNames
            // The close button runs clearSelection, which also hides this window.
            infoWindow.findViewById<ImageView>(R.id.closeIv).setOnClickListener {
                clearSelection()
            }
        }
        return infoWindow
    }

    /**
     * Hides the window, restores the normal fill on the selected province's polygons and recentres
     * the camera. selectedProvince and the cached bounds are kept.
     */
    fun clearSelection() {
        selectedMarker?.hideInfoWindow()

        polygonsByProvince[selectedProvince]?.forEach {
            setPolygonSelected(it, false)
        }

        resetCamera()
    }

    private fun animateToBounds(bounds: LatLngBounds?) {
        // Fits the bounds with 40dp padding on the left, right and top and 50dp at the bottom,
        // over 200 ms.
        controller.aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds,
                DisplayUtils.dpToPx(40f),
                DisplayUtils.dpToPx(40f),
                DisplayUtils.dpToPx(40f),
                DisplayUtils.dpToPx(50f)),
                200,
                object : AMap.CancelableCallback {
                    // Runs once the fit ends. onMapClick assigns selectedProvince right after
                    // starting the animation, so the centre and the marker's object refer to the
                    // new province.
                    override fun onFinish() {
                        val lng = centerByProvince[selectedProvince]
                        if (selectedMarker == null) {
                            // With alpha 0 and no clicks, only the marker's info window is
                            // visible.
                            selectedMarker = controller.aMap.addMarker(
                                    MarkerOptions().position(lng)
                                            .setInfoWindowOffset(0, 100)
                                            .alpha(0f))
                            selectedMarker?.isClickable = false
                        } else {
                            selectedMarker?.position = lng
                        }
                        selectedMarker?.`object` = selectedProvince
                        selectedMarker?.showInfoWindow()

                        // A second short pan puts the province centre, where the window is
                        // anchored, in the middle of the view.
                        controller.aMap.animateCamera(
                                CameraUpdateFactory.newLatLng(lng),
                                200, null)
                    }

                    override fun onCancel() {

                    }
                })
    }

    override fun onMapClick(latLng: LatLng) {
        // forEach is inline, so each return exits onMapClick. Only the first province containing
        // the tap is handled, and a tap outside every polygon does nothing.
        polygonsByProvince.forEach { entry ->
            if (entry.value.any { it.contains(latLng) }) {
                entry.value.forEach {
                    setPolygonSelected(it, true)
                }

                // When the current province is tapped again, it is recoloured and refitted from
                // its cached bounds.
                if (entry.key == selectedProvince) {
                    animateToBounds(boundsByProvince[entry.key])
                    return
                }

                // The previous province goes back to the normal fill. On the first selection
                // selectedProvince is null and no entry matches.
                polygonsByProvince[selectedProvince]?.forEach {
                    setPolygonSelected(it, false)
                }

                var bounds = boundsByProvince[entry.key]
                // Bounds are built once, from every point of every polygon of the province, and
                // then cached.
                if (bounds == null) {
                    val boundsBuilder = LatLngBounds.builder()
                    entry.value.forEach { polygon ->
                        polygon.points.forEach {
                            boundsBuilder.include(it)
                        }
                    }
                    bounds = boundsBuilder.build()
                    boundsByProvince[entry.key] = bounds
                }

                animateToBounds(bounds)
                // Assigned after the animation starts; the callback reads it only when the
                // animation finishes.
                selectedProvince = entry.key
                return
            }
        }
    }

    /**
     * Returns null because getInfoWindow always supplies the whole view.
     */
    override fun getInfoContents(marker: Marker): View? {
        return null
    }

    override fun getInfoWindow(marker: Marker): View {
        return createInfoWindowView(marker)
    }
}
