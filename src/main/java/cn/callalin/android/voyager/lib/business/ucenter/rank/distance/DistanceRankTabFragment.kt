/*
 * Shows one tab of the distance ranking as a single list that fetches data once, with
 * pull-to-refresh and load-more both turned off. The tab index picks the monthly request for 1 and
 * the overall request otherwise. On the first page the leading three entries go to a header holder
 * and the user's own rank to a bottom summary holder, and the remaining entries become list rows.
 * Later pages would add every entry to the list. The header holder is created in createHeaderView
 * and the summary holder in initView, and both are bound from requestData.
 */
package cn.callalin.android.voyager.lib.business.ucenter.rank.distance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.challenge.rank.item.viewmodel.UserRankItemViewModel
import cn.callalin.android.voyager.lib.business.ucenter.rank.distance.api.DistanceRankApi
import cn.callalin.android.voyager.lib.business.ucenter.rank.distance.view.DistanceRankBottomHolder
import cn.callalin.android.voyager.lib.business.ucenter.rank.distance.view.DistanceRankItemHolder
import cn.callalin.android.voyager.lib.business.ucenter.rank.distance.view.DistanceRankItemPresenter
import cn.callalin.android.voyager.lib.business.ucenter.rank.distance.view.DistanceRankTopHolder
import cn.callalin.android.voyager.lib.util.DisplayUtils

class DistanceRankTabFragment : VygPaginationFragment<UserRankItemViewModel>() {

    companion object Factory {

        /**
         * The keys here must match the ones the lazy tab and uid properties read back.
         */
        fun newInstance(tab: Int, uid: String): DistanceRankTabFragment {
            val bundle = Bundle()
            bundle.putInt("key_index", tab)
            bundle.putString("key_user_id", uid)
            return DistanceRankTabFragment().apply {
                arguments = bundle
            }
        }

    }


    /**
     * Missing arguments give 0, which requestRank treats as the overall ranking.
     */
    private val tab: Int by lazy {
        arguments?.getInt("key_index") ?: 0
    }

    private val uid: String by lazy {
        arguments?.getString("key_user_id") ?: ""
    }


    private var summaryHolder: DistanceRankBottomHolder? = null
    private var headHolder: DistanceRankTopHolder? = null


    override fun initView(view: View?) {
        super.initView(view)
        recyclerContainer.background = null
        // Leaves 60dp below the last row; with clipToPadding off, rows still draw into that space
        // while scrolling.
        recyclerView.setPadding(
            0,
            0,
            0,
            DisplayUtils.dpToPx(60f)
        )
        recyclerView.clipToPadding = false

        summaryHolder = DistanceRankBottomHolder(recyclerContainer)
    }


    override fun createHeaderView(): View {
        val view = LayoutInflater.from(context)
            .inflate(
                R.layout.vyg__ucenter_rank_distance_head,
                recyclerView,
                false
            )
        headHolder = DistanceRankTopHolder(view)
        return view
    }


    @Throws(ApiException::class, HttpException::class, InternalException::class)
    override fun requestData(pageModel: PageModel): MutableList<UserRankItemViewModel> {
        // A null result is handled everywhere below, giving an empty list and binding the holders
        // with null.
        val d = requestRank(pageModel)
        val list = mutableListOf<UserRankItemViewModel>()

        if (pageModel.isFirstPage) {
            // The top three are shown in the header, the rest in the list.
            val header = if ((d?.itemList?.size ?: 0) > 3) d?.itemList?.subList(
                0,
                3
            ) else d?.itemList

            d?.itemList?.filterIndexed { index, _ -> index >= 3 }?.forEach { item ->
                list.add(UserRankItemViewModel(item))
            }

            // Only the first page rebinds the header and summary; the returned list goes back to
            // the base class separately.
            runIfAlive {
                headHolder?.bind(header)
                summaryHolder?.bind(d?.userRank)
            }
        } else {
            d?.itemList?.forEach { item ->
                list.add(UserRankItemViewModel(item))
            }
        }

        return list
    }

    // A visible header counts as content even when the list itself is empty.
    override fun showNoData() {
        if (headHolder?.itemView?.visibility == View.VISIBLE) {
            showContent()
        } else {
            super.showNoData()
        }
    }

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    private fun requestRank(model: PageModel): DistanceRankModel? {
        // Any tab value other than 1 falls through to the overall ranking, and each call builds a
        // new API object.
        return when (tab) {
            1 -> {
                DistanceRankApi().getMonthRank(model, uid)
            }

            else -> {
                DistanceRankApi().getAllRank(model, uid)
            }
        }

    }


    override fun isPullRefreshEnabled(): Boolean {
        return false
    }


    override fun isLoadMoreEnabled(): Boolean {
        return false
    }


    override fun createAdapter(): BaseItemAdapter<*> {
        return DistanceRankAdapter()
    }

    class DistanceRankAdapter : BaseItemAdapter<UserRankItemViewModel>() {

        override fun createCustomItemView(viewGroup: ViewGroup, viewType: Int): ItemView? {
            // viewType is read as an ordinal of Type, and only the user-rank item gets a custom
            // holder; every other type yields null.
            val type = VygBaseItemViewModel.Type.values()[viewType]
            return when (type) {
                VygBaseItemViewModel.Type.SECTION_USER_RANK_ITEM -> {
                    DistanceRankItemHolder(viewGroup)
                }

                else -> null
            }
        }

        override fun createCustomPresenter(
            view: ItemView,
            viewType: Int
        ): BaseItemPresenter<*, *>? {
            val type = VygBaseItemViewModel.Type.values()[viewType]
            return when (type) {
                VygBaseItemViewModel.Type.SECTION_USER_RANK_ITEM -> {
                    // The cast relies on createCustomItemView having built a
                    // DistanceRankItemHolder for this same viewType.
                    DistanceRankItemPresenter(view as DistanceRankItemHolder)
                }

                else -> null
            }
        }
    }

}
