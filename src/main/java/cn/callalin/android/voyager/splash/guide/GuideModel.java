/*
 * Serializable value holder for one guide page, carried in fragment arguments; index marks its
 * pager position and showBtn enables the finishing button.
 */
package cn.callalin.android.voyager.splash.guide;

import java.io.Serializable;

public class GuideModel implements Serializable {

    public int index;
    public int imageId;
    public String title;
    public String desc;
    public boolean showBtn;

    public GuideModel(int index, int imageId, String title, String desc, boolean showBtn) {
        this.index = index;
        this.imageId = imageId;
        this.title = title;
        this.desc = desc;
        this.showBtn = showBtn;
    }
}
