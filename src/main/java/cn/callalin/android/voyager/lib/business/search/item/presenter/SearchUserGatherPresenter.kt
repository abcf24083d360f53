/*
 * Binds a search-result row that shows a horizontal, scrolling strip of users, each with an
 * avatar, a nickname, a follow button and a tap that opens that user's profile. bindModel keeps
 * the bound model and gives its user list to a new UserAdapter, which fills a UserViewHolder per
 * row. While the row's view is attached, the presenter is registered on the default EventBus.
 * Follow events then change the followed flag on matching users in the kept list and redraw the
 * strip.
 */
package cn.callalin.android.voyager.lib.business.search.item.presenter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.search.item.ui.UserGatherItem
import cn.callalin.android.voyager.lib.business.search.item.viewmodel.SearchUserGatherViewModel
import cn.callalin.android.voyager.lib.business.ucenter.follow.FollowHelper
import cn.callalin.android.voyager.lib.framework.event.FollowEvent
import cn.callalin.android.voyager.lib.framework.event.FollowType
import cn.callalin.android.voyager.lib.framework.imageload.loadImage
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo
import cn.callalin.android.voyager.lib.framework.route.Navigator
import de.greenrobot.event.EventBus

class SearchUserGatherPresenter(ui: UserGatherItem) : BaseItemPresenter<UserGatherItem, SearchUserGatherViewModel>(ui) {

    /**
     * Kept so that follow events arriving after the bind can update the users this row shows. It
     * is null until the first bind, and each later bind replaces it.
     */
    private var viewModel: SearchUserGatherViewModel? = null

    override fun bindModel(viewModel: SearchUserGatherViewModel) {
        super.bindModel(viewModel)
        this.viewModel = viewModel
        // The layout manager is set only on the first bind of this view. Every bind gives the
        // view a new adapter over the bound model's user list.
        if (view.itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter == null) {
            view.itemView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }
        view.itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter = UserAdapter(viewModel.userList)
    }

    /**
     * Reads the list it was given directly. Changes that onEventMainThread makes to these same
     * user objects therefore show once the adapter is notified.
     */
    inner class UserAdapter(private val userList: List<VygUserInfo>) : RecyclerView.Adapter<UserViewHolder>() {

        override fun getItemCount(): Int {
            return userList.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
            val itemView = LayoutInflater.from(context).inflate(R.layout.vyg__search_user_gather_item, parent, false)
            return UserViewHolder(itemView,
                    itemView.findViewById(R.id.avatarIv),
                    itemView.findViewById(R.id.nameTv),
                    itemView.findViewById(R.id.followTv))
        }

        override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
            val info = userList[position]
            holder.avatarIv.loadImage(info.avatar, R.drawable.vyg__user_avatar_default)
            holder.nameTv.text = info.nickName
            FollowHelper.bindFollowButton(holder.followTv, info)
            // Each bind sets a new listener, so a recycled holder opens the profile of the user
            // now at its position, not of the user it showed before.
            holder.view.setOnClickListener { Navigator.openGuestProfile(info.uid, info.wxToken) }
        }
    }

    inner class UserViewHolder(val view: View, val avatarIv: ImageView, val nameTv: TextView, val followTv: TextView) : RecyclerView.ViewHolder(view)


    override fun needsAttachListener(): Boolean {
        return true
    }

    override fun onViewAttached(view: View?) {
        super.onViewAttached(view)
        // Paired with the unregister in onViewDetached, so follow events reach this presenter only
        // while its view is attached.
        EventBus.getDefault().register(this)
    }

    override fun onViewDetached(view: View?) {
        super.onViewDetached(view)
        EventBus.getDefault().unregister(this)
    }

    /**
     * The EventBus onEventMainThread naming makes delivery happen on the main thread, which lets
     * this method touch views. Any event type other than FOLLOW sets followed to false. Every user
     * that matches is updated, not only the first. The adapter is told to redraw even when nothing
     * matched or no model is bound.
     */
    fun onEventMainThread(event: FollowEvent) {
        val isFollow = FollowType.FOLLOW == event.type
        val userList = viewModel?.userList
        if (userList != null) {
            for (info in userList) {
                if (info.isSameUser(event.userInfo)) {
                    info.followed = isFollow
                }
            }
        }
        view.itemView.findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
    }
}
