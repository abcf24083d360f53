/*
 * Plain holder for one letter tab; LetterIndexAdapter looks up its child views on each bind.
 */
package cn.callalin.android.voyager.lib.business.challenge.detail

import android.support.v7.widget.RecyclerView
import android.view.View

class LetterIndexViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
}
