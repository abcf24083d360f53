/*
 * A bare RecyclerView view holder that wraps the given view and adds nothing.
 */
package cn.callalin.android.voyager.lib.business.route.detail.adapter

import android.support.v7.widget.RecyclerView
import android.view.View

class ItemViewHolder2(view: View) : RecyclerView.ViewHolder(view)
