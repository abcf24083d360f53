/*
 * Place info block for a moment. Its only binding step swaps the assign-place label for a numbered
 * index, and child views come from a lazily filled id-to-view cache.
 */
package cn.callalin.android.voyager.lib.business.moment.detail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.framework.widget.DigitFontTextView

class BindPlaceView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Lets code create the view without XML attributes.
     */
    constructor(context: Context): this(context, null)

    init {
        LayoutInflater.from(context).inflate(R.layout.vyg__moment_place_info, this)
    }

    fun setPlaceIndex(index: Int) {
        findCachedView<TextView>(R.id.assignPlaceTv).visibility = View.GONE
        findCachedView<DigitFontTextView>(R.id.indexTv).visibility = View.VISIBLE
        // The index is zero-padded to two digits, e.g. 3 becomes "03", while 100 stays "100".
        findCachedView<DigitFontTextView>(R.id.indexTv).text = String.format("%02d", index)
        val count = findCachedView<LinearLayout>(R.id.indexLl).childCount
        // Child 0 is left as it is, and every later child of indexLl is made visible.
        for (i in 1 until count) {
            findCachedView<LinearLayout>(R.id.indexLl).getChildAt(i)?.visibility = View.VISIBLE
        }
    }

    private var viewCache: HashMap<Int, View>? = null

    fun <T: View> findCachedView(id: Int): T {
        if (viewCache == null)
            viewCache = HashMap()
        if (viewCache!![id] == null) {
            viewCache!![id] = findViewById(id)
        }
        return viewCache!![id] as T
    }
}
