/*
 * Abstract base shared by the feed cell holders, built around a parent ViewGroup.
 */
package cn.callalin.android.voyager.lib.business.feedlist.item.cell

import android.view.ViewGroup

import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder

abstract class BaseFeedItem(parent: ViewGroup) : BaseViewHolder(parent)
