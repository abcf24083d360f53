/*
 * Bare RecyclerView holder that wraps an item view with no extra state.
 */
package cn.callalin.android.voyager.lib.business.route.detail.adapter

import android.support.v7.widget.RecyclerView
import android.view.View

class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)
