/*
 * Maps each MapHandleStatus constant's ordinal to a small case number: RECORD to 1, DEFAULT to 2,
 * and any other constant to the array's default 0, so code can branch on those integers.
 */
package cn.callalin.android.voyager.lib.business.home.controller;

import cn.callalin.android.voyager.lib.business.home.handler.MapHandleStatus;

import kotlin.Metadata;

@Metadata
public final class MapHandleStatusSwitchMap {
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$business$home$handler$MapHandleStatus = new int[MapHandleStatus.values().length];

    static {
        $SwitchMap$cn$callalin$android$voyager$lib$business$home$handler$MapHandleStatus[MapHandleStatus.RECORD.ordinal()] = 1;
        $SwitchMap$cn$callalin$android$voyager$lib$business$home$handler$MapHandleStatus[MapHandleStatus.DEFAULT.ordinal()] = 2;
    }
}
