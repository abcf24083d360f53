/*
 * Holds the views of a video row in the album list: cover and play images, selector and private
 * flag images, path and duration labels, and an extra text area. Each reference is fetched once in
 * the constructor with findView and cast to its widget type, and callers fill the public fields
 * when binding.
 */
package cn.callalin.android.voyager.lib.business.album.content.viewholder;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callalin.android.voyager.lib.R;

public class RichVideoViewHolder extends BaseAlbumViewHolder {

    public ImageView videoCover;
    public ImageView selectorImage;
    public ImageView privateFlagImage;
    public ImageView videoPlayImage;
    public TextView videoPath;
    public TextView videoDuration;
    public ViewGroup extraTextLayout;
    public TextView extraText;

    public RichVideoViewHolder(ViewGroup root) {
        super(root);
        this.videoCover = (ImageView) findView(R.id.album_video_cover);
        this.selectorImage = (ImageView) findView(R.id.img_selector);
        this.privateFlagImage = (ImageView) findView(R.id.img_private_flag);
        this.videoPlayImage = (ImageView) findView(R.id.album_video_play);
        this.videoPath = (TextView) findView(R.id.tv_video_path);
        this.videoDuration = (TextView) findView(R.id.tv_video_duration);
        // Typed only as ViewGroup, so the layout may use any container for this area.
        this.extraTextLayout = (ViewGroup) findView(R.id.layout_extra_text);
        this.extraText = (TextView) findView(R.id.tv_extra_text);
    }

    @Override
    public int getLayoutId() {
        return R.layout.vyg__album_list_item_rich_video;
    }

}
