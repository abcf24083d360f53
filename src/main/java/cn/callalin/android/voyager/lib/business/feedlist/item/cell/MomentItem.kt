/*
 * Feed holder for moments that fills one ViewStub, at most once, with either an image grid or a
 * video layout. The contentType given at construction picks how the images are arranged.
 * bindImages may be called on every rebind: after the first call it only refreshes the images.
 * inflateVideo does nothing after its first call. Both methods share one flag, so whichever runs
 * first fixes the content layout for the holder's lifetime.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.cell

import android.view.ViewGroup
import android.view.ViewStub

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.circle.multiImg.MultiImageView
import cn.callalin.android.voyager.lib.business.circle.multiImg.MultiImgType
import cn.callalin.android.voyager.lib.business.moment.model.Moment

open class MomentItem(parent: ViewGroup, private val contentType: Int) : BaseFeedItem(parent) {

    /**
     * Set before inflating, so the stub is inflated at most once, since a ViewStub can only be
     * inflated a single time.
     */
    private var contentInflated = false

    override fun getLayoutId() = R.layout.vyg__feed_item_moment

    fun bindImages(moment: Moment) {
        if (!contentInflated) {
            contentInflated = true
            view.findViewById<ViewStub>(R.id.contentVs).apply {
                layoutResource = R.layout.vyg__feed_item_moment_image
            }
            // Looking the stub up again still works here, because it stays in the hierarchy until
            // inflate() replaces it.
            view.findViewById<ViewStub>(R.id.contentVs).inflate()

            // Maps the view-type ordinal to a grid arrangement. For example, an ordinal equal to
            // MOMENT_IMAGE_3_PORT.ordinal gives ThreePortrait, and any ordinal not listed gives
            // Error.
            val type: MultiImgType = when (contentType) {
                VygBaseItemViewModel.Type.MOMENT_IMAGE_1_LAND.ordinal -> MultiImgType.SingleLandscape
                VygBaseItemViewModel.Type.MOMENT_IMAGE_1_PORT.ordinal -> MultiImgType.SinglePortrait
                VygBaseItemViewModel.Type.MOMENT_IMAGE_3_PORT.ordinal -> MultiImgType.ThreePortrait
                VygBaseItemViewModel.Type.MOMENT_IMAGE_3_LAND.ordinal -> MultiImgType.ThreeLandscape
                VygBaseItemViewModel.Type.MOMENT_IMAGE_6_LAND.ordinal -> MultiImgType.SixLandscape
                VygBaseItemViewModel.Type.MOMENT_IMAGE_1_LAND_1_PORT.ordinal -> MultiImgType.LandscapePortrait
                VygBaseItemViewModel.Type.MOMENT_IMAGE_4_LAND_1_PORT.ordinal -> MultiImgType.Landscape4Portrait
                else -> MultiImgType.Error
            }
            // The arrangement is set only on first inflation because contentType never changes for
            // this holder.
            view.findViewById<MultiImageView>(R.id.multiImageViewFeed).switchLayout(type)
        }

        // Runs on every call so that a recycled holder shows the current moment's images.
        view.findViewById<MultiImageView>(R.id.multiImageViewFeed).setImages(moment.images)
    }

    /**
     * Inflates the video layout once. If bindImages already inflated the image layout, this call
     * does nothing.
     */
    fun inflateVideo() {
        if (!contentInflated) {
            contentInflated = true
            view.findViewById<ViewStub>(R.id.contentVs).apply {
                layoutResource = R.layout.vyg__feed_item_moment_video
            }
            view.findViewById<ViewStub>(R.id.contentVs).inflate()
        }
    }

}
