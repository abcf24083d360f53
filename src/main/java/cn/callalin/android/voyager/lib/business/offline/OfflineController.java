/*
 * Declares the controls for an offline download job: start it, cancel it, and read its
 * OfflineDownloadPlanner settings.
 */
package cn.callalin.android.voyager.lib.business.offline;

import cn.callalin.android.voyager.lib.business.offline.config.OfflineDownloadPlanner;

import kotlin.Metadata;

import org.jetbrains.annotations.NotNull;

@Metadata
public interface OfflineController {
    void cancel();
    void start();
    @NotNull
    OfflineDownloadPlanner getConfig();
}
