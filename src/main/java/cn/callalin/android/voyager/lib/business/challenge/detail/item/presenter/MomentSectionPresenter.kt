/*
 * Renders one challenge-detail section of moments: a title row, an optional "more" link and a
 * two-column grid of moment cards. bind drives three render steps from the MomentSectionViewModel.
 * Each step either fills its part of the item view and makes it visible, or hides it. The grid
 * uses a nested adapter that maps each moment's view type to a text cell or an image/video cell.
 * Each cell has its own presenter, which sizes the card as a square and opens the moment's detail
 * screen on tap.
 */
package cn.callalin.android.voyager.lib.business.challenge.detail.item.presenter

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.callalin.android.core.route.RouterFacade
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel.Type
import cn.callalin.android.voyager.lib.business.challenge.detail.item.holder.MomentsSectionItem
import cn.callalin.android.voyager.lib.business.challenge.detail.item.viewmodel.MomentSectionViewModel
import cn.callalin.android.voyager.lib.business.feedlist.item.cell.MomentGridItem
import cn.callalin.android.voyager.lib.business.feedlist.item.cell.MomentTextGridItem
import cn.callalin.android.voyager.lib.business.feedlist.item.presenter.FeedMomentPresenter
import cn.callalin.android.voyager.lib.business.feedlist.item.presenter.FeedMomentPresenter2
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedMomentViewModel
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedSection
import cn.callalin.android.voyager.lib.business.moment.detail.MomentDetailActivity
import cn.callalin.android.voyager.lib.business.moment.model.Moment
import cn.callalin.android.voyager.lib.util.DisplayUtils

class MomentSectionPresenter(ui: MomentsSectionItem) : BaseItemPresenter<MomentsSectionItem, MomentSectionViewModel>(ui) {

    /**
     * Calls super.bind first, then renders the title, the nav link and the grid in that order,
     * each from the section data or the item list of the given view model.
     */
    override fun bind(viewModel: MomentSectionViewModel, position: Int) {
        super.bind(viewModel, position)
        renderSectionTitle(viewModel.feedSection)
        renderNavMore(viewModel.feedSection)
        renderMomentList(viewModel.itemList)
    }

    /**
     * Only a null title hides the title row; an empty but non-null string still shows the row with
     * blank text.
     */
    private fun renderSectionTitle(feedSection: FeedSection) {
        val title = feedSection.title
        if (title != null) {
            ui.getView().findViewById<LinearLayout>(R.id.sectionTitleLayout).visibility = View.VISIBLE
            ui.getView().findViewById<TextView>(R.id.sectionTitleTv).text = title
        } else {
            ui.getView().findViewById<LinearLayout>(R.id.sectionTitleLayout).visibility = View.GONE
        }
    }

    /**
     * The link row shows only when StringUtils.isNotEmpty accepts navTitle. When the row is hidden
     * no listener is set, so any listener from an earlier bind stays on the gone view.
     */
    private fun renderNavMore(feedSection: FeedSection) {
        if (StringUtils.isNotEmpty(feedSection.navTitle)) {
            ui.itemView.findViewById<LinearLayout>(R.id.navMoreLayout).visibility = View.VISIBLE
            ui.itemView.findViewById<TextView>(R.id.navMoreTv).text = feedSection.navTitle
            // A new listener is built on each bind around the current section, so a recycled item
            // opens this section's navProtocol rather than an earlier one.
            ui.itemView.findViewById<LinearLayout>(R.id.navMoreLayout).setOnClickListener(NavMoreClickListener(feedSection))
        } else {
            ui.itemView.findViewById<LinearLayout>(R.id.navMoreLayout).visibility = View.GONE
        }
    }

    /**
     * Keeps the section it was built for and hands that section's navProtocol to
     * RouterFacade.openUrl on tap.
     */
    private class NavMoreClickListener(private val feedSection: FeedSection) : View.OnClickListener {
        override fun onClick(v: View?) {
            RouterFacade.openUrl(feedSection.navProtocol)
        }
    }


    /**
     * Each bind with a non-empty list builds a fresh two-column GridLayoutManager and
     * MomentAdapter and replaces the previous ones on the RecyclerView. An empty list only hides
     * the grid and leaves the old adapter attached.
     */
    private fun renderMomentList(momentList: MutableList<FeedMomentViewModel>?) {
        if (CollectionUtils.isEmpty(momentList)) {
            ui.getView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        } else {
            ui.getView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            val layoutManager = GridLayoutManager(context, 2)
            ui.getView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
            val adapter = MomentAdapter()
            ui.getView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
            adapter.items = momentList
        }
    }


    /**
     * Grid adapter that supplies only the custom item views and presenters, leaving the rest to
     * BaseItemAdapter.
     */
    private class MomentAdapter : BaseItemAdapter<FeedMomentViewModel>() {

        override fun createCustomItemView(parent: ViewGroup, viewType: Int): ItemView? {
            // viewType is used as an ordinal into Type.values(), so a value outside the enum's
            // range throws ArrayIndexOutOfBoundsException. Types other than the four moment types
            // get null here.
            return when (Type.values()[viewType]) {
                Type.MOMENT_NORMAL -> MomentTextGridItem(parent)
                Type.MOMENT_IMAGE, Type.MOMENT_VIDEO_PORT, Type.MOMENT_VIDEO_LAND -> MomentGridItem(parent)
                else -> null
            }
        }

        /**
         * Must choose the same branch as createCustomItemView for a given viewType, because the
         * casts to MomentTextGridItem and MomentGridItem assume the view was created there.
         */
        override fun createCustomPresenter(itemView: ItemView, viewType: Int): BaseItemPresenter<*, *>? {
            return when (Type.values()[viewType]) {
                Type.MOMENT_NORMAL -> NormalMomentPresenter(itemView, itemView as MomentTextGridItem)
                Type.MOMENT_IMAGE, Type.MOMENT_VIDEO_PORT, Type.MOMENT_VIDEO_LAND -> {
                    val presenter = ImageMomentPresenter(itemView, itemView as MomentGridItem)
                    // Only image and video cells turn on auto-play; text cells get no such setting
                    // here.
                    presenter.setAutoPlay(true)
                    presenter
                }
                else -> null
            }
        }


        /**
         * Text-only moment card that overrides the base card sizing and click binding.
         */
        private class NormalMomentPresenter(itemView: ItemView, view: MomentTextGridItem) : FeedMomentPresenter(view) {
            override fun resizeCard() {
                // Square cell: half of the screen width minus 50dp
                val params = ui.getView().findViewById<RelativeLayout>(R.id.contentLayout).layoutParams
                // Example: on a 1080px-wide screen where dpToPx(50f) gives 150, the width is (1080
                // - 150) / 2 = 465. The height is then set to the same 465, which makes each grid
                // cell square.
                params.width = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(50f)) / 2
                params.height = params.width
                ui.getView().findViewById<RelativeLayout>(R.id.contentLayout).layoutParams = params
            }

            /**
             * The whole cell is clickable and passes the moment's momentId to
             * MomentDetailActivity.start.
             */
            override fun bindClick(moment: Moment) {
                ui.itemView.setOnClickListener(NormalMomentClickListener(moment))
            }

            private class NormalMomentClickListener(private val moment: Moment) : View.OnClickListener {
                override fun onClick(v: View?) {
                    MomentDetailActivity.start(moment.momentId)
                }
            }
        }


        /**
         * Card for image and video moments, using the same square sizing as the text card but
         * applied to the cover image.
         */
        private class ImageMomentPresenter(itemView: ItemView, view: MomentGridItem) : FeedMomentPresenter2(view) {
            /**
             * The moment argument is not read, so every cover gets the same square size whatever
             * the media's own shape, e.g. 465 by 465 px in the 1080px example.
             */
            override fun adjustCoverSize(moment: Moment) {
                // Square cover: half of the screen width minus 50dp
                val params = ui.getView().findViewById<ImageView>(R.id.coverIv).layoutParams
                params.width = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(50f)) / 2
                params.height = params.width
                ui.getView().findViewById<ImageView>(R.id.coverIv).layoutParams = params
            }

            /**
             * The tap goes to the same MomentDetailActivity.start call with momentId as in the
             * text card.
             */
            override fun bindOpenAction(moment: Moment) {
                ui.itemView.setOnClickListener(ImageMomentClickListener(moment))
            }


            private class ImageMomentClickListener(private val moment: Moment) : View.OnClickListener {
                override fun onClick(v: View?) {
                    MomentDetailActivity.start(moment.momentId)
                }
            }

        }

    }

}
