/*
 * Plain view holder for one image tile; PublishImageAdapter finds its views by id.
 */
package cn.callalin.android.voyager.lib.business.moment.publish

import android.support.v7.widget.RecyclerView
import android.view.View

class PublishImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

}
