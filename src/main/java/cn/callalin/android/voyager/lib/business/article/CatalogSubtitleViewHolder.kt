/*
 * Marker holder for catalog subtitle rows; the adapter does all binding.
 */
package cn.callalin.android.voyager.lib.business.article

import android.support.v7.widget.RecyclerView
import android.view.View

internal class CatalogSubtitleViewHolder(view: View) : RecyclerView.ViewHolder(view)
