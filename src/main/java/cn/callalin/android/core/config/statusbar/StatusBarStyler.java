package cn.callalin.android.core.config.statusbar;

import android.app.Activity;

/** Switches the status bar text between dark and light. */
public interface StatusBarStyler {
    void setDark(boolean dark, Activity activity);
}
