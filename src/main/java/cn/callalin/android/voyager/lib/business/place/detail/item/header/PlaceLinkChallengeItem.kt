/*
 * Shows a place's linked challenges as a horizontally paged carousel, or hides the whole item when
 * there are none. bind installs a new ChallengePagerAdapter each time. The adapter reads missions
 * from the presenter's model and builds each page with the challenge list's own holder and binder.
 */
package cn.callalin.android.voyager.lib.business.place.detail.item.header

import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.challenge.list.item.ChallengeItemBinder
import cn.callalin.android.voyager.lib.business.challenge.list.item.ChallengeItemHolder
import cn.callalin.android.voyager.lib.business.place.detail.item.viewmodel.PlaceLinkChallengeViewModel
import cn.callalin.android.voyager.lib.framework.widget.WrapHeightViewPager
import cn.callalin.android.voyager.lib.util.DisplayUtils

class PlaceLinkChallengeItem(ui: cn.callalin.android.voyager.lib.business.place.detail.item.view.PlaceChallengeItem)
    : BaseItemPresenter<cn.callalin.android.voyager.lib.business.place.detail.item.view.PlaceChallengeItem, PlaceLinkChallengeViewModel>(ui) {

    override fun bind(model: PlaceLinkChallengeViewModel?, position: Int) {
        super.bind(model, position)

        // Reads the presenter's model property rather than the bind parameter.
        if (CollectionUtils.isEmpty(this.model.missions)) {
            ui.itemView.visibility = View.GONE
        } else {
            ui.itemView.visibility = View.VISIBLE
            ui.itemView.findViewById<WrapHeightViewPager>(R.id.challengeVp).adapter = ChallengePagerAdapter()
            // Keeps every page alive so pages are not rebuilt while swiping; for example, 3
            // missions give a limit of 3.
            ui.itemView.findViewById<WrapHeightViewPager>(R.id.challengeVp).offscreenPageLimit = this.model.missions!!.size
            // A negative margin makes neighbouring pages overlap by 12dp.
            ui.itemView.findViewById<WrapHeightViewPager>(R.id.challengeVp).pageMargin = DisplayUtils.dpToPx(-12f)
        }
    }

    // 挑战列表 ViewPager 适配器
    inner class ChallengePagerAdapter : PagerAdapter() {
        override fun getCount(): Int {
            // Null missions give zero pages.
            return this@PlaceLinkChallengeItem.model.missions?.size ?: 0
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val challengeItemUI = ChallengeItemHolder(container)
            val binder = ChallengeItemBinder(challengeItemUI)
            // Binds the mission at this page index with the same binder the challenge list uses,
            // then hides its site title inside this pager.
            binder.bind(this@PlaceLinkChallengeItem.model.missions!![position], position)
            challengeItemUI.itemView.findViewById<TextView>(R.id.siteTitleTv).visibility = View.GONE
            container.addView(challengeItemUI.itemView)
            // The page view itself is the key object, which isViewFromObject compares by equality
            // and destroyItem casts back to View.
            return challengeItemUI.itemView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }
    }
}
