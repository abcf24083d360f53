/*
 * Empty final class with no members, carrying Kotlin metadata.
 */
package cn.callalin.android.voyager.lib.business.keepalive.setting;

import kotlin.Metadata;

@Metadata
public final class KeepAliveSettingHolder {
}
