package cn.callalin.android.voyager.lib.business.chooseroute

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * 选择路线列表项 RecyclerView.VieweHolder
 */
class ChooseRouteViewHolder(view: View) : RecyclerView.ViewHolder(view)
