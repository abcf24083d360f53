/*
 * Fills a lookup table once, when the class loads, that turns each GPS signal status into a fixed
 * integer key from 1 to 4.
 */
package cn.callalin.android.voyager.lib.business.home.view;

import cn.callalin.android.voyager.lib.business.map.controller.GpsStatusController;

import kotlin.Metadata;

@Metadata
public final class GpsSignalStatusMapping {
    /**
     * Indexed by ordinal() and sized from values(), so every constant has a slot; any constant not
     * set in the static block keeps the default 0.
     */
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$business$map$controller$GpsStatusController$GpsSignalStatus = new int[GpsStatusController.GpsSignalStatus.values().length];

    static {
        // Keys run from strongest signal to none, e.g. the slot at MIDDLE.ordinal() holds 2
        // whatever MIDDLE's position in the enum.
        $SwitchMap$cn$callalin$android$voyager$lib$business$map$controller$GpsStatusController$GpsSignalStatus[GpsStatusController.GpsSignalStatus.HIGHEST.ordinal()] = 1;
        $SwitchMap$cn$callalin$android$voyager$lib$business$map$controller$GpsStatusController$GpsSignalStatus[GpsStatusController.GpsSignalStatus.MIDDLE.ordinal()] = 2;
        $SwitchMap$cn$callalin$android$voyager$lib$business$map$controller$GpsStatusController$GpsSignalStatus[GpsStatusController.GpsSignalStatus.LOWEST.ordinal()] = 3;
        $SwitchMap$cn$callalin$android$voyager$lib$business$map$controller$GpsStatusController$GpsSignalStatus[GpsStatusController.GpsSignalStatus.NONE.ordinal()] = 4;
    }
}
