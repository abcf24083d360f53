/*
 * Holds the date label and selector label of a header row in the album list, looked up by id in
 * the constructor for the header layout this holder reports.
 */
package cn.callalin.android.voyager.lib.business.album.content.viewholder;

import android.view.ViewGroup;
import android.widget.TextView;

import cn.callalin.android.voyager.lib.R;

public class HeaderViewHolder extends BaseAlbumViewHolder {

    public TextView dateText;
    public TextView selectorText;

    public HeaderViewHolder(ViewGroup root) {
        super(root);
        this.dateText = (TextView) findView(R.id.tv_date);
        this.selectorText = (TextView) findView(R.id.tv_selector);
    }

    @Override
    public int getLayoutId() {
        return R.layout.vyg__album_list_item_header;
    }
}
