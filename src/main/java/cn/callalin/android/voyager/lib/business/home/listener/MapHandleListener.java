/*
 * Callback pair for map handling: one method receives each status change together with its
 * options, the other signals a reset.
 */
package cn.callalin.android.voyager.lib.business.home.listener;

import cn.callalin.android.voyager.lib.business.home.handler.HandleOptions;
import cn.callalin.android.voyager.lib.business.home.handler.MapHandleStatus;

public interface MapHandleListener {
    void onStatusChanged(MapHandleStatus status, HandleOptions options);

    void onReset();
}
