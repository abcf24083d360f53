/*
 * Shows a horizontally scrolling strip of text tabs built from a list of strings. `setTabs`
 * inflates one item per title into an inner `LinearLayout` and creates a `TabHighlighter` over the
 * resulting `TextView`s. `setSelection` delegates the size and typeface animation to that
 * highlighter, then scrolls so the chosen tab sits near the middle. `setTabs` has to run first:
 * before it, `highlighter` is null and there are no tab children to select.
 */
package cn.callalin.android.voyager.lib.framework.tab

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.util.DisplayUtils

class CustomNavLayout constructor(context: Context, attr: AttributeSet) : HorizontalScrollView(context, attr) {

    /**
     * Null until `setTabs` runs, and replaced on every call to `setTabs`.
     */
    private var highlighter: TabHighlighter? = null

    private var contentLayout: LinearLayout = LinearLayout(context)
    private var tabTitles: List<String>? = null

    init {
        isFillViewport = true
        isHorizontalScrollBarEnabled = false
        setBackgroundResource(R.color.vyg__white)
        contentLayout.orientation = LinearLayout.HORIZONTAL
        contentLayout.gravity = Gravity.CENTER_VERTICAL
        contentLayout.setPadding(DisplayUtils.dpToPx(6f), 0, 0, DisplayUtils.dpToPx(8f))
        addView(contentLayout)
    }

    fun setTabs(dataList: List<String>, onTabClick: ((Int) -> Unit)?, selectedIndex: Int) {
        tabTitles = dataList
        contentLayout.removeAllViews()
        val textViewList = arrayListOf<TextView>()
        dataList.indices.forEach {
            val view = LayoutInflater.from(context).inflate(R.layout.vyg__tab_text_item, this, false)
            val tabTextView = view.findViewById<TextView>(R.id.tabTv)
            tabTextView.text = dataList[it]
            // The chosen tab is enlarged directly, but the new highlighter still starts with
            // `selectedIndex` 0.
            if (it == selectedIndex) {
                tabTextView.textSize = 24f
            }
            // The click runs `setSelection` before the caller's callback, so the highlight and
            // scroll are already updated when `onTabClick` runs.
            view.setOnClickListener { _ ->
                setSelection(it)
                onTabClick?.invoke(it)
            }
            contentLayout.addView(view)
            textViewList.add(tabTextView)
        }

        highlighter = TabHighlighter(textViewList)
    }

    fun setSelection(i: Int) {
        // 不需要重复设置
        if (highlighter?.selectedIndex != i && childCount != 0 && contentLayout.getChildAt(i) != null) {
            highlighter?.select(i)
            // Scrolls only when the tab's right edge lies past the screen width or its left edge
            // lies before the current scroll offset.
            if (contentLayout.getChildAt(i).x - this.scrollX + contentLayout.getChildAt(
                    i
                ).width > DisplayUtils.getScreenWidth() || contentLayout.getChildAt(i).x < this.scrollX
            ) {
                // 判断滚动距离，将指定的tab尽量放到中间
                var scrollDistance = 0
                for (j in 0 until i) {
                    scrollDistance += contentLayout.getChildAt(j).width
                }

                val extraSpace = DisplayUtils.getScreenWidth() - contentLayout.getChildAt(i).width
                // For example, with tabs 100px wide, i = 5 and a 400px screen: scrollDistance is
                // 500, extraSpace is 300, and scrollX is 500 - 150 = 350. Tab 5 then sits roughly
                // 150..250 on screen, ignoring the 6dp left padding. The max(0, …) keeps early
                // tabs from asking for a negative scroll.
                val scrollX = Math.max(0, scrollDistance - extraSpace / 2)
                this.smoothScrollTo(scrollX, 0)
            }
        }
    }

    /**
     * Cancels any running animation and snaps every tab to its final size and typeface.
     */
    fun resetHighlight() {
        highlighter?.resetStyles()
    }


}
