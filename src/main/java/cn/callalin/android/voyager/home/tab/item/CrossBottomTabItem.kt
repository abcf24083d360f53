/*
 * Drives the home bottom bar's cross tab, whose icon becomes a refresh button while the tab is
 * selected. selectState is set by bind and setSelected. EventBus events move uiState from Circle
 * to SHOW_REFRESH on CircleSearchHolder, to REFRESHING with an endless spin on CircleEmptyHolder,
 * and back to Circle on RefreshEvent or on deselection. A click on the selected tab in
 * SHOW_REFRESH posts CircleListHolder, and a click on an unselected tab goes to the
 * TabClickListener. setSelected(false) and RefreshEvent read the lateinit data, so bind must run
 * first; bind registers on EventBus, detaching unregisters and reattaching registers again.
 */
package cn.callalin.android.voyager.home.tab.item

import android.animation.ValueAnimator
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import cn.callalin.android.core.utils.DimensionUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.R
import cn.callalin.android.voyager.home.tab.BottomTabModel
import cn.callalin.android.voyager.home.tab.BottomTabView
import cn.callalin.android.voyager.home.tab.TabClickListener
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder
import cn.callalin.android.voyager.lib.business.circle.fragment.CircleEmptyHolder
import cn.callalin.android.voyager.lib.business.circle.fragment.CircleListHolder
import cn.callalin.android.voyager.lib.business.circle.fragment.CircleSearchHolder
import cn.callalin.android.voyager.lib.business.circle.fragment.RefreshEvent

import de.greenrobot.event.EventBus

class CrossBottomTabItem : BaseViewHolder, BottomTabView.SelectableTab {

    private lateinit var iconView: ImageView
    private lateinit var dotView: View
    private lateinit var nameView: TextView
    /**
     * Set only in bind; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var data: BottomTabModel
    private var position: Int = 0
    private lateinit var tabListener: TabClickListener

    /**
     * Created on the first CircleEmptyHolder and reused afterwards; when refreshing ends it is
     * paused rather than released.
     */
    private var rotateAnimator: ValueAnimator? = null

    private var attachListener: View.OnAttachStateChangeListener? = null

    // 选中状态
    private var selectState = CrossTabSelectState.UNSELECTED

    // 界面状态
    private var uiState = CrossUiState.Circle

    constructor(parent: ViewGroup) : super(parent) {

        iconView = findView(R.id.iv_tab_icon)
        dotView = findView(R.id.iv_tab_dot)
        nameView = findView(R.id.tv_tab_cross)
    }

    override fun getLayoutId(): Int {
        return R.layout.vyg__home_bottom_tab_cross_item
    }

    fun bind(data: BottomTabModel, position: Int, listener: TabClickListener) {
        // A freshly bound tab starts as SELECTED in Circle, so clicks are not forwarded to the
        // listener until setSelected(false) runs.
        selectState = CrossTabSelectState.SELECTED
        uiState = CrossUiState.Circle
        this.data = data
        this.position = position
        this.tabListener = listener

        // A non-positive iconRes leaves the icon's current drawable in place.
        if (data.iconRes > 0) {
            iconView.setImageResource(data.iconRes)
        }

        if (data.showRedDot) {
            dotView.visibility = View.VISIBLE
        } else {
            // INVISIBLE, unlike GONE, keeps the dot's space reserved in the layout.
            dotView.visibility = View.INVISIBLE
        }

        // Icon-only mode: an empty name or isMonopolism hides the label and sizes the icon to 46
        // dp, against 24 dp when it sits beside a label.
        if (StringUtils.isEmpty(data.tabName) || data.isMonopolism) {
            nameView.visibility = View.GONE
            val iconSize = DimensionUtils.dipToPixel(46f)

            iconView.layoutParams.width = iconSize
            iconView.layoutParams.height = iconSize
        } else {
            nameView.visibility = View.VISIBLE
            nameView.text = data.tabName
            val iconSize = DimensionUtils.dipToPixel(24f)
            iconView.layoutParams.width = iconSize
            iconView.layoutParams.height = iconSize
        }

        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A selected tab in Circle or REFRESHING ignores clicks.
                when (selectState) {
                    CrossTabSelectState.SELECTED -> {
                        when (uiState) {
                            CrossUiState.SHOW_REFRESH -> {
                                EventBus.getDefault().post(CircleListHolder())
                            }
                            else -> {
                            }
                        }
                    }
                    CrossTabSelectState.UNSELECTED -> {
                        listener.onItemClick(itemView, data, position)
                    }
                    else -> {
                    }
                }
            }
        })

        // Guarded because greenrobot EventBus throws when a subscriber that is already registered
        // is registered again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Each bind replaces the attach-state listener added by the previous bind.
        attachListener?.let { itemView.removeOnAttachStateChangeListener(it) }
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            // Cancelling stops the spin while off screen, and unregistering keeps events from
            // reaching a detached holder.
            override fun onViewDetachedFromWindow(v: View?) {
                rotateAnimator?.cancel()
                EventBus.getDefault().unregister(this@CrossBottomTabItem)
            }

            override fun onViewAttachedToWindow(v: View?) {
                if (!EventBus.getDefault().isRegistered(this@CrossBottomTabItem)) {
                    EventBus.getDefault().register(this@CrossBottomTabItem)
                }
                // Resumes the spin only if a refresh was still running; start begins again from 0
                // degrees.
                if (uiState == CrossUiState.REFRESHING) {
                    rotateAnimator?.start()
                }
            }
        }.also { attachListener = it })
    }

    /**
     * Deselecting undoes any refresh display: it restores the original icon and name, pauses the
     * spin, zeroes the rotation and returns uiState to Circle.
     */
    override fun setSelected(selected: Boolean) {
        iconView.isSelected = selected
        nameView.isSelected = selected
        nameView.paint.isFakeBoldText = selected

        if (selected) {
            selectState = CrossTabSelectState.SELECTED
        } else {
            if (data.iconRes > 0) {
                iconView.setImageResource(data.iconRes)
            }
            nameView.text = data.tabName
            rotateAnimator?.pause()
            iconView.rotation = 0f
            selectState = CrossTabSelectState.UNSELECTED
            uiState = CrossUiState.Circle
        }
    }

    /**
     * Reads the views' selected flags rather than selectState, so it can disagree with
     * selectState, which bind sets to SELECTED without touching the views.
     */
    override fun isSelected(): Boolean {
        return iconView.isSelected || nameView.isSelected
    }

    /**
     * Turns the icon into the refresh button only once, since events arriving in SHOW_REFRESH or
     * REFRESHING do nothing. The icon is set to half scale and then animated from 0.4 to 1 over
     * 300 ms.
     */
    fun onEventMainThread(event: CircleSearchHolder) {
        Log.d("CrossRefreshEvent", "CrossRefreshEvent, tabState=${uiState}")
        if (selectState != CrossTabSelectState.UNSELECTED && (uiState != CrossUiState.SHOW_REFRESH && uiState != CrossUiState.REFRESHING)) {
            iconView.setImageResource(R.drawable.vyg__home_icon_cross_refresh)
            iconView.scaleX = 0.5f
            iconView.scaleY = 0.5f
            nameView.text = "刷新"
            val valueAnimator = ValueAnimator.ofFloat(0.4f, 1f)
            valueAnimator.duration = 300
            valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator?) {
                    iconView.scaleX = animation?.animatedValue as Float
                    iconView.scaleY = animation.animatedValue as Float
                }
            })
            valueAnimator.start()
            uiState = CrossUiState.SHOW_REFRESH
        }
    }

    /**
     * Ends either refresh state. Pausing keeps the animator for reuse, and the rotation is zeroed
     * because a pause leaves the icon at its current angle.
     */
    fun onEventMainThread(event: RefreshEvent) {
        Log.d("CrossRefreshEvent", "CompleteRefreshEvent, tabState=${uiState}")
        if (uiState != CrossUiState.Circle && selectState != CrossTabSelectState.UNSELECTED) {
            rotateAnimator?.pause()
            iconView.rotation = 0f
            if (data.iconRes > 0) {
                iconView.setImageResource(data.iconRes)
            }
            nameView.text = data.tabName
            uiState = CrossUiState.Circle
        }
    }

    /**
     * Starts an endless spin from 0 to 360 degrees every 500 ms at constant speed, restarting each
     * turn; from Circle this skips SHOW_REFRESH entirely.
     */
    fun onEventMainThread(event: CircleEmptyHolder) {
        if (selectState == CrossTabSelectState.UNSELECTED) {
            return
        }
        // Created once, so later events reconfigure and restart the same animator.
        if (rotateAnimator == null) {
            rotateAnimator = ValueAnimator.ofFloat(0f, 360f)
        }
        rotateAnimator?.apply {
            interpolator = LinearInterpolator()
            duration = 500
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator?) {
                    iconView.rotation = animation?.animatedValue as Float
                }
            })
            start()
        }
        // Only a selected tab reaches this point.
        uiState = CrossUiState.REFRESHING
    }
}
