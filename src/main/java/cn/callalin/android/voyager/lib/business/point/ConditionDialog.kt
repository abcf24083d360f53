/*
 * Non-cancelable dialog for marking a point with a road condition and a text description.
 * Conditions are split into pages of eight, each shown by a RoadConditionFragment in a swipeable
 * pager with tabs. Picking a condition in a page reaches this dialog through onSelected, which
 * stores it and can pre-fill the description. Save passes the trimmed description and the stored
 * condition to listener and then closes. Quit first asks for confirmation and closes without
 * calling listener.
 */
package cn.callalin.android.voyager.lib.business.point

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.SafeFragment
import cn.callalin.android.voyager.lib.business.point.adapter.RoadConditionAdapter
import cn.callalin.android.voyager.lib.business.point.fragment.FragmentListPagerAdapter
import cn.callalin.android.voyager.lib.business.point.fragment.RoadConditionFragment
import cn.callalin.android.voyager.lib.framework.model.VygRoadCondition
import cn.callalin.android.voyager.lib.framework.widget.SafeViewPager
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.ToastUtils

import com.ogaclejapan.smarttablayout.SmartTabLayout

/**
 * 路况标记弹窗
 */
class ConditionDialog : DialogFragment(), RoadConditionAdapter.OnRoadConditionSelectListener {

    /**
     * Worked out when the fragment is created: the screen width minus the horizontal dialog margin
     * on both sides. It is applied in onStart.
     */
    private val dialogWidth = DisplayUtils.getScreenWidth() - 2 * DisplayUtils.dimenToPx(R.dimen.vyg__dialog_margin_horizontal)

    /**
     * Holds the pages in pager order. addConditionPages fills it and only ever adds
     * RoadConditionFragment instances, which the cast in onSelected relies on.
     */
    private val conditionFragments = ArrayList<SafeFragment>()
    /**
     * Null until a condition is picked. It can still be null when save is pressed, and it is then
     * passed on as null.
     */
    private var condition: VygRoadCondition? = null
    public var listener: ((description: String, condition: VygRoadCondition?) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The transparent window background lets the layout draw its own shape. Turning off cancel
        // means back and outside touches are ignored, so only quit or save can close the dialog.
        dialog.window.setBackgroundDrawableResource(R.color.vyg__transparent)
        isCancelable = false
        return inflater.inflate(R.layout.vyg__make_text_point_dialog, container, false).apply {

            addConditionPages(this, PointUtils.loadRoadConditions(null))
        }
    }

    override fun onStart() {
        super.onStart()
        // Fixes the width to dialogWidth while the height follows the content.
        dialog.window?.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * A null selection only clears the stored condition. It leaves the pages and the description
     * untouched.
     */
    override fun onSelected(condition: VygRoadCondition?) {
        this.condition = condition
        if (this.condition != null) {
            // Refreshes every page except the one currently shown. If the view or the pager cannot
            // be found, every page is refreshed.
            conditionFragments.forEachIndexed { index, safeFragment ->
                if (view == null
                        || view?.findViewById<SafeViewPager?>(R.id.conditionVp) == null
                        || index != view?.findViewById<SafeViewPager?>(R.id.conditionVp)?.currentItem) {
                    (conditionFragments[index] as RoadConditionFragment).refreshRoadConditions()
                }
            }
            // The field is pre-filled only while it is empty, so text the user already typed is
            // never overwritten. Appending into an empty field is the same as setting it.
            if (StringUtils.isEmpty(view?.findViewById<EditText?>(R.id.descTv)?.text?.toString())) {
                view?.findViewById<EditText?>(R.id.descTv)?.append(this.condition?.signName)
            }
        }
    }

    private fun addConditionPages(view: View, list: List<VygRoadCondition>) {
        // The page count is the list size divided by eight, rounded up. For example, 19 conditions
        // give 3 pages holding items 0–7, 8–15 and 16–18. An empty list gives no pages.
        val pages = Math.ceil((list.size.toDouble())/8).toInt()
        (0 until pages).forEach {
            // Clamps the last page so its sublist does not run past the end of the list.
            val endIndex = Math.min((it + 1) * 8, list.size)
            // Copies the slice into a new list, so the fragment does not hold a view onto the
            // source list.
            conditionFragments.add(RoadConditionFragment.newInstance(ArrayList(list.subList(it * 8, endIndex))))
        }
        // More than four conditions use the taller pager height, and four or fewer use the shorter
        // one. For example, 5 conditions still fit on one page but get the max height.
        if (list.size > 4) {
            view.findViewById<SafeViewPager>(R.id.conditionVp).layoutParams.height = DisplayUtils.dimenToPx(R.dimen.vyg__road_condition_max_height)
        } else {
            view.findViewById<SafeViewPager>(R.id.conditionVp).layoutParams.height = DisplayUtils.dimenToPx(R.dimen.vyg__road_condition_min_height)
        }
        view.findViewById<SafeViewPager>(R.id.conditionVp).adapter = FragmentListPagerAdapter(childFragmentManager, conditionFragments)
        // The tabs are bound only after the pager has its adapter, so they are built from its
        // pages.
        view.findViewById<SmartTabLayout>(R.id.tabLayout).setViewPager(view.findViewById<SafeViewPager?>(R.id.conditionVp))

        view.findViewById<TextView>(R.id.quitTv).setOnClickListener {
            // The confirmation uses the current activity as its context. Confirming dismisses this
            // dialog without calling listener.
            AlertDialog.Builder(CallalinConfig.getCurrentActivity())
                    .apply {
                        setMessage("是否确认放弃打点？")
                        setPositiveButton("确认", DialogInterface.OnClickListener { _, _ ->
                            dismiss()
                        })
                        setNegativeButton("取消", CancelClickListener)
                    }
                    .create().show()
        }
        view.findViewById<TextView>(R.id.saveTv).setOnClickListener {
            // The description is trimmed, so whitespace-only input counts as empty: a toast is
            // shown and the dialog stays open.
            val description = view.findViewById<EditText>(R.id.descTv).text.toString().trim()
            if (StringUtils.isEmpty(description)) {
                ToastUtils.showToast("请输入打点描述")
            } else {
                // If no listener is set, the dialog still closes and the input is lost.
                listener?.invoke(description, condition)
                dismiss()
            }
        }
    }


}
