/*
 * Stand-in for SmartShow's bar settings (not served here): colours and text sizes of the bar.
 */
package com.coder.zzq.smartshow.topbar;

public interface IBarSetting {
    IBarSetting backgroundColor(int color);

    IBarSetting msgTextColorRes(int colorRes);

    IBarSetting msgTextSizeSp(float sizeSp);

    IBarSetting actionColorRes(int colorRes);

    IBarSetting actionSizeSp(float sizeSp);
}
