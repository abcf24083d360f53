/*
 * Holds a serializable tag shown with an image. The optional icon resource id is fixed at
 * construction, while the description and protocol strings stay mutable through their setters.
 */
package cn.callalin.android.voyager.lib.business.media.detail;

import java.io.Serializable;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

@Metadata
public final class ImageTag implements Serializable {
    @Nullable
    private String desc;
    /**
     * Final, so unlike desc and protocol it cannot change after construction; it is a boxed
     * Integer so it may be null.
     */
    @Nullable
    private final Integer iconResId;
    @Nullable
    private String protocol;

    public ImageTag(@Nullable Integer iconResId, @Nullable String desc, @Nullable String protocol) {
        this.iconResId = iconResId;
        this.desc = desc;
        this.protocol = protocol;
    }

    @Nullable
    public final String getDesc() {
        return this.desc;
    }

    @Nullable
    public final Integer getIconResId() {
        return this.iconResId;
    }

    @Nullable
    public final String getProtocol() {
        return this.protocol;
    }

    public final void setDesc(@Nullable String desc) {
        this.desc = desc;
    }

    public final void setProtocol(@Nullable String protocol) {
        this.protocol = protocol;
    }
}
