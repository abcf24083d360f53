package cn.callalin.android.voyager.lib.business.keepalive.setting;

import kotlin.h;

/**
 * Declares no members and only carries the annotation.
 */
@h
public final class KeepAliveSettingHolder {
}
