/*
 * Serializable holder for an occupier section of a place: a title, a navigation protocol string
 * with its own title, and a list of OccupierItem entries. Every field is nullable and starts as
 * null.
 */
package cn.callalin.android.voyager.lib.business.place.detail;

import java.io.Serializable;
import java.util.List;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

@Metadata
public final class OccupierInfo implements Serializable {
    @Nullable
    private String title;
    @Nullable
    private String navProtocol;
    @Nullable
    private String navTitle;
    /**
     * Java serialization writes this list along with its elements, so serializing an OccupierInfo
     * succeeds only if each OccupierItem in it is serializable.
     */
    @Nullable
    private List<OccupierItem> itemList;

    @Nullable
    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(@Nullable String value) {
        this.title = value;
    }

    @Nullable
    public final String getNavProtocol() {
        return this.navProtocol;
    }

    public final void setNavProtocol(@Nullable String value) {
        this.navProtocol = value;
    }

    @Nullable
    public final String getNavTitle() {
        return this.navTitle;
    }

    public final void setNavTitle(@Nullable String value) {
        this.navTitle = value;
    }

    @Nullable
    public final List<OccupierItem> getItemList() {
        return this.itemList;
    }

    public final void setItemList(@Nullable List<OccupierItem> value) {
        this.itemList = value;
    }
}
