/*
 * Place levels, each carrying a fixed string value, "all" or "province", which getValue returns.
 */
package cn.callalin.android.voyager.lib.business.place.list;

import kotlin.Metadata;

import org.jetbrains.annotations.NotNull;

@Metadata
public enum PlaceLevel {
    ALL("all"),
    PROVINCE("province");

    @NotNull
    private final String value;

    private PlaceLevel(String v) {
        this.value = v;
    }

    @NotNull
    public final String getValue() {
        return this.value;
    }
}
