/*
 * Binds one route row in the merge picker: cover, title, creation date, point count with distance,
 * and a select toggle. Selection is kept in two places, the row's RouteListItemViewModel.selected
 * flag and the activity-scoped MergeRouteViewModel that MergeRouteFragment reads when merging.
 * Tapping the toggle removes the route from the shared model or asks it to add the route, and the
 * row's flag and icon change only when the shared model accepts. Tapping anywhere else on the row
 * opens the route detail.
 */
package cn.callalin.android.voyager.lib.business.route.detail.merge

import android.annotation.SuppressLint
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.core.utils.ActivityUtils
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.route.RouteMediaHelper
import cn.callalin.android.voyager.lib.business.route.list.item.viewmodel.RouteListItemViewModel
import cn.callalin.android.voyager.lib.framework.model.VygRoute
import cn.callalin.android.voyager.lib.framework.route.Navigator
import cn.callalin.android.voyager.lib.util.DateUtils
import cn.callalin.android.voyager.lib.util.ToastUtils

class MergeRouteItemPresenter(routeItemView: RouteMergeItemHolder) : BaseItemPresenter<RouteMergeItemHolder, RouteListItemViewModel>(routeItemView) {
    private val mergeViewModel: MergeRouteViewModel

    init {
        // The cast throws if the view's activity is not a FragmentActivity; resolving through the
        // activity yields the model instance that the fragment uses.
        val activity = ActivityUtils.getActivity(routeItemView.itemView) as FragmentActivity
        mergeViewModel = ViewModelProviders.of(activity).get(MergeRouteViewModel::class.java)
    }

    @SuppressLint("SetTextI18n")
    override fun bind(viewModel: RouteListItemViewModel, position: Int) {
        super.bind(viewModel, position)

        val route = viewModel.routeInfo

        RouteMediaHelper.loadImage(ui.itemView.findViewById(R.id.coverIv), R.drawable.vyg__route_cover_default, route.cover)

        ui.itemView.findViewById<TextView>(R.id.nameTv).text = route.title

        ui.itemView.findViewById<TextView>(R.id.dateTv).text = DateUtils.formatDate(route.createTime, "yyyy.MM.dd")

        // Divided by 1000 and shown with two decimals, so 1500 becomes "1.50".
        val distance = String.format("%.2f", route.distance / 1000f)
        var pointCount = route.pointCount
        // A stored count of zero falls back to the size of the points list, so 0 with 5 points
        // shows a count of 5.
        if (pointCount == 0L && CollectionUtils.isNotEmpty(route.points)) {
            pointCount = route.points?.size!!.toLong()
        }
        // With no points from either source, only the distance is shown.
        if (pointCount > 0) {
            ui.itemView.findViewById<TextView>(R.id.descTv).text = "$pointCount" + "个点 | " + distance + "km"
        } else {
            ui.itemView.findViewById<TextView>(R.id.descTv).text = distance + "km"
        }

        // A new listener on each bind captures this row's route, so a recycled view opens the
        // right detail.
        ui.itemView.setOnClickListener(RouteClickListener(route))

        // Restored from the item model on every bind because rows are recycled.
        ui.itemView.findViewById<ImageView>(R.id.selectIv).setSelected(viewModel.selected)
        ui.itemView.findViewById<ImageView>(R.id.selectIv).setOnClickListener(View.OnClickListener {
            if (viewModel.selected) {
                // Removal is unconditional, so the flag and icon always switch off.
                mergeViewModel.removeRoute(route)
                viewModel.selected = !viewModel.selected
                ui.itemView.findViewById<ImageView>(R.id.selectIv).setSelected(false)
            } else {
                // An empty message means the route was accepted, otherwise it explains why not
                val msg = mergeViewModel.tryAddRoute(route)
                if (StringUtils.isEmpty(msg)) {
                    ui.itemView.findViewById<ImageView>(R.id.selectIv).setSelected(true)
                    viewModel.selected = !viewModel.selected
                } else {
                    // On rejection, the flag and icon stay unselected.
                    ToastUtils.showToast(msg)
                }
            }
        })

    }

    private class RouteClickListener(private val route: VygRoute) : View.OnClickListener {

        override fun onClick(view: View) {
            // Passes both ids plus the source tag "merge".
            Navigator.openRouteDetail(route.rid, route.localId, "merge")
        }

    }
}
