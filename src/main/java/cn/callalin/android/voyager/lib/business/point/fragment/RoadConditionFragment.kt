/*
 * Shows the road conditions supplied in the fragment arguments as a four-column grid, and passes
 * the user's choice up to the parent fragment. newInstance puts the list into the arguments
 * bundle. initViews reads it back and builds a RoadConditionAdapter that uses this fragment as its
 * listener. onSelected then forwards each choice to the listener captured in onAttach, so a choice
 * goes nowhere if the parent does not implement the interface.
 */
package cn.callalin.android.voyager.lib.business.point.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.SafeFragment
import cn.callalin.android.voyager.lib.business.point.adapter.RoadConditionAdapter
import cn.callalin.android.voyager.lib.framework.model.VygRoadCondition
import kotlinx.android.synthetic.main.vyg__road_condition_fragment.*

class RoadConditionFragment : SafeFragment(), RoadConditionAdapter.OnRoadConditionSelectListener {

    private var listener: RoadConditionAdapter.OnRoadConditionSelectListener? = null

    override fun getLayoutId(): Int {
        return R.layout.vyg__road_condition_fragment
    }

    // Needs the view to exist, because it reaches the grid through the synthetic accessor and
    // assumes its adapter is a RoadConditionAdapter.
    fun refreshRoadConditions() {
        roadConditionRv.also {
            (it.adapter as RoadConditionAdapter).clearSelection()
        }
    }

    // Only a parent fragment is checked; a hosting activity is never taken as the listener.
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        parentFragment?.let {
            if (it is RoadConditionAdapter.OnRoadConditionSelectListener)
                listener = it
        }
    }

    override fun initViews(view: View?, savedInstanceState: Bundle?) {
        // Expects the list stored by newInstance under this same key.
        val roadConditions = arguments?.getSerializable("key.roadConditions") as List<VygRoadCondition>
        roadConditionRv.also {
            it.layoutManager = GridLayoutManager(context, 4)
        }
        roadConditionRv.also {
            it.adapter = RoadConditionAdapter(roadConditions, this)
        }
    }

    override fun onSelected(roadCondition: VygRoadCondition?) {
        listener?.onSelected(roadCondition)
    }

    override fun getStatName(): String {
        return "路况"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(conditions: java.util.ArrayList<VygRoadCondition>): RoadConditionFragment {
            val f = RoadConditionFragment()
            val bundle = Bundle()
            bundle.putSerializable("key.roadConditions", conditions)
            f.arguments = bundle
            return f
        }
    }
}
