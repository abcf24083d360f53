/*
 * Shows one of four paged user lists: the host's followings or followers, or a visited user's
 * followings or followers, chosen by two booleans stored in the Bundle by newInstance. The
 * pagination base class calls requestData for each page; it picks the matching FollowApi call and
 * wraps the users in row view models, adds a NO_DATA row when the first page is empty, and for the
 * host's followings adds a recommended-users block. The fragment registers with EventBus in
 * initView and unregisters in onDestroy, and between the two onEventMainThread updates the
 * followed flag of the matching row when a FollowEvent arrives.
 */
package cn.callalin.android.voyager.lib.business.ucenter.follow

import android.os.Bundle
import android.view.View
import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.ucenter.follow.item.RecommendUserViewModel
import cn.callalin.android.voyager.lib.business.ucenter.follow.item.UserListItemViewModel
import cn.callalin.android.voyager.lib.framework.event.FollowEvent
import cn.callalin.android.voyager.lib.framework.event.FollowType
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo
import de.greenrobot.event.EventBus

class FollowListFragment : VygPaginationFragment<VygBaseItemViewModel>() {

    /**
     * Arguments are read on first access; if there is no arguments Bundle at all, both flags
     * default to true (host followings) and the ids to empty strings.
     */
    private val isHostLazy = lazy { arguments?.getBoolean(KEY_IS_HOST) ?: true }
    private val isFollowLazy = lazy { arguments?.getBoolean(KEY_IS_FOLLOW) ?: true }
    private val userIdLazy = lazy { arguments?.getString(KEY_PROFILE_USER_ID) ?: "" }
    private val wxTokenLazy = lazy { arguments?.getString(KEY_PROFILE_WX_TOKEN) ?: "" }

    private val isHost: Boolean by isHostLazy
    private val isFollow: Boolean by isFollowLazy
    private val userId: String by userIdLazy
    private val wxToken: String by wxTokenLazy

    /**
     * Host lists pass regardless of ids; a visited profile needs at least one of userId or wxToken
     * to be non-empty.
     */
    override fun checkArguments(): Boolean {
        return isHost || StringUtils.isNotEmpty(userId) || StringUtils.isNotEmpty(wxToken)
    }

    override fun initView(view: View?) {
        super.initView(view)

        // This registration is paired with the unregister in onDestroy; FollowEvent is delivered
        // to onEventMainThread only while the fragment is registered.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    override fun requestData(pageModel: PageModel): List<VygBaseItemViewModel>? {
        val datas = ArrayList<VygBaseItemViewModel>()

        //我的关注
        if (isHost && isFollow) {
            // The host-followings endpoint returns a wrapper, so the recommendations and the user
            // list are unpacked separately.
            val data = FollowApi.getHostFollowings(pageModel)
            val recommendUsers = data.recommendUsers
            if (recommendUsers != null) {
                // The recommendation block is added on any page whose response carries
                // recommendUsers, and it comes before the user rows.
                datas.add(RecommendUserViewModel(recommendUsers, true))
            }
            // An empty first page gets a single NO_DATA row; an empty or null itemList on a later
            // page adds no user rows, so datas is empty or holds only the recommendation block.
            if (CollectionUtils.isEmpty(data.itemList) && pageModel.isFirstPage) {
                datas.add(VygBaseItemViewModel(VygBaseItemViewModel.Type.NO_DATA))
            } else {
                // Rows in this list are built with false as the second argument, while the other
                // three lists use the one-argument constructor.
                data.itemList?.forEach { item -> datas.add(UserListItemViewModel(item, false)) }
            }

        } else {
            //我的粉丝
            var data: List<VygUserInfo>
            // The two flags select the endpoint: host and not follow gives host followers, not
            // host and follow gives visited followings, and neither gives visited followers; host
            // and follow was handled above.
            data = if (isHost && !isFollow) {
                FollowApi.getHostFollowers(pageModel)
            } else if (!isHost && isFollow) {
                //访问用户的关注
                FollowApi.getVisitFollowings(pageModel, userId, wxToken)
            } else {
                //访问用户的粉丝
                FollowApi.getVisitFollowers(pageModel, userId, wxToken)
            }
            // Same empty-first-page rule as for the host's followings.
            if (CollectionUtils.isEmpty(data) && pageModel.isFirstPage) {
                datas.add(VygBaseItemViewModel(VygBaseItemViewModel.Type.NO_DATA))
            } else {
                data.forEach { item -> datas.add(UserListItemViewModel(item)) }
            }
        }

        return datas
    }

    override fun createAdapter(): BaseItemAdapter<*> {
        val baseItemAdapter = FollowItemAdapter()
        // The click listener ignores which view was clicked and reloads the whole list with
        // refresh().
        baseItemAdapter.setItemClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                refresh()
            }
        })
        return baseItemAdapter
    }

    /**
     * EventBus finds this method by its onEventMainThread name and calls it on the main thread, so
     * the adapter can be updated directly.
     */
    fun onEventMainThread(event: FollowEvent) {
        if (adapter?.items == null) {
            return
        }
        // Rows are scanned in order; only UserListItemViewModel rows are compared, so the
        // recommendation block and NO_DATA rows are skipped.
        adapter?.items?.forEachIndexed { index, item ->
            val vygBaseItemViewModel = item as VygBaseItemViewModel
            when (vygBaseItemViewModel) {
                is UserListItemViewModel -> {
                    if (event.userInfo.isSameUser(vygBaseItemViewModel.user)) {
                        // followed becomes true only for FollowType.FOLLOW; any other event type
                        // sets it to false.
                        vygBaseItemViewModel.user.followed = FollowType.FOLLOW == event.type
                        updateItem(index, vygBaseItemViewModel)
                        // This return leaves onEventMainThread from inside the inline
                        // forEachIndexed lambda, so only the first matching row is updated.
                        return
                    }
                }
            }
        }
    }

    companion object Factory {

        private const val KEY_IS_HOST = "key.isHost"
        private const val KEY_IS_FOLLOW = "key.isFollow"
        private const val KEY_PROFILE_USER_ID = "key.profileUserId"
        private const val KEY_PROFILE_WX_TOKEN = "key.profileWxToken"

        /**
         * userId and wxToken may be null; the null is stored in the Bundle, and the lazy getters
         * then fall back to empty strings.
         */
        fun newInstance(isHost: Boolean, isFollow: Boolean, userId: String?, wxToken: String?): FollowListFragment {
            val fragment = FollowListFragment()
            val bundle = Bundle()
            bundle.putBoolean(KEY_IS_HOST, isHost)
            bundle.putBoolean(KEY_IS_FOLLOW, isFollow)
            bundle.putString(KEY_PROFILE_USER_ID, userId)
            bundle.putString(KEY_PROFILE_WX_TOKEN, wxToken)
            fragment.arguments = bundle
            return fragment
        }
    }
}
