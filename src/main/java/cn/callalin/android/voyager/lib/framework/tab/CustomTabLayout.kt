/*
 * Shows a horizontally scrolling tab strip bound to a `ViewPager`, with one text tab per adapter
 * page. The view registers itself as the pager's page-change listener. A tab click only sets
 * `currentItem`, and the resulting `onPageSelected` drives the `TabHighlighter` animation and the
 * centering scroll. An optional search icon is pushed to the right end by a weighted `Space`.
 * While the view's alpha is below 0.5 it takes touches away from its children without handling
 * them itself.
 */
package cn.callalin.android.voyager.lib.framework.tab

import android.content.Context
import android.support.v4.view.ViewPager
import android.support.v4.widget.Space
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.util.DisplayUtils

class CustomTabLayout constructor(context: Context, attr: AttributeSet) : HorizontalScrollView(context, attr), ViewPager.OnPageChangeListener {

    private var highlighter: TabHighlighter? = null

    /**
     * Holds the pager from the last `setupWithViewPager` call.
     */
    private var viewPager: ViewPager? = null
    private var contentLayout: LinearLayout = LinearLayout(context)

    interface TabSelectionListener {
        fun onTabSelected(position: Int)
    }

    init {
        isFillViewport = true
        isHorizontalScrollBarEnabled = false
        setBackgroundResource(R.color.vyg__white)
        contentLayout.orientation = LinearLayout.HORIZONTAL
        contentLayout.gravity = Gravity.BOTTOM
        contentLayout.setPadding(DisplayUtils.dpToPx(6f), 0, 0, DisplayUtils.dpToPx(8f))
        addView(contentLayout)
    }

    fun setupWithViewPager(viewPager: ViewPager,
                           onSearchClick: (() -> Unit)? = null,
                           tabSelectionListener: TabSelectionListener? = null,
                           selectedIndex: Int = 0) {

        this.viewPager = viewPager

        // Removing before adding keeps repeated setup calls from registering this listener twice.
        viewPager.removeOnPageChangeListener(this)
        viewPager.addOnPageChangeListener(this)
        contentLayout.removeAllViews()

        val textViewList = arrayListOf<TextView>()
        // The pager must already have an adapter, or `!!` throws a `NullPointerException`; the tab
        // count is read once here, so later adapter changes need another setup call.
        val pagerAdapter = viewPager.adapter!!
        for (i in 0 until pagerAdapter.count) {
            val view = LayoutInflater.from(context).inflate(R.layout.vyg__tab_text_item, this, false)
            val tabTextView = view.findViewById<TextView>(R.id.tabTv)
            tabTextView.text = pagerAdapter.getPageTitle(i)
            // Only a positive `selectedIndex` is pre-enlarged here; tab 0 is handled by the
            // `select(0)` call at the end.
            if (selectedIndex > 0 && i == selectedIndex) {
                tabTextView.textSize = 24f
            }
            // The click only changes the pager page; highlighting happens in `onPageSelected` when
            // the pager reports the change, while `tabSelectionListener` is told on every click.
            view.setOnClickListener {
                viewPager.currentItem = i
                tabSelectionListener?.onTabSelected(i)
            }
            contentLayout.addView(view)
            textViewList.add(tabTextView)
        }

        if (onSearchClick != null) {
            // space
            val space = Space(context)
            // A zero-width view with weight 1 absorbs leftover width (`isFillViewport` stretches
            // the content to the view width), so the search icon lands at the right end.
            val spaceLp = LinearLayout.LayoutParams(0, 0, 1.0f)
            contentLayout.addView(space, spaceLp)

            // search icon
            val imageView = ImageView(context)
            val imgLp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            imageView.setImageResource(R.drawable.vyg__circle_icon_search)
            imgLp.rightMargin = DisplayUtils.dpToPx(20f)
            contentLayout.addView(imageView, imgLp)
            imageView.setOnClickListener { onSearchClick() }
        }

        highlighter = TabHighlighter(textViewList)
        // Always highlights the first tab, whatever `selectedIndex` was passed.
        highlighter?.select(0)
    }

    /**
     * 设置Tab小圆点显示/隐藏
     *
     * @param tabIndex 下角标
     * @param visible  显示/隐藏
     */
    fun setDotVisibility(tabIndex: Int, visible: Boolean) {
        // `childCount` also counts the `Space` and search icon when present; those have no
        // `dotTv`, so `dot` is null there and nothing changes.
        val size = contentLayout.childCount
        if (tabIndex < 0 || tabIndex >= size) {
            return
        }
        val child = contentLayout.getChildAt(tabIndex)
        if (child != null) {
            val dot = child.findViewById<ImageView>(R.id.dotTv)
            dot?.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Uses the same centering arithmetic as `CustomNavLayout.setSelection`, but with no guard
     * against repeats or missing children. For example, tabs 120px wide, i = 4 and a 480px screen
     * give 480 - 180 = 300.
     */
    override fun onPageSelected(i: Int) {
        highlighter?.select(i)
        if (contentLayout.getChildAt(i).x - this.scrollX + contentLayout.getChildAt(i).width > DisplayUtils.getScreenWidth()
                || contentLayout.getChildAt(i).x < this.scrollX) {
            // 判断滚动距离，将指定的tab尽量放到中间
            var scrollDistance = 0
            for (j in 0 until i) {
                scrollDistance += contentLayout.getChildAt(j).width
            }

            val extraSpace = DisplayUtils.getScreenWidth() - contentLayout.getChildAt(i).width
            val scrollX = Math.max(0, scrollDistance - extraSpace / 2)
            this.smoothScrollTo(scrollX, 0)
        }
    }

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        // Below half opacity every touch is intercepted here, so tabs and the search icon never
        // receive it.
        if (alpha < 0.5) {
            return true
        }

        return super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning false leaves the intercepted gesture unconsumed by this view.
        if (alpha < 0.5) {
            return false
        }
        return super.onTouchEvent(event)
    }
}
