/*
 * Binds a feed card that shows recommended users in a horizontal list, five at a time, with a
 * trailing tile that pages to the next five. bind reads the users from RecommendUserViewModel and
 * creates the inner adapter once per RecyclerView. It then calls fillAdapterPage, which cuts a
 * wrapping window of the list; clicking the tile bumps pageIndex and refills. While its view is
 * attached the presenter is registered on EventBus, and follow events update the followed flag on
 * matching users before the list is redrawn.
 */
package cn.callalin.android.voyager.lib.business.ucenter.follow.item

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.core.route.RouterFacade
import cn.callalin.android.image.loader.ImageLoader
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.ucenter.follow.FollowHelper
import cn.callalin.android.voyager.lib.framework.event.FollowEvent
import cn.callalin.android.voyager.lib.framework.event.FollowType
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo
import cn.callalin.android.voyager.lib.framework.route.Navigator
import de.greenrobot.event.EventBus

class RecommendUserPresenter(ui: RecommendUserItemView)
    : BaseItemPresenter<RecommendUserItemView, RecommendUserViewModel>(ui) {

    /**
     * Current page. No shown code resets it, so a rebound card keeps showing the page it was last
     * paged to.
     */
    private var pageIndex = 0
    /**
     * True only when there are more users than pageSize. It decides whether the adapter adds the
     * paging tile.
     */
    private var hasMore = false
    private var users: List<VygUserInfo>? = null
    private val pageSize = 5

    override fun bind(viewModel: RecommendUserViewModel, position: Int) {
        super.bind(viewModel, position)
        users = viewModel.recommendUser.users
        // Six users give true and five give false; a null list counts as zero.
        hasMore = (users?.size ?: 0) > pageSize
        view.itemView.findViewById<TextView>(R.id.titleTv).text = model.recommendUser.title
        view.itemView.findViewById<TextView>(R.id.moreTv).text = model.recommendUser.navTitle
        view.itemView.findViewById<TextView>(R.id.moreTv).setOnClickListener {
            RouterFacade.openUrl(model.recommendUser.navProtocol)
        }
        val bottomTitleTv = view.itemView.findViewById<TextView>(R.id.bottomTitleTv)
        bottomTitleTv.visibility = if (viewModel.showBottomTile) View.VISIBLE else View.GONE
        val userRv = view.itemView.findViewById<RecyclerView>(R.id.userRv)
        // The layout manager and adapter are set up only the first time this RecyclerView is
        // bound. Later binds reuse them and just refill the current page.
        if (userRv.adapter == null) {
            userRv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            userRv.adapter = RecommendUserAdapter()
        }
        fillAdapterPage(pageIndex, (userRv.adapter as RecommendUserAdapter))
    }

    /**
     * Passes the whole list when it has at most pageSize users. Otherwise it builds pageSize
     * entries starting at page * pageSize, wrapping with the modulo: with 7 users, page 1 gives
     * indices 5, 6, 0, 1, 2. A null users list leaves the adapter untouched.
     */
    private fun fillAdapterPage(page: Int, adapter: RecommendUserAdapter) {
        users?.apply {
            var dataList = this
            if (size > pageSize) {
                dataList = ArrayList<VygUserInfo>()
                var start = page * pageSize
                for (i in start until (start + pageSize)) {
                    val position = i % size
                    dataList.add(this[position])
                }
            }
            adapter.replaceUsers(dataList)
        }
    }

    override fun needsAttachListener(): Boolean = true

    /**
     * Registration is paired with detach, so follow events reach this presenter only while its
     * view is attached.
     */
    override fun onViewAttached(view: View?) {
        super.onViewAttached(view)
        EventBus.getDefault().register(this)
    }

    override fun onViewDetached(view: View?) {
        super.onViewDetached(view)
        EventBus.getDefault().unregister(this)
    }

    /**
     * EventBus calls this on the main thread for each FollowEvent. The adapter's list holds the
     * same user objects as users, so setting followed here and notifying redraws the follow
     * buttons.
     */
    fun onEventMainThread(event: FollowEvent) {
        val isFollow = FollowType.FOLLOW == event.type
        users?.forEach {
            if (it.isSameUser(event.userInfo)) {
                it.followed = isFollow
            }
        }
        val userRv = view.itemView.findViewById<RecyclerView>(R.id.userRv)
        userRv.adapter?.notifyDataSetChanged()
    }

    /**
     * Its own users field shadows the presenter's: inside this class, users means only the page
     * currently shown.
     */
    inner class RecommendUserAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val viewTypeNormal = 0;
        private val viewTypeUpdate = 1;

        private val users = ArrayList<VygUserInfo>()

        fun replaceUsers(list: List<VygUserInfo>) {
            this.users.clear()
            this.users.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            var holder: RecyclerView.ViewHolder
            // The paging tile gets its click listener here, once, because onBindViewHolder ignores
            // holders that are not UserViewHolder.
            if (viewType == viewTypeUpdate) {
                val view = LayoutInflater.from(context).inflate(R.layout.vyg__recommend_user_item_update, parent, false)
                view.setOnClickListener {
                    // The modulo in fillAdapterPage maps each later page back into the list. With
                    // 7 users, page 2 starts at 10 and shows indices 3, 4, 5, 6, 0.
                    pageIndex += 1
                    fillAdapterPage(pageIndex, this@RecommendUserAdapter)
                }
                holder = object : RecyclerView.ViewHolder(view) {}
            } else {
                val view = LayoutInflater.from(context).inflate(R.layout.vyg__recommend_user_item, parent, false)
                val avatarIv = view.findViewById<ImageView>(R.id.avatarIv)
                val tagTv = view.findViewById<TextView>(R.id.tagTv)
                val nameTv = view.findViewById<TextView>(R.id.nameTv)
                val followTv = view.findViewById<TextView>(R.id.followTv)
                holder = UserViewHolder(view, avatarIv, tagTv, nameTv, followTv)
            }
            return holder
        }

        override fun getItemViewType(position: Int): Int {
            // The paging tile takes the single slot after the last user and exists only when
            // hasMore is true.
            val viewType = if (hasMore && position == users.size) {
                viewTypeUpdate
            } else {
                viewTypeNormal
            }
            return viewType
        }

        override fun getItemCount(): Int {
            val count = users.size
            // When hasMore is true the adapter always holds pageSize users, so the count is 6:
            // five users plus the tile.
            return if (hasMore) count + 1 else count
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is UserViewHolder) {
                val userInfo = users[position]
                ImageLoader.display(holder.avatarView, userInfo.avatar, R.drawable.vyg__user_avatar_default,
                        R.drawable.vyg__user_avatar_default, null)
                val tag = userInfo.tag

                // Rows are recycled, so the tag view's visibility is set in both branches.
                if (tag.isNullOrEmpty()) {
                    holder.tagView.visibility = View.GONE
                } else {
                    holder.tagView.visibility = View.VISIBLE
                    holder.tagView.text = userInfo.tag
                }

                holder.nameView.text = userInfo.nickName

                FollowHelper.bindFollowButton(holder.followView, userInfo)

                holder.rootView.setOnClickListener {
                    Navigator.openGuestProfile(userInfo.uid, userInfo.wxToken)
                }
            }
        }
    }


    /**
     * Keeps the row's child views so that findViewById runs once per created row, not on every
     * bind.
     */
    class UserViewHolder(val rootView: View, val avatarView: ImageView, val tagView: TextView, val nameView: TextView, val followView: TextView)
        : RecyclerView.ViewHolder(rootView)
}
