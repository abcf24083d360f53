/*
 * Hosts the vyg__video_common player layout and serves its child views by id from a lazily created
 * cache. VideoPlayPresenter reads showPlayController and showDefaultLoading to decide whether to
 * use the controller and loading indicator.
 */
package cn.callalin.android.voyager.lib.framework.media.video.play.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import cn.callalin.android.core.utils.ViewUtils
import cn.callalin.android.voyager.lib.R
import com.google.android.exoplayer2.ui.PlayerView

class VideoPlayView : FrameLayout {

    var showPlayController = true
    var showDefaultLoading = true

    private var shadeView: View? = null
    private var playerView: PlayerView? = null

    private var viewCache: HashMap<Int, View> ?= null

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

    /**
     * A missing id is stored as null, so later calls repeat findViewById for it.
     */
    fun findCachedView(id: Int): View? {
        val localCache = viewCache ?: HashMap<Int, View>().also {
            viewCache = it
        }
        var view = localCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            localCache[id] = view
        }
        return view
    }

    fun hideShade() {
        shadeView?.visibility = View.GONE
    }

    /**
     * Compares the surface's measured size. Before measurement both sizes are 0, so the result is
     * false, as it is for a square video.
     */
    fun isPortrait(): Boolean {
        var width = 0
        var height = 0
        playerView?.videoSurfaceView?.let {
            width = it.measuredWidth
            height = it.measuredHeight
        }
        return height > width
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        shadeView = findViewById<View>(R.id.shadeIv)
        playerView = findViewById<PlayerView>(R.id.playerView)
    }

    companion object {

        fun inflate(parent: ViewGroup): VideoPlayView {
            return ViewUtils.inflate(parent, R.layout.vyg__video_common) as VideoPlayView
        }

    }
}
