/*
 * A plain RecyclerView holder; MaterialSegmentAdapter looks up child views through itemView.
 */
package cn.callalin.android.voyager.lib.business.video.material

import android.support.v7.widget.RecyclerView
import android.view.View

class MaterialSegmentViewHolder(view: View) : RecyclerView.ViewHolder(view)
