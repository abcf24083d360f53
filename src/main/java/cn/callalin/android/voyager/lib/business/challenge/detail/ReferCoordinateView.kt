/*
 * A LinearLayout that inflates its own child layout and caches findViewById results by id.
 * Presenters can then fetch the same children again and again without searching the view tree each
 * time.
 */
package cn.callalin.android.voyager.lib.business.challenge.detail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import cn.callalin.android.voyager.lib.R

/**
 * 坐标点列表
 */
class ReferCoordinateView : LinearLayout {

    /**
     * Only the two-argument constructor exists, so this view is created through XML layout
     * inflation.
     */
    constructor(context: Context, attr: AttributeSet): super(context, attr) {
        LayoutInflater.from(context).inflate(R.layout.vyg__challenge_refer_coordinate_view, this)
    }

    private var viewCache: HashMap<Int, View?>? = null

    fun findCachedView(res: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![res]
        // A failed lookup stores null, and a null entry reads the same as a missing one, so that
        // id is searched again on the next call.
        if (view == null) {
            view = findViewById(res)
            viewCache!![res] = view
        }
        return view
    }
}
