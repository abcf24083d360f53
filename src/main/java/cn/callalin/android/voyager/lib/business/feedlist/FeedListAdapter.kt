/*
 * Builds the row view and its presenter for each feed list type, where the viewType is an index
 * into VygBaseItemViewModel.Type. The two methods must agree: for a given viewType,
 * createCustomPresenter casts its view to the class that createCustomItemView returns for that
 * same viewType. Adding a type therefore means adding it to both when blocks. Several types share
 * one view class but get different presenters, so two rows can look alike and still behave
 * differently. A Type listed in neither method yields null.
 */
package cn.callalin.android.voyager.lib.business.feedlist

import android.view.ViewGroup
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.feedlist.item.cell.CircleHeaderItem
import cn.callalin.android.voyager.lib.business.feedlist.item.cell.CircleTextItem
import cn.callalin.android.voyager.lib.business.feedlist.item.cell.CircleThemePlayItem
import cn.callalin.android.voyager.lib.business.feedlist.item.cell.EntranceItem
import cn.callalin.android.voyager.lib.business.feedlist.item.cell.MomentItem
import cn.callalin.android.voyager.lib.business.feedlist.item.cell.MultiCoverItem
import cn.callalin.android.voyager.lib.business.feedlist.item.cell.NormalItem
import cn.callalin.android.voyager.lib.business.feedlist.item.cell.SquareListItem
import cn.callalin.android.voyager.lib.business.feedlist.item.cell.TopicItem2
import cn.callalin.android.voyager.lib.business.feedlist.item.presenter.AbContentItem
import cn.callalin.android.voyager.lib.business.feedlist.item.presenter.AbContentPresenter
import cn.callalin.android.voyager.lib.business.feedlist.item.presenter.FeedBasePresenter
import cn.callalin.android.voyager.lib.business.feedlist.item.presenter.FeedCircleHeaderPresenter
import cn.callalin.android.voyager.lib.business.feedlist.item.presenter.FeedColumnVideoPresenter
import cn.callalin.android.voyager.lib.business.feedlist.item.presenter.FeedEntrancePresenter
import cn.callalin.android.voyager.lib.business.feedlist.item.presenter.FeedNormalPresenter
import cn.callalin.android.voyager.lib.business.feedlist.item.presenter.FeedSectionPresenter
import cn.callalin.android.voyager.lib.business.feedlist.item.presenter.FeedTextPresenter
import cn.callalin.android.voyager.lib.business.feedlist.item.presenter.FeedThemePlayPresenter
import cn.callalin.android.voyager.lib.business.feedlist.item.presenter.FeedTopicPresenter
import cn.callalin.android.voyager.lib.business.feedlist.item.presenter.MomentPresenter
import cn.callalin.android.voyager.lib.business.feedlist.item.presenter.VideoItemPresenter
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedBaseViewModel
import cn.callalin.android.voyager.lib.business.ucenter.follow.item.RecommendUserItemView
import cn.callalin.android.voyager.lib.business.ucenter.follow.item.RecommendUserPresenter

/**
 * viewType 为扩展的 ViewModel.Type 的索引
 */
open class FeedListAdapter : BaseItemAdapter<FeedBaseViewModel>() {

    /**
     * Turns the index back into a Type and picks the matching row view, returning null for any
     * Type not listed. A viewType below 0 or at least Type.values().size throws
     * ArrayIndexOutOfBoundsException on the next line.
     */
    override fun createCustomItemView(viewGroup: ViewGroup, viewType: Int): ItemView? {
        // values() returns the constants in declaration order, so index 3 is the fourth declared
        // constant. Reordering the Type enum changes which view each stored viewType maps to.
        val type = VygBaseItemViewModel.Type.values()[viewType]
        return when (type) {
            VygBaseItemViewModel.Type.CIRCLE_HEADER -> CircleHeaderItem(viewGroup)
            VygBaseItemViewModel.Type.CIRCLE_ENTRANCE -> EntranceItem(viewGroup)
            VygBaseItemViewModel.Type.CIRCLE_THEME_PLAY -> CircleThemePlayItem(viewGroup)
            VygBaseItemViewModel.Type.CIRCLE_TEXT -> CircleTextItem(viewGroup)

            // All eight image and text moment variants share one MomentItem, and the raw viewType
            // is passed on so the item knows which variant was asked for.
            VygBaseItemViewModel.Type.MOMENT_NORMAL,
            VygBaseItemViewModel.Type.MOMENT_IMAGE_1_PORT,
            VygBaseItemViewModel.Type.MOMENT_IMAGE_1_LAND,
            VygBaseItemViewModel.Type.MOMENT_IMAGE_3_PORT,
            VygBaseItemViewModel.Type.MOMENT_IMAGE_3_LAND,
            VygBaseItemViewModel.Type.MOMENT_IMAGE_6_LAND,
            VygBaseItemViewModel.Type.MOMENT_IMAGE_1_LAND_1_PORT,
            VygBaseItemViewModel.Type.MOMENT_IMAGE_4_LAND_1_PORT,
-> MomentItem(viewGroup, viewType)

            // Video moments build the same MomentItem as image moments and differ only in the
            // presenter chosen below: VideoItemPresenter instead of MomentPresenter.
            VygBaseItemViewModel.Type.MOMENT_VIDEO_PORT,
            VygBaseItemViewModel.Type.MOMENT_VIDEO_LAND,
-> MomentItem(viewGroup, viewType)

            VygBaseItemViewModel.Type.CIRCLE_TOPIC -> TopicItem2(viewGroup)

            // Column videos and normal feed rows share NormalItem, and createCustomPresenter gives
            // each its own presenter.
            VygBaseItemViewModel.Type.FEED_COLUMN_VIDEO,
            VygBaseItemViewModel.Type.FEED_NORMAL -> NormalItem(viewGroup)

            VygBaseItemViewModel.Type.FEED_SQUARE_LIST -> SquareListItem(viewGroup)
            VygBaseItemViewModel.Type.FEED_MULTI_COVER -> MultiCoverItem(viewGroup)
            // RecommendUserItemView comes from the ucenter.follow package, so changes there also
            // affect this list.
            VygBaseItemViewModel.Type.RECOMMEND_USER_ITEM -> RecommendUserItemView(viewGroup)

            VygBaseItemViewModel.Type.FEED_AB_CONTENT_ITEM -> AbContentItem(viewGroup)
            else -> null
        }
    }

    /**
     * Pairs a presenter with the view made for the same viewType. Each cast assumes
     * createCustomItemView built that class; if the two mappings drift apart, the cast throws
     * ClassCastException here.
     */
    override fun createCustomPresenter(view: ItemView, viewType: Int): BaseItemPresenter<*, *>? {
        val type = VygBaseItemViewModel.Type.values()[viewType]
        return when (type) {
            VygBaseItemViewModel.Type.CIRCLE_HEADER -> FeedCircleHeaderPresenter(view as CircleHeaderItem)
            VygBaseItemViewModel.Type.CIRCLE_ENTRANCE -> FeedEntrancePresenter(view as EntranceItem)
            VygBaseItemViewModel.Type.CIRCLE_THEME_PLAY -> FeedThemePlayPresenter(view as CircleThemePlayItem)
            VygBaseItemViewModel.Type.CIRCLE_TEXT -> FeedTextPresenter(view as CircleTextItem)

            // MomentPresenter handles only the non-video moment types; the two video types branch
            // off next.
            VygBaseItemViewModel.Type.MOMENT_NORMAL,
            VygBaseItemViewModel.Type.MOMENT_IMAGE_1_PORT,
            VygBaseItemViewModel.Type.MOMENT_IMAGE_1_LAND,
            VygBaseItemViewModel.Type.MOMENT_IMAGE_3_PORT,
            VygBaseItemViewModel.Type.MOMENT_IMAGE_3_LAND,
            VygBaseItemViewModel.Type.MOMENT_IMAGE_6_LAND,
            VygBaseItemViewModel.Type.MOMENT_IMAGE_1_LAND_1_PORT,
            VygBaseItemViewModel.Type.MOMENT_IMAGE_4_LAND_1_PORT,
-> MomentPresenter(view as MomentItem)

            VygBaseItemViewModel.Type.MOMENT_VIDEO_PORT,
            VygBaseItemViewModel.Type.MOMENT_VIDEO_LAND,
-> VideoItemPresenter(view as MomentItem)

            VygBaseItemViewModel.Type.CIRCLE_TOPIC -> FeedTopicPresenter(view as TopicItem2)

            VygBaseItemViewModel.Type.FEED_COLUMN_VIDEO -> FeedColumnVideoPresenter(view as NormalItem)
            VygBaseItemViewModel.Type.FEED_NORMAL -> FeedNormalPresenter(view as NormalItem)

            VygBaseItemViewModel.Type.FEED_SQUARE_LIST -> FeedSectionPresenter(view as SquareListItem)
            // Multi-cover rows get the generic FeedBasePresenter rather than one specific to their
            // type.
            VygBaseItemViewModel.Type.FEED_MULTI_COVER -> FeedBasePresenter(view as MultiCoverItem)
            VygBaseItemViewModel.Type.RECOMMEND_USER_ITEM -> RecommendUserPresenter(view as RecommendUserItemView)

            // As in createCustomItemView, any Type missing from this when returns null, including
            // a Type that has a view above but no branch here.
            VygBaseItemViewModel.Type.FEED_AB_CONTENT_ITEM -> AbContentPresenter(view as AbContentItem)
            else -> null
        }
    }

}
