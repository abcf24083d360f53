/*
 * Stand-in for SmartShow's top bar settings (not served here).
 */
package com.coder.zzq.smartshow.topbar;

public interface ITopbarSetting extends IBarSetting {
    ITopbarSetting dismissOnLeave(boolean dismiss);
}
