package cn.callalin.android.voyager.lib.business.routesearch

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fragment.SafeFragment
import cn.callalin.android.voyager.lib.framework.model.VygLocation
import cn.callalin.android.voyager.lib.business.nav.run.route2.NavParam
import cn.callalin.android.voyager.lib.framework.event.ImageLoaderEvent
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.framework.route.PageNavigator
import com.amap.api.navi.model.NaviLatLng
import de.greenrobot.event.EventBus
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar

/**
 * 路线规划搜索结果页：系统规划的驾车路线在前，其后为服务端按起终点找到的路线；点击查看详情，右侧按钮导航
 */
class RouteSearchResultFragment : SafeFragment() {

    override fun getLayoutId(): Int = R.layout.vyg__route_search_result_fragment

    override fun getStatName(): String = "路线规划搜索结果页"

    override fun initViews(root: View?, savedInstanceState: Bundle?) {
        val start = arguments?.getSerializable("KEY_SEARCH_START_POINT") as? VygLocation
        val end = arguments?.getSerializable("KEY_SEARCH_END_POINT") as? VygLocation
        val toolbar = requireView().findViewById<CommonToolBar>(R.id.common_toolbar)
        toolbar.titleView.text = "${start?.address ?: "起点"} - ${end?.address ?: "终点"}"
        toolbar.setLeftIconClickListener(View.OnClickListener { activity?.finish() })

        val results = ArrayList<RouteSearchViewModel>()
        RouteSearchPresenter.getLastResult()?.let { results.add(it) }
        @Suppress("UNCHECKED_CAST")
        (arguments?.getSerializable("KEY_SEARCH_RESULT") as? ArrayList<RouteSearchViewModel>)?.let { results.addAll(it) }

        val resultRv = requireView().findViewById<RecyclerView>(R.id.resultRv)
        resultRv.layoutManager = LinearLayoutManager(context)
        resultRv.adapter = ResultAdapter(results.filter { it.routeInfo != null }, start, end)
    }

    private class ResultAdapter(private val items: List<RouteSearchViewModel>, private val start: VygLocation?,
                                private val end: VygLocation?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.vyg__route_search_result_item, parent, false)) {}

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val model = items[position]
            val route = model.routeInfo!!
            holder.itemView.findViewById<TextView>(R.id.titleTv).text = route.title
            holder.itemView.findViewById<TextView>(R.id.infoTv).text = String.format("%.1fkm", route.distance / 1000.0)
            holder.itemView.findViewById<TextView>(R.id.navTv).setOnClickListener {
                if (model.isGaoDeRoute && start != null && end != null) {
                    // The system-planned drive is navigated on the home map, as HomePresenter
                    // starts it from this event.
                    EventBus.getDefault().post(ImageLoaderEvent(NavParam(NaviLatLng(start.lat, start.lng), NaviLatLng(end.lat, end.lng))))
                    PageNavigator.openMainTab(2)
                } else {
                    Navigator.openNavGuide(route)
                }
            }
            // A system-planned drive route exists only here, so it has no detail page.
            holder.itemView.setOnClickListener {
                if (!model.isGaoDeRoute) Navigator.openRouteDetail(route.rid, route.localId)
            }
        }
    }
}
