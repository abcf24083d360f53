/*
 * Holds the views of a photo row in the album list: the image, a selector image, a private flag
 * image and an extra area that wraps a text view. Each reference is fetched once in the
 * constructor through findView and cast to its widget type, so callers bind data by writing to the
 * public fields. hideExtraLayout collapses the extra area.
 */
package cn.callalin.android.voyager.lib.business.album.content.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.voyager.lib.R;

public class RichPhotoViewHolder extends BaseAlbumViewHolder {

    public ImageView albumImage;
    public ImageView selectorImage;
    public ImageView privateFlagImage;
    public LinearLayout extraTextAndVoiceLayout;
    public TextView extraText;

    public RichPhotoViewHolder(ViewGroup root) {
        super(root);
        this.albumImage = (ImageView) findView(R.id.album_img);
        this.selectorImage = (ImageView) findView(R.id.img_selector);
        this.privateFlagImage = (ImageView) findView(R.id.img_private_flag);
        this.extraTextAndVoiceLayout = (LinearLayout) findView(R.id.layout_extra_text_and_voice);
        this.extraText = (TextView) findView(R.id.tv_extra_text);
    }

    @Override
    public int getLayoutId() {
        return R.layout.vyg__album_list_item_rich_photo;
    }

    /**
     * 隐藏扩展区
     */
    public void hideExtraLayout() {
        // GONE rather than INVISIBLE, so the hidden area takes no space in the row.
        extraTextAndVoiceLayout.setVisibility(View.GONE);
    }

}
