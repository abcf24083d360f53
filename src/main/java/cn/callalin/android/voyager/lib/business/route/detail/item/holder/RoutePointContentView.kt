/*
 * Holds a route point row whose layout has a ViewStub that is filled with one of three content
 * layouts: picture, audio or video. Each inflate method checks and sets the shared inflated flag
 * before swapping the stub's layout resource and inflating it. The first call on a holder
 * therefore picks the content for good, and any later call, of any kind, does nothing.
 */
package cn.callalin.android.voyager.lib.business.route.detail.item.holder

import android.view.ViewGroup
import android.view.ViewStub

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

class RoutePointContentView(parent: ViewGroup?) : BaseViewHolder(parent) {

    override fun getLayoutId(): Int {
        return R.layout.vyg__route_base_point_view
    }

    // The content stub can only be inflated once, with whichever layout is requested first
    private var inflated = false

    fun inflatePic() {
        if (!inflated) {
            inflated = true
            // The layout resource has to be set before inflate(). After inflate() the stub leaves
            // the hierarchy, so the flag also keeps a later findViewById from running after the
            // stub is gone.
            view.findViewById<ViewStub>(R.id.contentVs).layoutResource = R.layout.vyg__route_point_pic_item
            view.findViewById<ViewStub>(R.id.contentVs).inflate()
        }
    }

    fun inflateAudio() {
        if (!inflated) {
            inflated = true
            view.findViewById<ViewStub>(R.id.contentVs).layoutResource = R.layout.vyg__route_point_audio_item
            view.findViewById<ViewStub>(R.id.contentVs).inflate()
        }
    }

    fun inflateVideo() {
        if (!inflated) {
            inflated = true
            view.findViewById<ViewStub>(R.id.contentVs).layoutResource = R.layout.vyg__route_point_video_item
            view.findViewById<ViewStub>(R.id.contentVs).inflate()
        }
    }
}
