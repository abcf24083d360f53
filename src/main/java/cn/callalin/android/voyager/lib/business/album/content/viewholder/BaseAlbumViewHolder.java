/*
 * Abstract base for the album list row holders; it only passes the parent view group up to
 * BaseViewHolder and adds no members of its own.
 */
package cn.callalin.android.voyager.lib.business.album.content.viewholder;

import android.view.ViewGroup;

import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder;

/**
 * 相册列表条目的 ViewHolder 基类
 */

abstract public class BaseAlbumViewHolder extends BaseViewHolder {

    public BaseAlbumViewHolder(ViewGroup root) {
        super(root);
    }

}
