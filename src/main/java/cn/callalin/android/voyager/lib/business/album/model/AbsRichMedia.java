/*
 * Abstract base for gallery media models; each subclass puts its kind constant into type in its
 * constructor, next to a shoot timestamp.
 */
package cn.callalin.android.voyager.lib.business.album.model;

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;

/**
 * 图库页面，媒体的基本信息
 *
 */
public abstract class AbsRichMedia extends VygBaseItemViewModel {

    public static final int RichPhoto = 1;
    public static final int RichVideo = 2;
    public static final int Paragraph = 3;

    public int type;
    public long shootTime;

}
