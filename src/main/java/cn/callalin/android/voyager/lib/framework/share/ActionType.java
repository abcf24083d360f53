/*
 * Extra share actions offered as items in the share dialog, each pairing a label with the drawable
 * drawn above it; copy also starts link copying.
 */
package cn.callalin.android.voyager.lib.framework.share;

import cn.callalin.android.voyager.lib.R;

public enum ActionType {
    circleShare("越野圈", R.drawable.vyg__share_icon_circle),
    videoShare("视频分享", R.drawable.vyg__route_share_video),
    imageShare("图片分享", R.drawable.vyg__route_share_image),
    copy("复制链接", R.drawable.vyg__share_icon_copy);

    public final String name;
    public final int iconRes;

    ActionType(String name, int iconRes) {
        this.name = name;
        this.iconRes = iconRes;
    }
}
