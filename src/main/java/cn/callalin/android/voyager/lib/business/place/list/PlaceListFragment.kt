/*
 * Shows places as markers on a map, with a toolbar area picker, a bottom card for the tapped place
 * and a toggle to a list view held in a child fragment. Two sources pick an area: the marker
 * manager, through its first callback, and the SelectAreaPopup. Each writes areaCode and
 * provinceCode, updates the toolbar title and passes the codes to the other source and to the list
 * fragment. The marker manager's second callback opens the card. The overlay is built in initView,
 * and onBackPressed and onDestroyView rely on it existing.
 */
package cn.callalin.android.voyager.lib.business.place.list

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.RelativeLayout
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.MapBaseFragment
import cn.callalin.android.voyager.lib.business.moment.detail.item.presenter.LikeUserAdapter
import cn.callalin.android.voyager.lib.business.place.detail.PlaceDetailActivity
import cn.callalin.android.voyager.lib.business.search.SearchLauncher
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.popup.selectarea.SelectAreaPopup
import cn.callalin.android.voyager.lib.framework.route.LocationPermissionHelper
import cn.callalin.android.voyager.lib.framework.stat.EventTracker
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.FormatUtils
import com.amap.api.maps.AMap
import com.amap.api.maps.model.CameraPosition
import kotlinx.android.synthetic.main.vyg__common_custom_toolbar.*
import kotlinx.android.synthetic.main.vyg__place_list_fragment.*

class PlaceListFragment : MapBaseFragment() {

    // False when the arguments or the key are missing, so the screen opens on the map unless a
    // caller asks for the list.
    private val listMode by lazy {
        arguments?.getBoolean("key.listMode", false) ?: false
    }

    // Assigned in initView; reading it before then throws.
    private lateinit var overlay: PlaceMarkerManager
    private var areaPopup: SelectAreaPopup? = null
    // When both codes are null, the whole country is shown and the title is reset to the
    // nationwide label.
    private var areaCode: String? = null
    private var provinceCode: String? = null
    private var mapMode: Boolean = true
    // Created on the first switch to list mode and then only hidden or shown, so its own state
    // survives mode switches.
    private var listFragment: PlaceListFragment2? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        EventTracker.track("场地-地图模式-页面pv")
        EventTracker.trackAsync("场地-地图模式-页面uv")
    }

    override fun getHeaderLayoutId(): Int = R.layout.vyg__common_custom_toolbar

    override fun getContentLayoutId(): Int = R.layout.vyg__place_list_fragment

    override fun initView(rootView: View?) {
        super.initView(rootView)
        showLocationButton(DisplayUtils.dpToPx(20f))
        initToolbar()
        // The marker callback sets only one code: a province clears areaCode and an area clears
        // provinceCode. Title, popup and list fragment are then synced so all three show the same
        // selection.
        overlay = PlaceMarkerManager(this, mapController, { areaName, areaCode, isProvince ->
            if (isProvince) {
                this.provinceCode = areaCode
                this.areaCode = null
            } else {
                this.areaCode = areaCode
                this.provinceCode = null
            }
            common_toolbar.titleView.text = areaName
            areaPopup?.applySelection(areaCode, isProvince)
            listFragment?.updateCodes(this.areaCode, this.provinceCode)
        }, { site ->
            showPlaceCard(site)
        })
        closeIv.setOnClickListener {
            hidePlaceCard()
        }
        // 地图缩小时，隐藏地点区块
        mapController.addCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(cameraPos: CameraPosition) {
            }

            // The zoom is cut to one decimal before the test. The card hides only when zoomed out
            // past city level with no area or province chosen. If the city zoom is 10 and the
            // camera stops at 8.5 with both codes null, the card hides; with a province chosen, it
            // stays.
            override fun onCameraChangeFinish(cameraPos: CameraPosition) {
                val currentZoom = cameraPos.zoom
                if (FormatUtils.formatOneDecimal(currentZoom.toDouble()).toFloat() < overlay.getCityZoom()
                    && StringUtils.isEmpty(areaCode)
                    && StringUtils.isEmpty(provinceCode)
                ) {
                    hidePlaceCard()
                }
            }
        })

        // Switching after the toolbar is set up lets updateModeView relabel the toggle and attach
        // the list fragment.
        if (listMode) {
            mapMode = false
            updateModeView()
        }

        searchLl.setOnClickListener {
            SearchLauncher.startSearch(null, 1)
        }
    }

    override fun loadContent() {
    }

    private fun initToolbar() {
        common_toolbar.titleView.text = "全国"
        common_toolbar.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vyg__icon_arrow_down, 0)
        common_toolbar.titleView.compoundDrawablePadding = DisplayUtils.dpToPx(4f)
        common_toolbar.titleView.setOnClickListener {
            // The popup is built on the first tap with the current codes, and later taps only
            // toggle it. The title arrow points up while the popup shows, and the dismiss listener
            // turns it back down.
            if (areaPopup == null) {
                areaPopup = SelectAreaPopup(activity!!,
                    false,
                    true,
                    provinceCode,
                    areaCode) { areaName, areaCode, provinceCode ->
                    if (areaCode != this@PlaceListFragment.areaCode) {
                        hidePlaceCard()
                    }
                    this@PlaceListFragment.areaCode = areaCode
                    this@PlaceListFragment.provinceCode = provinceCode
                    common_toolbar.titleView.text = areaName
                    overlay.selectArea(areaCode, provinceCode)
                    listFragment?.updateCodes(areaCode, provinceCode)
                }
                areaPopup!!.setOnDismissListener {
                    common_toolbar.titleView.setCompoundDrawablesWithIntrinsicBounds(0,
                        0,
                        R.drawable.vyg__icon_arrow_down,
                        0)
                }
                common_toolbar.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vyg__icon_arrow_up, 0)
                areaPopup!!.showAsDropDown(common_toolbar.titleView)
            } else {
                // A tap while the popup is open closes it instead of opening a second one.
                if (areaPopup!!.isShowing) {
                    areaPopup!!.dismiss()
                } else {
                    common_toolbar.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vyg__icon_arrow_up, 0)
                    areaPopup!!.showAsDropDown(common_toolbar.titleView)
                }
            }
        }
        common_toolbar.setRightText("列表模式", View.OnClickListener {
            // The popup is closed first so it does not stay over the other mode.
            areaPopup?.dismiss()
            mapMode = !mapMode
            updateModeView()
        })
        common_toolbar.setLeftIconClickListener(View.OnClickListener {
            //界面左侧的icon被点击时回调
            goBack()
        })
    }

    // The location button is raised by the card's height: 204dp without occupiers and 256dp with
    // the occupier row. hidePlaceCard sets it back to 20dp.
    private fun showPlaceCard(site: PlaceModel) {
        placeCardView.visibility = View.VISIBLE
        if (CollectionUtils.isEmpty(site.occupiers?.userList)) {
            occupierInfoRl.visibility = View.GONE
            occupierLogoIv.visibility = View.GONE
            // Without occupiers the close icon sits in the corner with zero margins. The occupier
            // branch below moves it inward.
            showLocationButton(DisplayUtils.dpToPx(204f))
            (closeIv.layoutParams as RelativeLayout.LayoutParams).rightMargin = 0
            (closeIv.layoutParams as RelativeLayout.LayoutParams).topMargin = 0
        } else {
            occupierInfoRl.visibility = View.VISIBLE
            occupierLogoIv.visibility = View.VISIBLE
            AsImage.ofBitmap(site.occupiers?.logo).into(occupierLogoIv)
            showLocationButton(DisplayUtils.dpToPx(256f))
            (closeIv.layoutParams as RelativeLayout.LayoutParams).rightMargin = DisplayUtils.dpToPx(10f)
            (closeIv.layoutParams as RelativeLayout.LayoutParams).topMargin = DisplayUtils.dpToPx(8f)
            occupierRv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            occupierRv.adapter = LikeUserAdapter(site.occupiers?.userList,
                R.drawable.vyg__shape_o_r100_s3_f3f6fa)
            // The single nickname shows only for exactly one occupier. A null list counts as size
            // 0, so the name is hidden.
            if ((site.occupiers?.userList?.size ?: 0) == 1) {
                occupierNameTv.visibility = View.VISIBLE
                occupierNameTv.text = site.occupiers?.userList?.firstOrNull()?.nickName
            } else {
                occupierNameTv.visibility = View.GONE
            }
        }
        PlaceCardBinder.bindPlace(site, placeDetailLl)
        // The listener is replaced on every call, so a tap opens the place shown last.
        placeCardView.setOnClickListener {
            PlaceDetailActivity.start(site.siteId)
        }
    }

    private fun hidePlaceCard() {
        placeCardView.visibility = View.GONE
        showLocationButton(DisplayUtils.dpToPx(20f))
    }

    // The toggle label names the mode a tap switches to. commitAllowingStateLoss lets the change
    // run even after the state is saved, but then the change may be lost on restore.
    private fun updateModeView() {
        val tran = childFragmentManager
        if (mapMode) {
            common_toolbar.rightTextView.text = "列表模式"
            listFragment?.let {
                tran.beginTransaction().hide(it).commitAllowingStateLoss()
            }
        } else {
            common_toolbar.rightTextView.text = "地图模式"
            var fragment = listFragment
            if (fragment == null) {
                // The new fragment gets the current codes. Later changes reach it only through
                // updateCodes.
                fragment = PlaceListFragment2.newInstance(areaCode, provinceCode)
                listFragment = fragment
                tran.beginTransaction()
                    .add(R.id.listModeFragment, listFragment!!)
                    .commitAllowingStateLoss()
            } else {
                tran.beginTransaction()
                    .show(fragment)
                    .commitAllowingStateLoss()
            }

            // 切换到列表页面
            EventTracker.track("场地-地图模式-点击切换列表")
        }
    }

    override fun onBackPressed(): Boolean {
        // Back is handled in order: close the popup, then let the overlay undo a focused
        // selection, and only then use the default. Returns true whenever this fragment used the
        // press.
        if (areaPopup != null && areaPopup!!.isShowing) {
            areaPopup!!.dismiss()
        } else if (overlay.focusOnSelection()) {
            // Once the overlay gives up its selection, the screen resets to nationwide and map
            // mode, and the popup and list fragment are cleared to match.
            common_toolbar.titleView.text = "全国"
            areaCode = null
            provinceCode = null
            listFragment?.updateCodes(this.areaCode, this.provinceCode)
            areaPopup?.applySelection(null, true)
            mapMode = true
            updateModeView()
        } else {
            return super.onBackPressed()
        }
        return true
    }

    override fun locate() {
        // The overlay state changes only from the callback, which runs once permission is granted.
        LocationPermissionHelper.requestLocationPermission(CallalinConfig.getCurrentActivity(), Runnable {
            mapController.setOverlayState(true, true)
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after the base class tears down the view, so the marker manager can free what it
        // holds from the map.
        overlay.release()
    }
}
