/*
 * Marker holder for numbered catalog title rows; the adapter does binding.
 */
package cn.callalin.android.voyager.lib.business.article

import android.support.v7.widget.RecyclerView
import android.view.View

internal class CatalogTitleViewHolder(view: View) : RecyclerView.ViewHolder(view)
