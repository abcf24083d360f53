/*
 * Shows paged user search results for a keyword and keeps each user's follow state up to date. The
 * keyword is read from the "key_keyword" argument when the fragment is created, and onKeyword
 * reloads the list only when the keyword changes. Each page turns the users returned by the search
 * API into UserListItemViewModel items. Between onCreate and onDestroy the fragment is registered
 * on the default EventBus. Each FollowEvent it receives sets the followed flag on matching users
 * already loaded and redraws the list. The adapter builds every row as a UserListItemView driven
 * by a UserListItemPresenter.
 */
package cn.callalin.android.voyager.lib.business.search.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import cn.callalin.android.core.api.exception.ApiException
import cn.callalin.android.core.api.exception.HttpException
import cn.callalin.android.core.api.exception.InternalException
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel
import cn.callalin.android.voyager.lib.base.fragment.VygPaginationFragment
import cn.callalin.android.voyager.lib.base.item.BaseItemAdapter
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.base.item.holder.ItemView
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel
import cn.callalin.android.voyager.lib.business.search.KeywordCallback
import cn.callalin.android.voyager.lib.business.search.SearchActionListener
import cn.callalin.android.voyager.lib.business.search.api.SearchApi
import cn.callalin.android.voyager.lib.business.ucenter.follow.item.UserListItemPresenter
import cn.callalin.android.voyager.lib.business.ucenter.follow.item.UserListItemView
import cn.callalin.android.voyager.lib.business.ucenter.follow.item.UserListItemViewModel
import cn.callalin.android.voyager.lib.framework.event.FollowEvent
import cn.callalin.android.voyager.lib.framework.event.FollowType
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo
import cn.callalin.android.voyager.lib.util.DisplayUtils
import de.greenrobot.event.EventBus

internal class UserSearchFragment : VygPaginationFragment<VygBaseItemViewModel>(), KeywordCallback {

    /**
     * The current search term. When it is empty, requestData returns null and does not query.
     */
    private var keyword: String? = null

    private var listener: SearchActionListener? = null


    /**
     * Strings are compared by equals, so a repeated keyword does not trigger a second fetch.
     */
    override fun onKeyword(keyword: String?) {
        if (this.keyword != keyword) {
            this.keyword = keyword
            refresh()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is the starting keyword and stays null when the fragment has no arguments.
        keyword = arguments?.getString("key_keyword")
        if (activity is SearchActionListener) {
            listener = activity as SearchActionListener
        }
        // Registering here is what makes onEventMainThread receive FollowEvents. The matching
        // unregister is in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun initView(view: View?) {
        super.initView(view)
        // Adds 10dp of top padding, converted to pixels, above the first user row.
        recyclerView.setPadding(0, DisplayUtils.dpToPx(10f), 0, 0)
    }

    override fun createAdapter(): BaseItemAdapter<VygBaseItemViewModel>? = SearchUserAdapter()

    @Throws(ApiException::class, HttpException::class, InternalException::class)
    override fun requestData(pageModel: PageModel): List<VygBaseItemViewModel>? {
        // An empty keyword returns null without calling the API.
        return if (StringUtils.isEmpty(keyword)) {
            null
        } else {
            // Search failures are not caught here. They leave requestData as declared in @Throws.
            val users: List<VygUserInfo>? = SearchApi().searchUsers(pageModel, keyword!!)
            val modelList = mutableListOf<VygBaseItemViewModel>()
            // A null user list gives an empty page rather than null.
            if (users != null) {
                for (userInfo in users) {
                    modelList.add(UserListItemViewModel(userInfo))
                }
            }
            modelList
        }
    }

    // Mirrors a follow/unfollow made elsewhere onto the listed users
    fun onEventMainThread(event: FollowEvent) {
        // An event that arrives before the adapter has items changes nothing.
        if (adapter?.items != null) {
            for (model in adapter!!.items!!) {
                // A FOLLOW event sets followed to true. Any other type sets it to false. The value
                // is the same on every pass through the loop.
                val followed = FollowType.FOLLOW == event.type
                // Rows that are not UserListItemViewModel are skipped.
                if (model is UserListItemViewModel) {
                    // isSameUser decides whether a row matches. Every matching row is updated, so
                    // a user listed twice changes in both places.
                    if (event.userInfo.isSameUser(model.user)) {
                        model.user.followed = followed
                    }
                }
            }
            // The whole list is redrawn once for each event, even when no row matched.
            adapter?.notifyDataSetChanged()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // This is the other half of the register call in onCreate. Events keep arriving while the
        // view is torn down, for as long as the fragment exists.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Pull-to-refresh is turned off. Reloads come only from keyword changes, and load-more fetches
     * the following pages.
     */
    override fun isPullRefreshEnabled(): Boolean = false

    override fun isLoadMoreEnabled(): Boolean = true

    fun isEmbedded(): Boolean = true

    override fun getStatName(): String = "用户搜索内容页"

    class SearchUserAdapter : BaseItemAdapter<VygBaseItemViewModel>() {

        override fun createCustomItemView(viewGroup: ViewGroup, viewType: Int): ItemView? {
            // viewType is ignored, so every row is a user row.
            return UserListItemView(viewGroup)
        }

        override fun createCustomPresenter(itemView: ItemView, viewType: Int): BaseItemPresenter<*, *> {
            // The cast works only for item views made by createCustomItemView. Any other ItemView
            // would throw a ClassCastException.
            return UserListItemPresenter(itemView as UserListItemView)
        }
    }

}
