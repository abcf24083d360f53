/*
 * An empty holder; the adapter looks up the row's child views on every bind.
 */
package cn.callalin.android.voyager.lib.business.video.material

import android.support.v7.widget.RecyclerView
import android.view.View

class FolderViewHolder(view: View) : RecyclerView.ViewHolder(view)
