package cn.callalin.android.voyager.lib.business.route.share.trace

import android.os.Bundle
import android.view.View
import cn.callalin.android.voyager.lib.business.route.share.RouteShareDataRepository
import cn.callalin.android.voyager.lib.framework.model.VygGpsDetail
import kotlinx.android.synthetic.main.vyg__route_trace_share_fragment.*

/**
 * 分享页的路迹页签：路迹回放页，路线取自宿主 Activity 已加载的数据
 */
class RouteShareImageFragment : RouteTraceShareFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The host has loaded the route before the pages are built; the trace page reads its ids
        // from these arguments.
        val route = (activity as RouteShareDataRepository).route
        val bundle = arguments ?: Bundle()
        bundle.putLong("key_route_local_id", route.localId)
        bundle.putLong("key_route_rid", route.rid)
        arguments = bundle
        super.onCreate(savedInstanceState)
    }

    /**
     * The drawn trace gets the route's title (or its start and end cities), author and figures.
     */
    override fun onTraceStart() {
        val route = presenter.route ?: return
        infoUI.bindRoute(route, presenter.addressPair?.let { (from, to) -> if (from != null && to != null) from to to else null })
    }

    /**
     * The play button, shown once the page is ready, plays the trace back.
     */
    override fun onClick(v: View) {
        if (v == playIv) {
            startPlayback()
        } else {
            super.onClick(v)
        }
    }

    override fun onPlayingChanged(isPlaying: Boolean) {
        playIv.visibility = if (isPlaying) View.GONE else View.VISIBLE
    }

    override fun onTraceReset() {
        val route = presenter.route ?: return
        dynamicUI.showTrace(presenter.gpsDetails, route.minAlt.toInt(), route.maxAlt.toInt(), route.distance.toInt())
    }

    override fun onSegmentChanged(playedIndex: Int, playedList: List<VygGpsDetail>) {
        dynamicUI.updateProgress(playedIndex + 1, playedList.toMutableList())
    }
}
