/*
 * Mutable settings read by PopupMenu: size, background, alignment, offsets, above placement and
 * the fixed-origin showAtLocation mode. The defaults are right alignment and wrap-content height
 * below the anchor.
 */
package cn.callalin.android.voyager.lib.framework.popup;

import android.view.ViewGroup;

import cn.callalin.android.core.utils.DimenUtils;

public class PopupMenuConfig {

    public int backgroundColor = 0x4c000000;
    public int width = DimenUtils.dpToPx(136);
    public Align align = Align.right;
    public boolean showAbove = false;
    public float xOffset;
    public float yOffset;
    public int extraHeight = 0;
    public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    public boolean showAtLocation = false;

    public enum Align {
        left,
        middle,
        right
    }
}
