/*
 * Shows a drop-down for choosing a province, optionally a city inside it, or a hot area, and
 * reports each choice through onAreaChosen as name, code and province code. Construction inflates
 * the layout, then a background task reads provinces from AreaDBUtils and, if showHotArea is set,
 * hot areas from RouteListApi. Each result is handed to ToastUtils.post, which attaches the list
 * adapters. selectArea and applySelection keep selectedArea and selectedCode exclusive, with at
 * most one set, and push selectedArea into the province adapter so it can mark the current
 * province.
 */
package cn.callalin.android.voyager.lib.framework.popup.selectarea

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.ToastUtils
import cn.callalin.android.selectcity.utils.AreaDBUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.route.list.model.HotAreaModel
import cn.callalin.android.voyager.lib.business.route.list.remote.RouteListApi
import cn.callalin.android.voyager.lib.framework.popup.ActivityDropDownPopup

import kotlin.math.min

class SelectAreaPopup(val activity: Activity,
                      private val showHotArea: Boolean = true,
                      private val hideTip: Boolean = false,
                      selectedArea: String? = null,
                      selectedCode: String? = null,
                      val onAreaChosen: (name: String, code: String, provinceCode: String) -> Unit
) : ActivityDropDownPopup(activity) {

    /**
     * Holds a province code when a whole province is chosen, otherwise null.
     */
    var selectedArea = selectedArea
        set
    /**
     * Holds a city code when a single city is chosen, otherwise null. It can only change through
     * selectArea or applySelection.
     */
    var selectedCode = selectedCode
        private set
    /**
     * Kept so the nested city popup opens at the same anchor. It stays null until showAsDropDown
     * has been called.
     */
    private var anchorView: View? = null
    private var listener: AreaListAdapter? = null
    /**
     * Holds the nested CitySelectPopup so that dismiss closes it together with this popup.
     */
    private var popupWindow: PopupWindow? = null

    override fun showAsDropDown(anchor: View?) {
        super.showAsDropDown(anchor)
        anchorView = anchor
    }

    override fun dismiss() {
        super.dismiss()
        // Closes the nested city popup as well, if one was opened.
        popupWindow?.dismiss()
    }

    init {
        val content = View.inflate(activity, R.layout.vyg__province_select_popup, null) as LinearLayout
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        setContentView(content)
        setBackgroundDrawable(ColorDrawable(0))
        content.findViewById<RecyclerView>(R.id.provinceRv).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // Four columns, so the cap of eight items in HotAreaAdapter gives at most two rows.
        content.findViewById<RecyclerView>(R.id.hotAreaRv).layoutManager = GridLayoutManager(activity, 4)
        content.findViewById<View>(R.id.shadowView).setOnClickListener {
            dismiss()
        }
        // The province list is read through CallalinConfig.executeTask rather than inline in init.
        // The adapter is attached only once ToastUtils.post runs.
        CallalinConfig.executeTask(Runnable {
            val areaList = AreaDBUtils.getProvinceSectionList(true)
            // Sections without a province are dropped before the names are mapped.
            val areaNameList = areaList.filter { it.province != null }
            val cityList = areaNameList.map { it.province }
            ToastUtils.post(Runnable {
                // The adapter is given the current selectedArea so the chosen province can be
                // marked.
                listener = AreaListAdapter(activity, true, cityList, this.selectedArea) { name, code, selectDirectly ->
                    if (hideTip && !selectDirectly) {
                        // The city picker opens only when hideTip is set and the adapter reports
                        // selectDirectly as false. It receives the province code and the current
                        // selectedCode.
                        popupWindow = CitySelectPopup(activity, code, this.selectedCode) { areaName, areaCode ->
                            // "全部" stands for the whole province
                            if ("全部".equals(areaName, true)) {
                                // Passing the province code as both code and provinceCode makes
                                // selectArea record a whole-province choice.
                                selectArea(name, code, code)
                            } else {
                                // Here areaCode differs from the province code, so selectArea
                                // stores it as a city. For example, areaCode C1 under province P1
                                // gives selectedCode C1 and selectedArea null.
                                selectArea(areaName, areaCode, code)
                            }
                            dismiss()
                        }
                        popupWindow?.showAsDropDown(anchorView)

                    } else {
                        // When the choice is direct, the province code is passed twice, so it is
                        // recorded as a province.
                        selectArea(name, code, code)
                        dismiss()
                    }
                }
                content.findViewById<RecyclerView>(R.id.provinceRv).adapter = listener
            })
            if (showHotArea) {
                // Any exception from getHotAreas becomes null, which hides the hot-area section
                // instead of failing the task.
                val hotArea = try {
                    RouteListApi().getHotAreas()
                } catch (e: Exception) {
                    null
                }
                ToastUtils.post(Runnable {
                    // A null response and an empty itemList both take the hiding branch.
                    if (hotArea != null && CollectionUtils.isNotEmpty(hotArea.itemList)) {
                        content.findViewById<RecyclerView>(R.id.hotAreaRv).visibility = View.VISIBLE
                        content.findViewById<TextView>(R.id.hotTitleTv).visibility = View.VISIBLE
                        content.findViewById<TextView>(R.id.hotTitleTv).text = if (TextUtils.isEmpty(hotArea.title)) "热门地区" else hotArea.title
                        content.findViewById<RecyclerView>(R.id.hotAreaRv).adapter = HotAreaAdapter(hotArea.itemList)
                    } else {
                        content.findViewById<RecyclerView>(R.id.hotAreaRv).visibility = View.GONE
                        content.findViewById<TextView>(R.id.hotTitleTv).visibility = View.GONE
                    }
                })
            }
        })
        // With hideTip set, both the tip and the shadow view are hidden. This means the shadow's
        // tap-to-dismiss cannot be reached.
        if (hideTip) {
            content.findViewById<TextView>(R.id.tipTv).visibility = View.GONE
            content.findViewById<View>(R.id.shadowView).visibility = View.GONE
        } else {
            content.findViewById<TextView>(R.id.tipTv).visibility = View.VISIBLE
            content.findViewById<View>(R.id.shadowView).visibility = View.VISIBLE
        }
    }

    internal class HotAreaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Copies the given list. A null list yields an empty adapter.
     */
    internal inner class HotAreaAdapter(list: List<HotAreaModel.HotAreaItem>?) : RecyclerView.Adapter<HotAreaViewHolder>() {
        private val hotAreas = mutableListOf<HotAreaModel.HotAreaItem>()

        init {
            if (list != null) {
                this.hotAreas.addAll(list)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HotAreaViewHolder {
            return HotAreaViewHolder(LayoutInflater.from(activity).inflate(R.layout.vyg__route_list_hot_item, parent, false))
        }

        override fun getItemCount(): Int {
            // Caps the grid at eight items. For example, twelve hot areas show eight, and three
            // show all three.
            return min(hotAreas.size, 8)
        }

        override fun onBindViewHolder(holder: HotAreaViewHolder, pos: Int) {
            val item = hotAreas[pos]
            holder.itemView.findViewById<TextView>(R.id.hotAreaTv)?.text = item.title
            if (TextUtils.isEmpty(item.tag)) {
                holder.itemView.findViewById<TextView>(R.id.hotTagTv)?.visibility = View.GONE
            } else {
                holder.itemView.findViewById<TextView>(R.id.hotTagTv)?.visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.hotTagTv)?.text = item.tag
            }
            // A hot-area tap clears selectedArea and reports cityFilterCode with an empty province
            // code. selectedCode is left as it was.
            holder.itemView.setOnClickListener {
                selectedArea = null
                listener?.setSelectedCode(selectedArea)
                onAreaChosen(item.title, item.cityFilterCode, "")
                dismiss()
            }
        }
    }

    /**
     * Treats code equal to provinceCode as a whole-province choice and anything else as a city. It
     * then notifies onAreaChosen and refreshes the adapter's selection.
     */
    private fun selectArea(name: String, code: String, provinceCode: String) {
        if (code == provinceCode) {
            selectedArea = provinceCode
            selectedCode = null
        } else {
            selectedArea = null
            selectedCode = code
        }
        onAreaChosen(name, code, provinceCode)
        listener?.setSelectedCode(selectedArea)
    }

    /**
     * Sets the same state as selectArea without calling onAreaChosen. Before the province adapter
     * is attached, only the fields change.
     */
    fun applySelection(code: String?, isProvince: Boolean) {
        if (isProvince) {
            selectedArea = code
            selectedCode = null
        } else {
            selectedArea = null
            selectedCode = code
        }
        listener?.setSelectedCode(selectedArea)
    }
}
