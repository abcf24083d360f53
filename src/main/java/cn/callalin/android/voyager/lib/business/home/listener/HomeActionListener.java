/*
 * Single-method callback that tells a listener a tools action was triggered.
 */
package cn.callalin.android.voyager.lib.business.home.listener;

import kotlin.Metadata;

@Metadata
public interface HomeActionListener {
    void onToolsAction();
}
