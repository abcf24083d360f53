/*
 * Plain holder for an area row; views are looked up by id at bind time.
 */
package cn.callalin.android.voyager.lib.framework.popup.selectarea

import android.support.v7.widget.RecyclerView
import android.view.View

class AreaViewHolder(view: View) : RecyclerView.ViewHolder(view)
