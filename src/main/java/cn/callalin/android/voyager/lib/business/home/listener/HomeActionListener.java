package cn.callalin.android.voyager.lib.business.home.listener;

import kotlin.h;

@h
public interface HomeActionListener {
    /**
     * Single no-argument callback for the tools action.
     */
    void onToolsAction();
}
