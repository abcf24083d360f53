/*
 * Binds the occupier section of a place's detail page. bindModel shows the whole item only when
 * the view model carries occupier info, then fills an optional title row and a horizontal list of
 * occupier cards. Each card is a row of OccupierAdapter, backed by an OccupierViewHolder that
 * caches its child views. A row is either an empty slot inviting the user to add a linked route,
 * or an occupier showing logo, user and a share button. Clicks lead out to URL opening, route
 * choosing, guest profiles or the share page.
 */
package cn.callalin.android.voyager.lib.business.place.detail.item.header

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.callalin.android.core.route.RouterFacade
import cn.callalin.android.core.utils.CollectionUtils
import cn.callalin.android.core.utils.StringUtils
import cn.callalin.android.voyager.lib.R
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter
import cn.callalin.android.voyager.lib.business.place.detail.ChooseRouteManager
import cn.callalin.android.voyager.lib.business.place.detail.OccupierInfo
import cn.callalin.android.voyager.lib.business.place.detail.OccupierItem
import cn.callalin.android.voyager.lib.business.place.detail.PlaceDetailModel
import cn.callalin.android.voyager.lib.business.place.detail.item.viewmodel.PlaceOccupierViewModel
import cn.callalin.android.voyager.lib.business.place.detail.item.view.PlaceOccupierItem
import cn.callalin.android.voyager.lib.business.place.occupyshare.OccupyShareFragment
import cn.callalin.android.voyager.lib.framework.imageload.AsImage
import cn.callalin.android.voyager.lib.framework.imageload.loadImage
import cn.callalin.android.voyager.lib.framework.login.AccountHelper
import cn.callalin.android.voyager.lib.framework.route.Navigator

class OccupierPresenter(ui: PlaceOccupierItem) : BaseItemPresenter<PlaceOccupierItem, PlaceOccupierViewModel>(ui) {

    /**
     * Called for each bind; with no occupier info the item is hidden and the title and list are
     * left as they were.
     */
    override fun bindModel(viewModel: PlaceOccupierViewModel) {
        super.bindModel(viewModel)

        val occupierInfo = viewModel.occupierInfo
        if (occupierInfo != null) {
            // Visibility is set again on every bind because a hidden item can later be bound to a
            // model that has occupier info.
            ui.itemView.visibility = View.VISIBLE
            bindTitle(occupierInfo)
            bindItemList(viewModel.placeDetailModel, occupierInfo.itemList)
        } else {
            ui.itemView.visibility = View.GONE
        }
    }

    /**
     * The title row appears only for a non-empty title, and the protocol button inside it only for
     * a non-empty navTitle. Both are shown or hidden on each bind, so state from an earlier model
     * does not carry over.
     */
    private fun bindTitle(occupierInfo: OccupierInfo) {
        val itemView = ui.itemView

        // 数据设置
        if (StringUtils.isNotEmpty(occupierInfo.title)) {
            itemView.findViewById<LinearLayout>(R.id.titleLayout).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.titleTv).text = occupierInfo.title
            if (StringUtils.isNotEmpty(occupierInfo.navTitle)) {
                // 协议跳转按钮
                itemView.findViewById<TextView>(R.id.navProtocolTv).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.navProtocolTv).text = occupierInfo.navTitle
                // The listener captures this occupierInfo, so a later bind replaces it with one
                // that opens that model's navProtocol.
                itemView.findViewById<TextView>(R.id.navProtocolTv).setOnClickListener {
                    RouterFacade.openUrl(occupierInfo.navProtocol)
                }
            } else {
                itemView.findViewById<TextView>(R.id.navProtocolTv).visibility = View.GONE
            }
        } else {
            itemView.findViewById<LinearLayout>(R.id.titleLayout).visibility = View.GONE
        }
    }

    /**
     * An empty list hides the RecyclerView. Otherwise a fresh horizontal layout manager and
     * adapter are set on each bind, and the rows are built from the new list.
     */
    private fun bindItemList(placeDetailModel: PlaceDetailModel?, list: List<OccupierItem>?) {
        if (CollectionUtils.isEmpty(list)) {
            ui.itemView.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            return
        }
        ui.itemView.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        ui.itemView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        ui.view.findViewById<RecyclerView>(R.id.recyclerView).adapter = OccupierAdapter(placeDetailModel, list!!)
    }

    /**
     * Wraps the occupier list, whose size is fixed when the adapter is built. model is passed on
     * to route choosing and to the share page.
     */
    private inner class OccupierAdapter(val model: PlaceDetailModel?, private val list: List<OccupierItem>) : RecyclerView.Adapter<OccupierViewHolder>() {

        /**
         * Looks up all six child views once per created row, so binding does not search the view
         * tree again.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OccupierViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.vyg__place_detail_occupier_item_item, parent, false)
            val logoIv = itemView.findViewById<ImageView>(R.id.logoIv)
            val avatarIv = itemView.findViewById<ImageView>(R.id.avatarIv)
            val nameTv = itemView.findViewById<TextView>(R.id.nameTv)
            val shareTv = itemView.findViewById<TextView>(R.id.shareTv)
            val addIv = itemView.findViewById<TextView>(R.id.addIv)
            val tipTv = itemView.findViewById<TextView>(R.id.tipTv)
            return OccupierViewHolder(itemView, logoIv, avatarIv, nameTv, shareTv, addIv, tipTv)
        }

        /**
         * Holders are reused across positions, so each branch sets the visibility of all five
         * toggled views. Without that, a row recycled from the other branch would show stale
         * elements.
         */
        override fun onBindViewHolder(holder: OccupierViewHolder, position: Int) {
            val item = list[position]
            if (item.noOccupierType) {
                // 无占领者
                // 隐藏不需要的元素
                holder.nameTv.visibility = View.GONE
                holder.shareTv.visibility = View.GONE
                holder.avatarIv.visibility = View.GONE
                // 显示需要的元素
                holder.tipTv.visibility = View.VISIBLE
                holder.addIv.visibility = View.VISIBLE

                // 绑定数据
                holder.logoIv.setImageResource(R.drawable.vyg__place_icon_occupier)
                holder.tipTv.text = "添加关联路线\n成为场地占领者"
                // Route choosing opens only when the place model exists and
                // AccountHelper.requireLogin returns false; otherwise the click does nothing here.
                holder.addIv.setOnClickListener {
                    // 跳转到选择路线
                    if (model != null && !AccountHelper.requireLogin("添加关联路线")) {
                        // activity is the presenter's host and is asserted non-null at click time.
                        ChooseRouteManager.openChooseRoute(activity!!, 1, model)
                    }
                }
            } else {
                // 有占领者
                // 显示需要的元素
                holder.nameTv.visibility = View.VISIBLE
                holder.shareTv.visibility = View.VISIBLE
                holder.avatarIv.visibility = View.VISIBLE
                // 隐藏不需要的元素
                holder.tipTv.visibility = View.GONE
                holder.addIv.visibility = View.GONE

                // 绑定数据
                AsImage.ofBitmap(item.logo).into(holder.logoIv)
                // Avatar, name and their profile clicks are bound from the item's user, and reset when it has none.
                item.user?.let { user ->
                    holder.avatarIv.loadImage(user.avatar, R.drawable.vyg__user_avatar_default)
                    holder.nameTv.text = user.nickName
                    holder.avatarIv.setOnClickListener {
                        Navigator.openGuestProfile(user.uid, user.wxToken)
                    }
                    holder.nameTv.setOnClickListener {
                        Navigator.openGuestProfile(user.uid, user.wxToken)
                    }
                } ?: run {
                    holder.avatarIv.setImageResource(R.drawable.vyg__user_avatar_default)
                    holder.nameTv.text = null
                    holder.avatarIv.setOnClickListener(null)
                    holder.nameTv.setOnClickListener(null)
                }
                // Opens OccupyShareFragment in a container activity, passing the occupy time,
                // route, user and place as extras, captured from this item when the row is bound.
                holder.shareTv.setOnClickListener {
                    val param = FragmentContainerActivity.PageParam()
                    param.fragmentClass(OccupyShareFragment::class.java.name)
                    val extras = Bundle()
                    // 占领时间
                    extras.putLong("KEY_OCCUPY_TIME", item.time)
                    // 占领路线
                    extras.putSerializable("KEY_OCCUPY_SHARE_ROUTE", item.route)
                    // 占领人
                    extras.putSerializable("KEY_OCCUPY_SHARE_USER", item.user)
                    // 占领场地
                    extras.putSerializable("KEY_OCCUPY_SHARE_PLACE", model)
                    param.extras(extras)
                    FragmentContainerActivity.launch(param)
                }
            }
        }

        /**
         * One row per occupier entry, including empty-slot entries.
         */
        override fun getItemCount(): Int {
            return list.size
        }

    }

    /**
     * Holds the inflated row and its child views so onBindViewHolder can reach them directly.
     */
    private class OccupierViewHolder(itemView: View, val logoIv: ImageView,
                                     val avatarIv: ImageView, val nameTv: TextView,
                                     val shareTv: TextView, val addIv: TextView,
                                     val tipTv: TextView) : RecyclerView.ViewHolder(itemView)

}
