/*
 * Shows the paginated ranking of one mission, launched inside a container activity with the
 * mission id in its extras. onCreate reads that id back, and requestData sends it with every page
 * request. On the first page, requestData puts the top three entries into one head view model
 * followed by plain item view models; later pages produce only item view models. RankItemFactory
 * matches each view model type to its holder and presenter, so the head and plain rows bind
 * separately.
 */
package cn.callalin.android.voyager.lib.business.challenge.rank

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.challenge.detail.model.UserRank
import cn.callalin.android.voyager.lib.business.challenge.rank.item.RankListFetcher
import cn.callalin.android.voyager.lib.business.challenge.rank.item.holder.UserRankHeadHolder
import cn.callalin.android.voyager.lib.business.challenge.rank.item.holder.UserRankItemHolder
import cn.callalin.android.voyager.lib.business.challenge.rank.item.presenter.UserRankHeadPresenter
import cn.callalin.android.voyager.lib.business.challenge.rank.item.presenter.UserRankItemPresenter
import cn.callalin.android.voyager.lib.business.challenge.rank.item.viewmodel.UserRankHeadViewModel
import cn.callalin.android.voyager.lib.business.challenge.rank.item.viewmodel.UserRankItemViewModel
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar
import cn.callalin.android.voyager.lib.util.DisplayUtils

/**
 * 挑战排行榜
 */
class ChallengeRankFragment : VygPaginationFragment<VygBaseItemViewModel>() {

    companion object Launcher {

        @JvmStatic
        fun start(missionId: Long) {
            val extras = Bundle()
            // The key must match the one read in onCreate; if it differs, entityId stays 0.
            extras.putLong("key_entity_id", missionId)

            val param = FragmentContainerActivity.PageParam()
                    .extras(extras)
                    .fragmentClass(ChallengeRankFragment::class.java.name)
            FragmentContainerActivity.launch(param)
        }
    }

    /**
     * Mission id for every page request; it stays 0 when the fragment has no arguments or the key
     * is absent.
     */
    private var entityId: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        arguments?.apply {
            entityId = getLong("key_entity_id", 0)
        }
    }
    
    override fun initView(view: View) {
        super.initView(view)
        
        // Sets the toolbar title, and makes the left icon finish the hosting activity.
        requireView().findViewById<CommonToolBar>(R.id.common_toolbar).setTitle("挑战排行")
        requireView().findViewById<CommonToolBar>(R.id.common_toolbar).setLeftIconClickListener { finishActivity() }

        // Insets the list by 30dp on the left and right and 40dp at the top, with no inset at the
        // bottom.
        recyclerView.setPadding(DisplayUtils.dpToPx(30f),
                DisplayUtils.dpToPx(40f),
                DisplayUtils.dpToPx(30f),
                0)
        // With clipping off, rows scroll through the padded area instead of being cut at its edge.
        recyclerView.clipToPadding = false
    }

    override fun getHeaderLayoutId(): Int {
        return R.layout.vyg__common_custom_toolbar
    }

    override fun requestData(pageModel: PageModel): MutableList<VygBaseItemViewModel> {
        val itemList = mutableListOf<VygBaseItemViewModel>()
        
        val rankList = RankListFetcher().fetchRankList(pageModel, entityId)
        
        if (rankList != null) {
            // Example: a first page of five ranks puts indices 0 to 2 in the head and makes 3 and
            // 4 items, giving [head, item, item]. Two ranks give only a head, and an empty page
            // gives an empty list.
            if (pageModel.isFirstPage) {
                // the first three ranks go into the head section
                val headRanks = mutableListOf<UserRank>()
                rankList.forEachIndexed { index, userRank ->
                    if (index < 3) {
                        headRanks.add(userRank)
                    } else {
                        itemList.add(UserRankItemViewModel(userRank))
                    }
                }
                if (headRanks.isNotEmpty()) {
                    // Inserted at index 0 after the loop, so the head comes before the items
                    // already added.
                    itemList.add(0, UserRankHeadViewModel(headRanks))
                }
            } else {
                // Later pages never build a head, so every entry on them becomes a plain row.
                rankList.forEach { itemList.add(UserRankItemViewModel(it)) }
            }
        }
        return itemList
    }

    override fun createAdapter(): BaseItemAdapter<VygBaseItemViewModel> {
        return RankItemFactory()
    }

    class RankItemFactory : BaseItemAdapter<VygBaseItemViewModel>() {
        override fun createCustomItemView(parent: ViewGroup, viewType: Int): ItemView? {
            // viewType is used as an index into Type.values(), so it must be an ordinal of that
            // enum; other types than the two rank sections return null.
            when (VygBaseItemViewModel.Type.values()[viewType]) {
                VygBaseItemViewModel.Type.SECTION_USER_RANK_HEAD -> return UserRankHeadHolder(parent)
                VygBaseItemViewModel.Type.SECTION_USER_RANK_ITEM -> return UserRankItemHolder(parent)
                else -> return null
            }
        }

        override fun createCustomPresenter(itemView: ItemView, viewType: Int): BaseItemPresenter<*, *>? {
            when (VygBaseItemViewModel.Type.values()[viewType]) {
                VygBaseItemViewModel.Type.SECTION_USER_RANK_HEAD -> return UserRankHeadPresenter(itemView as UserRankHeadHolder)
                VygBaseItemViewModel.Type.SECTION_USER_RANK_ITEM -> return UserRankItemPresenter(itemView as UserRankItemHolder)
                else -> return null
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
