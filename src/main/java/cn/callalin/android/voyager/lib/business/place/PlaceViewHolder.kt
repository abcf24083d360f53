/*
 * Plain RecyclerView holder; PlaceListAdapter looks up row views by id itself.
 */
package cn.callalin.android.voyager.lib.business.place

import android.support.v7.widget.RecyclerView
import android.view.View

class PlaceViewHolder : RecyclerView.ViewHolder {

    constructor(itemView: View) : super(itemView) {

    }
}
