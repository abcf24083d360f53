/*
 * Shows photos grouped under location headers in a three-column grid, lets the user pick photos,
 * and returns the chosen points to the calling activity. The argument map of HeaderKey to photo
 * models comes wrapped in a LinkedHashMapWrapper. checkArguments requires that map, and loadData
 * builds the grid from it through PhotoSelectAdapter. A scroll listener keeps the floating bar
 * autoMatchHeader in step with the group at the top, and slides it up as the next group's header
 * approaches. AddressResolveTask reverse-geocodes each header and posts row and bar refreshes,
 * while currentHeader links the listener, the select-all button and updateHeaderView.
 */
package cn.callalin.android.voyager.lib.business.route.detail.fragment

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.BaseLayoutFragment
import cn.callalin.android.voyager.lib.business.route.detail.HeaderKey
import cn.callalin.android.voyager.lib.business.route.detail.LinkedHashMapWrapper
import cn.callalin.android.voyager.lib.business.route.detail.adapter.PhotoSelectAdapter
import cn.callalin.android.voyager.lib.business.search.PoiSearchHelper
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress
import cn.callalin.android.voyager.lib.framework.model.VygGpsModel
import cn.callalin.android.voyager.lib.framework.model.VygPoint
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar
import cn.callalin.android.voyager.lib.framework.widget.GridSpacingItemDecoration
import cn.callalin.android.voyager.lib.util.ToastUtils

class AutoMatchFragment : BaseLayoutFragment(), PhotoSelectAdapter.SelectionListener {

    /**
     * Number of grid columns, also given to the item decoration; full-width rows span all of them
     * and photos take one cell.
     */
    private  val spanCount = 3
    /**
     * Resolved once, on first access, from the "key.matchImage" argument; it is null when the
     * argument is missing or is not a LinkedHashMapWrapper.
     */
    private val map: LinkedHashMap<HeaderKey, ArrayList<VygGpsModel>>? by lazy {
        val serializable = arguments?.getSerializable("key.matchImage");
        (serializable as? LinkedHashMapWrapper)?.map;
    }

    private var adapter: PhotoSelectAdapter? = null
    /**
     * Holds the data item at the first visible position, either a HeaderKey or a VygGpsModel, and
     * is assigned only by the scroll listener; readers assume it is set, since reading a lateinit
     * before assignment throws.
     */
    private lateinit var  currentHeader:Any

    override fun getContentLayoutId(): Int {
        return R.layout.vyg__route_auto_match_fragment
    }

    override fun checkArguments(): Boolean {
        // Passes only when the argument map was found with the expected wrapper type.
        return map != null
    }

    override fun initView(view: View?) {
        setupToolbar()
    }

    override fun loadData() {
        // The non-null assertion relies on the map having been found, which checkArguments
        // reports.
        setupRecyclerView(map!!)
    }

    private fun setupToolbar() {

        // This lookup and the two below all find the same toolbar.
        val bar = view!!.findViewById<CommonToolBar>(R.id.common_toolbar)

        bar.titleView.text = "照片匹配"
        view!!.findViewById<CommonToolBar>(R.id.common_toolbar).apply {
            setLeftIconClickListener {
                val activity = activity
                // Finishes the host only while this fragment is still attached and an activity
                // exists.
                if (activity != null && isAdded) {
                    activity.finish()
                }
            }
        }

        view!!.findViewById<CommonToolBar>(R.id.common_toolbar).apply {
            setRightButton("确定") { submitSelection() }
        }
    }

    private fun setupRecyclerView(map: LinkedHashMap<HeaderKey, ArrayList<VygGpsModel>>) {

        showContentKeepError()


        val photoSelectAdapter = PhotoSelectAdapter(map, this)
        adapter = photoSelectAdapter;
        val layoutManager = GridLayoutManager(context, spanCount);

        // Items whose view type is 0 fill a whole row, and all others take one cell; for example,
        // a header followed by four photos lays out as the header row, a row of three photos, then
        // a row of one.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter!!.getItemViewType(position) == 0) spanCount else 1;
            }
        };

        val rv = view!!.findViewById<RecyclerView>(R.id.matchedImageRv)


        rv.layoutManager = layoutManager;
        rv.addItemDecoration(GridSpacingItemDecoration(spanCount, 4, photoSelectAdapter));


        // With no animator, the notifyItemChanged calls from address refreshes rebind rows in
        // place without an animation.
        rv.itemAnimator = null;
        rv.adapter = photoSelectAdapter;
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (!CollectionUtils.isEmpty(adapter!!.dataList)) {
                    val n = layoutManager.findFirstVisibleItemPosition()
                    // Bounds check on the first visible position, which is -1 when nothing is laid
                    // out.
                    if (n >= 0 && n < adapter!!.dataList.size) {


                        val c = view!!.findViewById<RecyclerView>(R.id.matchedImageRv).findViewHolderForAdapterPosition(n);
                        // Skips the update while the top item has no laid-out holder, because its
                        // geometry is needed below.
                        if (c == null) {
                            return;
                        }
                        // This may be a photo; every reader maps a photo to its key to reach the
                        // group header.
                        currentHeader = adapter!!.dataList[n]

                        runIfAlive {
                            // True when a header appears within the next spanCount items, meaning
                            // the next group is about to reach the top.
                            val hasHeaderInRow = hasHeaderInRow(n);
                            val barHeight = view!!.findViewById<View>(R.id.autoMatchHeader).height
                            // When the top row's bottom edge rises above the bar's height, the bar
                            // moves up by the shortfall so the next group pushes it out; for
                            // example, row height 120 and top -50 give a bottom of 70, and with a
                            // bar of 90 the offset is -20.
                            if (hasHeaderInRow) {
                                // 如果有分割条
                                if (c.itemView.height + c.itemView.top < barHeight) {
                                    // 已经离开获取刚好消失的时候
                                    val n = c.itemView.height + c.itemView.top - barHeight
                                    view!!.findViewById<View>(R.id.autoMatchHeader).translationY = n.toFloat();
                                } else {
                                    view!!.findViewById<View>(R.id.autoMatchHeader).translationY = 0.0f;
                                }
                            } else {
                                //滚动到下一个header
                                view!!.findViewById<View>(R.id.autoMatchHeader).translationY = 0.0f;
                            }
                            //更新HeaderView
                            updateHeaderView()
                        }
                    }
                }
            }
        });
        /**
         * 日期
         * 位置 全选
         */
        (view!!.findViewById<View>(R.id.autoMatchHeader) as View).findViewById<TextView>(R.id.selectAllTv).setOnClickListener{
            // Resolves the current item to its group header and toggles the whole group, using
            // indexOf to find the header's adapter position.
            var header: Any? = currentHeader
            if (header is VygGpsModel) {
                header = header.key
            }
            // Throws ClassCastException if the current item is neither a photo model nor a header.
            header as HeaderKey
            adapter!!.toggleGroup(header, adapter!!.dataList.indexOf(header))

        }

        resolveAddresses()

    }

    /**
     * header二选一（分割条或者是悬浮条 ）
     */
    private fun hasHeaderInRow(position: Int): Boolean {

        // A header at the top gets false, so the floating bar stays at offset 0.
        if (adapter!!.dataList[position] is HeaderKey) {
            return false
        }
        if (adapter!!.dataList[position] is VygGpsModel) {
            // Looks at the spanCount items after position, cut off at the list end; for example,
            // position 5 checks 6, 7 and 8.
            for (i in 0 until spanCount) {
                val index = position + 1 + i;
                if (index < adapter!!.dataList.size) {
                    val nextObject = adapter!!.dataList[position + 1 + i];
                    if (nextObject is HeaderKey) {
                        return true
                    }
                }
            }
            return false
        }
        return false
    }

    private fun updateHeaderView() {
        var position: Any? = currentHeader
        if (position is VygGpsModel) {
            position = position.key
        }
        position as HeaderKey

        var lat: String
        // Hemisphere letters replace the sign, so -33.5 is formatted as "33.500000°S".
        if (position.point.lat >= 0) {
            lat = String.format("%.6f°N", position.point.lat)
        } else {
            lat = String.format("%.6f°S", Math.abs(position.point.lat))
        }
        var lng: String
        if (position.point.lng >= 0) {
            lng = String.format("%.6f°E", position.point.lng)
        } else {
            lng = String.format("%.6f°W", Math.abs(position.point.lng))
        }

        // With a real address, the address line shows it and the second line shows the
        // coordinates; otherwise the coordinates take the address line and the second line is
        // hidden.
        if (StringUtils.isNotEmpty(position.address) && position.address != "未知位置") {
            view!!.findViewById<View>(R.id.autoMatchHeader).findViewById<TextView>(R.id.geoHashTv).visibility = View.VISIBLE
            view!!.findViewById<View>(R.id.autoMatchHeader).findViewById<TextView>(R.id.addressTv).text = position.address
            view!!.findViewById<View>(R.id.autoMatchHeader).findViewById<TextView>(R.id.geoHashTv).text = (String.format("%s  %s", lat, lng))
        } else {
            view!!.findViewById<View>(R.id.autoMatchHeader).findViewById<TextView>(R.id.geoHashTv).visibility = View.GONE

            view!!.findViewById<View>(R.id.autoMatchHeader).findViewById<TextView>(R.id.addressTv).text = (String.format("%s  %s", lat, lng))
        }

        // The button label is chosen by the header's selectAll flag.
        if (position.selectAll) {
            view!!.findViewById<View>(R.id.autoMatchHeader).findViewById<TextView>(R.id.selectAllTv).text = "选择"
        } else {
            view!!.findViewById<View>(R.id.autoMatchHeader).findViewById<TextView>(R.id.selectAllTv).text = "取消选择"
        }

    }

    private fun resolveAddresses() {
        CallalinConfig.executeTask(AddressResolveTask());
    }

    private fun submitSelection() {
        // Null when the adapter has not been built; null or empty keeps the page open and shows a
        // toast.
        var arrayList: ArrayList<VygPoint>? = adapter?.buildPoints()
        if (CollectionUtils.isEmpty(arrayList)) {
            ToastUtils.showToast("请选择照片");
            return
        }
        var data = Intent();
        // The result uses the same extra key as the input argument.
        data.putExtra("key.matchImage", arrayList);
        var activity = activity
        // The result is set before the page closes so the caller receives it.
        activity?.setResult(Activity.RESULT_OK, data);
        finishActivity();
    }

    override fun onSelectionChanged() {
        // Called by the adapter after a selection changes, so the bar's select-all label stays
        // current.
        updateHeaderView()
    }

    override fun onDestroy() {
        // Releases the adapter's registration before the base class tears down.
        adapter?.unregister();
        super.onDestroy()
    }

    override fun getStatName(): String {
        return "补充打点-自动匹配页"
    }


    /**
     * Runs through CallalinConfig.executeTask and reverse-geocodes each header in list order. Each
     * HeaderKey is written here before its refresh is posted.
     */
    private inner class AddressResolveTask : Runnable {

        /**
         * Posted through runIfAlive; it rebinds the header's row and redraws the bar if that
         * header is the current item.
         */
        private inner class HeaderRefreshTask(private val position: Int, private val header: Any) : Runnable {

            override fun run() {
                if (adapter != null) {
                    adapter!!.notifyItemChanged(position);
                }
                // Matches only when the top item is this header itself, not one of its photos.
                if (header == currentHeader) {
                    updateHeaderView()
                }
            }
        }

        override fun run() {
            // Walks the adapter's own list, so each index is an adapter position for the refresh.
            val list = adapter?.dataList;


            list?.forEachIndexed { index, any ->
                if (any is HeaderKey) {

                    // Longitude is passed before latitude.
                    val poiAddress: PoiAddress? = PoiSearchHelper.reverseGeocode(CallalinConfig.getContext(), any.point.lng, any.point.lat, false)
                    if (poiAddress != null) {
                        any.cityName = poiAddress.cityName
                        any.address = poiAddress.name
                        // Falls back to the street address when the place name is empty or equals
                        // "未知位置".
                        if (StringUtils.isEmpty(any.address) || any.address == "未知位置") {
                            any.address = poiAddress.address
                        }
                        // A refresh is posted only when geocoding returned a result; a null result
                        // leaves the header unchanged.
                        runIfAlive(HeaderRefreshTask(index, any))
                    }
                }
            }
        }

    }
}
