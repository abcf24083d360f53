/*
 * Drives the navigation status bar in the home screen's action area. It shows remaining distance,
 * remaining time and arrival time, a deviation tip, and the off-route continue prompt.
 * Construction binds the views, slides the bar open if it is hidden, and adds an extra overlay
 * layout whose tip updateDeviationTip controls. The ViewSwitcher's timed flips all use one
 * Runnable, switchBackTask, and every post of it is preceded by removeCallbacks, so at most one
 * flip is pending. In detail mode the switcher alternates every 3 s and taps flip it at once.
 * switchPanelMode swaps it for continueNavTv while off route, and dismiss cancels the timer and
 * can animate the bar shut.
 */
package cn.callalin.android.voyager.lib.business.nav.run.base.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewSwitcher
import cn.callalin.android.core.config.CallalinConfig
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.business.home.HomePresenter
import cn.callalin.android.voyager.lib.business.nav.run.base.model.DeviationDirection
import cn.callalin.android.voyager.lib.business.nav.run.base.model.NavConfig
import cn.callalin.android.voyager.lib.business.nav.run.base.model.NavState
import cn.callalin.android.voyager.lib.framework.widget.DigitFontTextView
import cn.callalin.android.voyager.lib.util.DateUtils
import cn.callalin.android.voyager.lib.util.DisplayUtils
import cn.callalin.android.voyager.lib.util.FormatUtils

/**
 * 导航状态信息栏
 */
class NavInfoPanel(private val viewHolder: HomePresenter.HomeViews) {

    private val context: Context
    private val navInfoUI: LinearLayout
    /**
     * Holds the inflated vyg__map_nav layout that is added to viewHolder.extraLayout.
     * updateDeviationTip reads its tip view, and dismiss removes it.
     */
    private var extraLayout: View? = null

    /**
     * Exposed without listeners. This class only toggles continueNavTv's visibility.
     */
    val exitLayout: LinearLayout
    val settingLayout: LinearLayout
    val continueNavTv: TextView

    private val viewSwitcher: ViewSwitcher
    /**
     * Decides what showNextInfo does. When true it flips and reschedules; when false it forces the
     * data layout visible and hides the arrival line.
     */
    private var detailMode = false

    /**
     * One shared instance, so removeCallbacks can cancel whichever flip is pending.
     */
    private val switchBackTask = Runnable {
        showNextInfo()
    }

    //region init
    init {
        context = viewHolder.actionLayout.context
        navInfoUI = viewHolder.actionLayout.findViewById<LinearLayout>(R.id.navInfoLayout)!!
        exitLayout = navInfoUI.findViewById<LinearLayout>(R.id.exitLayout)!!
        settingLayout = navInfoUI.findViewById<LinearLayout>(R.id.settingLayout)!!
        continueNavTv = navInfoUI.findViewById<TextView>(R.id.continueNavTv)!!
        viewSwitcher = navInfoUI.findViewById<ViewSwitcher>(R.id.viewSwitcher)!!
        // Skips the expand animation when the bar is already visible, for example when a new panel
        // is built over one already shown.
        if (navInfoUI.visibility != View.VISIBLE) {
            animateExpand()
        }
        extraLayout = LayoutInflater.from(context).inflate(R.layout.vyg__map_nav, viewHolder.extraLayout, false)
        viewHolder.extraLayout.addView(extraLayout)
    }
    //endregion

    fun setDetailMode(detail: Boolean) {
        detailMode = detail
        if (detail) {
            // In detail mode, tapping either value cancels the pending timer and flips at once.
            // showNextInfo then schedules the next flip 3 s later.
            navInfoUI.findViewById<DigitFontTextView>(R.id.remainTimeTv).setOnClickListener {
                viewSwitcher.removeCallbacks(switchBackTask)
                showNextInfo()
            }
            navInfoUI.findViewById<TextView>(R.id.arriveTimeTv).setOnClickListener {
                viewSwitcher.removeCallbacks(switchBackTask)
                showNextInfo()
            }
        } else {
            // Clearing the listeners makes the values inert outside detail mode.
            navInfoUI.findViewById<DigitFontTextView>(R.id.remainTimeTv).setOnClickListener(null)
            navInfoUI.findViewById<TextView>(R.id.arriveTimeTv).setOnClickListener(null)
        }
        continueNavTv.visibility = View.GONE
        viewSwitcher.visibility = View.VISIBLE
        // A ViewSwitcher holds two children, so one showNext brings dataLayout forward when the
        // other child is current.
        if (viewSwitcher.currentView != viewSwitcher.findViewById<LinearLayout>(R.id.dataLayout)) {
            viewSwitcher.showNext()
        }
        viewSwitcher.removeCallbacks(switchBackTask)
        // After 3000 ms, switchBackTask runs showNextInfo. In detail mode this starts a flip every
        // 3 s until it is cancelled.
        viewSwitcher.postDelayed(switchBackTask, 3000)
    }

    /**
     * 更新剩余距离和时长/到达时间。
     * @param simple 为true时显示剩余时长和到达时间，否则清空
     * @param remainHours 剩余小时（包括小数），不需要传递分钟
     * @param remainDistance 剩余距离，米为单位
     */
    fun updateDistanceInfo(simple: Boolean, remainHours: Float, remainDistance: Float) {
        // Only distances strictly above 1000 m switch to kilometres, so exactly 1000 m shows as
        // 剩余1000米. From 10,000,000 m the km value is truncated to an integer instead of being
        // formatted with one decimal.
        val remainDis = if (remainDistance > 1000) {
            val km = if (remainDistance >= 10000000) {
                (remainDistance / 1000).toInt()
            } else {
                FormatUtils.formatOneDecimal(remainDistance * 1.0 / 1000)
            }
            SpannableString("剩余" + km + "公里")
                .apply {
                    // The span starts after the two-character prefix 剩余 and stops before the
                    // two-character suffix 公里, so only the number is styled.
                    setSpan(
                        TextAppearanceSpan(context, R.style.vyg_font_nav_distance),
                        2,
                        length - 2,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
        } else {
            SpannableString("剩余" + remainDistance.toInt() + "米")
                .apply {
                    // Here the suffix 米 is one character. For example, 800 m gives 剩余800米, length
                    // 6, with the span from 2 to 5 covering 800.
                    setSpan(
                        TextAppearanceSpan(context, R.style.vyg_font_nav_distance),
                        2,
                        length - 1,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
        }

        navInfoUI.findViewById<DigitFontTextView>(R.id.remainDistanceTv).text = remainDis

        if (simple) {
            // Hours are truncated and the fraction becomes truncated minutes. For example, 1.5
            // gives h = 1 and 30, producing 1小时30分钟.
            val h = remainHours.toInt()
            val hs = h.toString()
            val ms = ((remainHours - h) * 60).toInt().toString()
            val builder = StringBuilder()
            if (h > 0) {
                builder.append(hs).append("小时")
            }
            builder.append(ms).append("分钟")
            SpannableString(builder)
                .apply {
                    if (h > 0) {
                        // The number spans skip the two-character units. For 1小时30分钟 (length 7)
                        // they cover 0 to 1 and 3 to 5.
                        setSpan(
                            TextAppearanceSpan(context, R.style.vyg_font_nav_time),
                            0,
                            hs.length,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                        setSpan(
                            TextAppearanceSpan(context, R.style.vyg_font_nav_time),
                            hs.length + 2,
                            length - 2,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )

                    } else {
                        // Below one hour only minutes are shown. For example, 0.25 gives 15分钟,
                        // with the span over 15.
                        setSpan(
                            TextAppearanceSpan(context, R.style.vyg_font_nav_time),
                            0,
                            ms.length,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }
                }
                .let {
                    navInfoUI.findViewById<DigitFontTextView>(R.id.remainTimeTv).text = it
                }

            // Arrival time is now plus remainHours converted to milliseconds. The first two
            // elements returned by splitDayAndTime are joined in the text.
            val arriveTimeText = DateUtils.splitDayAndTime(System.currentTimeMillis() + (remainHours * 3600 * 1000).toLong())

            SpannableString("预计 ${arriveTimeText[0]}${arriveTimeText[1]} 到达")
                .apply {
                    // The prefix 预计 plus a space is three characters, so the 1.65× enlargement
                    // starts at 3 and covers exactly the two joined parts.
                    setSpan(RelativeSizeSpan(1.65f), 3, 3 + arriveTimeText[0].length + arriveTimeText[1].length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                .let {
                    navInfoUI.findViewById<TextView>(R.id.arriveTimeTv).text = it
                }
        } else {
            // When simple is false, only the distance stays; the time and arrival text are
            // cleared.
            navInfoUI.findViewById<DigitFontTextView>(R.id.remainTimeTv).text = ""
            navInfoUI.findViewById<TextView>(R.id.arriveTimeTv).text = ""
        }
    }

    private fun showNextInfo() {
        if (detailMode) {
            viewSwitcher.showNext()
            viewSwitcher.removeCallbacks(switchBackTask)
            viewSwitcher.postDelayed(switchBackTask, 3000)
        } else {
            viewSwitcher.findViewById<LinearLayout>(R.id.dataLayout).visibility = View.VISIBLE
            viewSwitcher.findViewById<TextView>(R.id.arriveTimeTv).visibility = View.GONE
        }
    }

    //region 偏离航线提醒
    /**
     * 更新偏离路线提示。未达到偏离提醒阈值时隐藏提示，否则按偏离方向显示提示
     *
     */
    fun updateDeviationTip(navData: NavState, navConfig: NavConfig) {
        // At or above the alarm distance, the tip shows left or right text, and any other
        // direction hides it. A smaller deviation also hides it.
        if (navData.deviationDistance >= navConfig.deviationAlarmDistance) {
            extraLayout!!.findViewById<TextView>(R.id.deviationTipTv).visibility = View.VISIBLE
            if (navData.deviationDirection == DeviationDirection.Left) {
                // The strings are read through CallalinConfig's context, not the panel's own
                // context.
                extraLayout!!.findViewById<TextView>(R.id.deviationTipTv).setText(CallalinConfig.getContext().getString(R.string.vyg_nav_deviation_left_tip))
            } else if (navData.deviationDirection == DeviationDirection.Right) {
                extraLayout!!.findViewById<TextView>(R.id.deviationTipTv).setText(CallalinConfig.getContext().getString(R.string.vyg_nav_deviation_right_tip))
            } else {
                extraLayout!!.findViewById<TextView>(R.id.deviationTipTv).visibility = View.GONE
            }
        } else {
            extraLayout!!.findViewById<TextView>(R.id.deviationTipTv).visibility = View.GONE
        }
    }

    fun switchPanelMode(offRoute: Boolean) {
        // Off route, the switcher is hidden and its timer cancelled, so no flip runs on a hidden
        // view.
        if (offRoute) {
            continueNavTv.visibility = View.VISIBLE
            viewSwitcher.visibility = View.GONE
            viewSwitcher.removeCallbacks(switchBackTask)
        } else {
            continueNavTv.visibility = View.GONE
            viewSwitcher.visibility = View.VISIBLE
            // Back on route, showNextInfo either flips and restarts the 3 s cycle in detail mode
            // or forces the data layout visible.
            showNextInfo()
        }
    }

    //endregion

    fun dismiss(animate: Boolean) {
        // Cancelling first stops any pending flip from running after the panel is gone.
        viewSwitcher.removeCallbacks(switchBackTask)
        if (extraLayout != null) {
            viewHolder.extraLayout.removeView(extraLayout)
        }
        // Without animate, the bar keeps its width and visibility, and layerLayout keeps its
        // width.
        if (animate) {
            animateCollapse()
        }
    }

    //region 动画
    private fun animateExpand() {
        val fromWidth = 0
        // Expand and collapse use the same full width, screen width minus 56 dp, so the collapse
        // mirrors the expand.
        val toWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(56f)
        val animator = ValueAnimator.ofInt(fromWidth, toWidth)
        animator.addUpdateListener { animation ->
            val newWidth = animation.getAnimatedValue() as Int
            val layoutParams = navInfoUI.getLayoutParams()
            layoutParams.width = newWidth
            navInfoUI.setLayoutParams(layoutParams)
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            public override fun onAnimationStart(animation: Animator?) {
                // Visibility and the 44 dp layer width are applied at the start, so the bar is
                // seen growing from width 0.
                navInfoUI.visibility = View.VISIBLE
                applyLayerWidth(false)
            }
        })
        animator.setDuration(500)
        animator.start()
    }

    private fun animateCollapse() {
        val fromWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(56f)
        val toWidth = 0
        val animator = ValueAnimator.ofInt(fromWidth, toWidth)
        animator.addUpdateListener { animation ->
            val newWidth = animation.getAnimatedValue() as Int
            val layoutParams = navInfoUI.getLayoutParams()
            layoutParams.width = newWidth
            navInfoUI.setLayoutParams(layoutParams)
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            public override fun onAnimationEnd(animation: Animator?) {
                // Only after the 300 ms shrink ends is the bar hidden and layerLayout set to 36
                // dp.
                navInfoUI.visibility = View.GONE
                applyLayerWidth(true)
            }
        })
        animator.setDuration(300)
        animator.start()
    }

    /**
     * true sets layerLayout to 36 dp wide and false sets it to 44 dp; the height stays
     * MATCH_PARENT either way.
     */
    private fun applyLayerWidth(max: Boolean) {
        val layerLayout = viewHolder.actionLayout.findViewById<LinearLayout>(R.id.layerLayout)!!
        val params = layerLayout.getLayoutParams()
        if (max) {
            params.width = DisplayUtils.dpToPx(36f)
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            params.width = DisplayUtils.dpToPx(44f)
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        layerLayout.layoutParams = params
    }
    //endregion
}
