/*
 * Plain holder; the adapter looks up child views from itemView on each bind.
 */
package cn.callalin.android.voyager.lib.business.moment.detail.item.presenter

import android.support.v7.widget.RecyclerView
import android.view.View

class LikeUserViewHolder(view: View) : RecyclerView.ViewHolder(view)
