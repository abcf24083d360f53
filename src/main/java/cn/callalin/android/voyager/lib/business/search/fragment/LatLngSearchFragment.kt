/*
 * Lets the user type a longitude and a latitude and turns them into a place through reverse
 * geocoding. onCreate takes the host activity as the SearchActionListener, initView wires the
 * toolbar and builds the two input views, and the toolbar's confirm button calls searchByLatLng.
 * That method checks the values, shows a loading dialog and starts an asynchronous lookup. Its
 * callback hands the resulting POI, carrying the typed coordinates, to the listener or shows an
 * error toast.
 */
package cn.callalin.android.voyager.lib.business.search.fragment

import android.os.Bundle
import android.view.View
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.BaseLayoutFragment
import cn.callalin.android.voyager.lib.business.search.SearchActionListener
import cn.callalin.android.voyager.lib.business.search.PoiSearchHelper
import cn.callalin.android.voyager.lib.business.search.latlng.LatLngInputView
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar
import cn.callalin.android.voyager.lib.util.ToastUtils

import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeResult

/**
 * 经纬度搜索页
 */

class LatLngSearchFragment : BaseLayoutFragment() {

    /**
     * Stays null if the host activity does not implement SearchActionListener, and the clear and
     * selection callbacks then do nothing.
     */
    private var searchListener: SearchActionListener? = null
    /**
     * Set in initView. While null, searchByLatLng reads the value as null and reports it as empty.
     */
    private var longitudeInput: LatLngInputView? = null
    private var latitudeInput: LatLngInputView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (activity is SearchActionListener) {
            searchListener = activity as SearchActionListener
        }
    }


    override fun initView(view: View?) {
        requireView().findViewById<CommonToolBar>(R.id.common_toolbar).setTitle("输入经纬度")
        // The left icon clears through the listener instead of closing the page.
        requireView().findViewById<CommonToolBar>(R.id.common_toolbar).setLeftIconClickListener(View.OnClickListener { searchListener?.onClear() })
        requireView().findViewById<CommonToolBar>(R.id.common_toolbar).setRightButton("确定", View.OnClickListener { searchByLatLng() })

        val lngView = requireView().findViewById<View>(R.id.lngLayout)
        longitudeInput = LatLngInputView(lngView, 0)
        val latView = requireView().findViewById<View>(R.id.latLayout)
        latitudeInput = LatLngInputView(latView, 1)
    }

    /**
     * Checks run in a fixed order and the first failure shows its toast and stops. For example,
     * lng 200 with an empty latitude gives the latitude-empty message, because the null checks
     * come before the range checks. Bounds are inclusive, so 180 passes and 180.1 is rejected.
     */
    private fun searchByLatLng() {
        val lat = latitudeInput?.decimalValue
        val lng = longitudeInput?.decimalValue

        if (lng == null) {
            ToastUtils.showToast("经度不能为空")
        } else if (lat == null) {
            ToastUtils.showToast("纬度不能为空")
        } else if (lng > 180 || lng < -180) {
            ToastUtils.showToast("经度输入不正确")
        } else if (lat > 90 || lat < -90) {
            ToastUtils.showToast("纬度输入不正确")
        } else {
            showLoadingDialog()
            // Longitude is passed before latitude.
            PoiSearchHelper.reverseGeocodeAsync(context!!, object : GeocodeSearch.OnGeocodeSearchListener {
                override fun onRegeocodeSearched(result: RegeocodeResult?, errorCode: Int) {
                    // The result can arrive after the fragment has gone, so the callback does
                    // nothing in that case.
                    if (!isDestroyedOrDetached) {
                        dismissLoadingDialog()
                        // A null POI means the lookup gave nothing usable, and the user gets the
                        // failure toast.
                        val poi = PoiSearchHelper.toPoiAddress(result, errorCode)
                        if (poi != null) {
                            if (StringUtils.isEmpty(poi.address)) {
                                poi.address = "未知位置"
                            }
                            // The typed coordinates overwrite whatever the geocoder returned, so
                            // the selected POI carries exactly what was entered.
                            poi.lat = lat
                            poi.lng = lng
                            searchListener?.onPoiSelected(poi, false)
                        } else {
                            ToastUtils.showToast("解析经纬度地址失败")
                        }
                    }
                }

                // Only reverse geocoding is requested here, so the forward callback is left empty.
                override fun onGeocodeSearched(geocodeResult: GeocodeResult?, i: Int) {

                }
            }, lng, lat, false)
        }
    }

    /**
     * There is nothing to fetch, because the page only reacts to input.
     */
    override fun loadData() {

    }

    override fun getContentLayoutId(): Int {
        return R.layout.vyg__search_latlng_fragment
    }

    override fun getStatName(): String {
        return "经纬度搜索页"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
