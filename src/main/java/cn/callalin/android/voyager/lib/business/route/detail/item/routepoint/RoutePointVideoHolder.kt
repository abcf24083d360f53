/*
 * Shows a route point's video in the shared content view. bindPoint inflates the video layout,
 * loads the cover image and sets the play button to open a player with the point's video URL,
 * using the ui that RoutePointBaseItem supplies.
 */
package cn.callalin.android.voyager.lib.business.route.detail.item.routepoint

import android.view.View
import android.widget.ImageView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.route.RouteMediaHelper
import cn.callalin.android.voyager.lib.business.route.detail.adapter.RouteItemAdapter
import cn.callalin.android.voyager.lib.business.route.detail.item.holder.RoutePointContentView
import cn.callalin.android.voyager.lib.business.route.detail.item.model.RoutePointBaseViewModel
import cn.callalin.android.voyager.lib.framework.media.video.play.VideoSimplePlayerActivity
import cn.callalin.android.voyager.lib.framework.widget.ScaleImageView

internal class RoutePointVideoHolder(
        view: RoutePointContentView,
        onItemClick: (routeId: Long, pid: Long) -> Unit,
        itemActionListener: RouteItemAdapter.ItemActionListener?
) : RoutePointBaseItem(view, onItemClick, itemActionListener) {

    override fun bindPoint(model: RoutePointBaseViewModel) {
        // Inflating must come first, because the play button and cover views looked up below exist
        // only after it.
        ui.inflateVideo()
        val itemView = ui.itemView
        // Each bind sets a new listener, so a reused holder plays the video of the model it was
        // last bound to.
        itemView.findViewById<ImageView>(R.id.videoPlayIv).setOnClickListener(VideoPlayClickListener(model))
        RouteMediaHelper.loadImage(itemView.findViewById<ScaleImageView>(R.id.videoCoverIv),
                R.color.vyg__image_default, model.point.videoCover, 12)
    }

    private class VideoPlayClickListener constructor(private val model: RoutePointBaseViewModel) : View.OnClickListener {

        override fun onClick(view: View) {
            // Only the URL is passed to the player.
            VideoSimplePlayerActivity.start(model.point.videoUrl)
        }
    }
}
