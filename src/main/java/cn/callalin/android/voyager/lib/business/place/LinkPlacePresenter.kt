/*
 * Loads places near a coordinate and shows them as a single-choice list inside layoutPlace, with
 * imgShrink toggling it between expanded and collapsed. loadPlaces runs the fetch inside
 * CallalinConfig.executeTask and hands the result to applyPlaces through ToastUtils.post.
 * applyPlaces hides the section on a null or empty result, or calls showPlaceItems. showPlaceItems
 * wraps each place in a SelectablePlace, preselects one and installs a new PlaceListAdapter.
 * getSelectedPlace reads the choice back from that adapter, so it returns null until a non-empty
 * result has been shown.
 */
package cn.callalin.android.voyager.lib.business.place

import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.LogUtils
import cn.callalin.android.core.utils.ToastUtils
import cn.callalin.android.ui.widget.xrecyclerview.SafeRecyclerView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.place.list.PlaceApi
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel
import cn.callalin.android.voyager.lib.framework.widget.MaxHeightFrameLayout

/**
 * 功能：关联地址选择
 */
class LinkPlacePresenter {
    val layoutPlace: ViewGroup
    private val imgShrink: ImageView
    val choosePoiFragment: ChoosePlaceFragment
    /**
     * Replaced on every non-empty result, so it always reflects the most recently shown list.
     */
    private var adapter: PlaceListAdapter? = null

    constructor(layoutPlace: ViewGroup, imgShrink: ImageView, choosePoiFragment: ChoosePlaceFragment) {
        this.layoutPlace = layoutPlace
        this.imgShrink = imgShrink
        this.choosePoiFragment = choosePoiFragment
    }

    /**
     * Fetches on a background task and applies the result through ToastUtils.post. The fragment
     * is checked before the fetch and again before applying, because it can detach while the
     * request runs.
     */
    fun loadPlaces(latitude: Double, longitude: Double, distance: Int, place: PlaceModel? = null) {
        CallalinConfig.executeTask {
            if (!choosePoiFragment.isDestroyedOrDetached()) {
                var result: List<PlaceModel>? = null
                try {
                    val api = PlaceApi()
                    // fetchNearby takes longitude before latitude, the reverse of loadPlaces's
                    // parameter order.
                    result = api.fetchNearby(longitude, latitude, distance)
                } catch (e: Exception) {
                    // Any exception leaves result null, which applyPlaces treats as no places and
                    // hides the section; only the message is logged.
                    LogUtils.error("LinkPlacePresenter", e.message)
                }
                ToastUtils.post {
                    if (!choosePoiFragment.isDestroyedOrDetached()) {
                        applyPlaces(result, place)
                    }
                }
            }
        }
    }

    fun getSelectedPlace(): PlaceModel? {
        // This is null when no adapter exists yet or when no row is selected. A row becomes
        // deselected when the user taps the already selected one.
        return adapter?.dataList?.filter { it.selected }?.firstOrNull()?.place
    }

    private fun applyPlaces(list: List<PlaceModel>?, place: PlaceModel?) {
        list ?: kotlin.run {
            adapter?.clearItems()
            layoutPlace.visibility = View.GONE
            imgShrink.visibility = View.GONE
            return
        }
        // An empty list hides the section the same way a null one does.
        if (list.isNullOrEmpty()) {
            adapter?.clearItems()
            layoutPlace.visibility = View.GONE
            imgShrink.visibility = View.GONE
        } else {
            showPlaceItems(list, place)
        }
    }

    /**
     * Expanding shows both the list and its height-limited container, and sets imgShrink to the
     * shrink icon.
     */
    private fun expandPlaceList() {
        val placeRecyclerView = layoutPlace.findViewById<SafeRecyclerView>(R.id.placeRecyclerView)
        placeRecyclerView.visibility = View.VISIBLE
        val wrapHeightViewPager = layoutPlace.findViewById<MaxHeightFrameLayout>(R.id.wrapHeightViewPager)
        wrapHeightViewPager.visibility = View.VISIBLE
        imgShrink.visibility = View.VISIBLE
        imgShrink.setImageResource(R.drawable.vyg__choose_point_shrink)
    }

    private fun collapsePlaceList() {
        val placeRecyclerView = layoutPlace.findViewById<SafeRecyclerView>(R.id.placeRecyclerView)
        placeRecyclerView.visibility = View.GONE
        val wrapHeightViewPager = layoutPlace.findViewById<MaxHeightFrameLayout>(R.id.wrapHeightViewPager)
        wrapHeightViewPager.visibility = View.GONE
        imgShrink.visibility = View.VISIBLE
        imgShrink.setImageResource(R.drawable.vyg__choose_point_expand)
    }

    private fun showPlaceItems(list: List<PlaceModel>, place: PlaceModel?) {
        layoutPlace.visibility = View.VISIBLE
        expandPlaceList()
        // The listener is set again on every showPlaceItems call. It toggles based on the list's
        // current visibility and then always collapses the fragment's panel.
        imgShrink.setOnClickListener {
            var placeRecyclerView = layoutPlace.findViewById<SafeRecyclerView>(R.id.placeRecyclerView)
            if (placeRecyclerView.visibility == View.VISIBLE) {
                collapsePlaceList()
            } else {
                expandPlaceList()
            }
            choosePoiFragment.collapsePanel()
        }

        // Tapping the title only expands; it never collapses.
        layoutPlace.findViewById<TextView>(R.id.tvPlaceTitle).setOnClickListener {
            expandPlaceList()
        }

        var placeRecyclerView = layoutPlace.findViewById<SafeRecyclerView>(R.id.placeRecyclerView)
        placeRecyclerView.layoutManager = LinearLayoutManager(choosePoiFragment.context)

        var tempList = arrayListOf<SelectablePlace>()
        list.forEachIndexed { index, placeModel ->
            var placeTemp = SelectablePlace(placeModel)
            // The first place is preselected, so a freshly shown list always has a selection.
            if (index == 0) {
                placeTemp.selected = true
            }
            tempList.add(placeTemp)
        }
        //当前选中某个地点
        if (null != place) {
            // Matching is by title only, and the first match wins. For example, with [A, B, C] and
            // a place titled like B, A is cleared and B is selected. If the title matches A, A is
            // cleared and then set again. With no match, A stays selected.
            tempList.firstOrNull { it.place.title == place.title }?.let {
                tempList.firstOrNull()?.selected = false //设置第一个不被选中
                it.selected = true
            }
        }

        adapter = PlaceListAdapter(tempList)
        layoutPlace.findViewById<SafeRecyclerView>(R.id.placeRecyclerView).adapter = adapter
    }
}
