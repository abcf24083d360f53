/*
 * Adds an optional caption and an optional tag list to VygImage. Both start null and are read and
 * written only through the plain accessors, so callers must handle null as well as an empty list.
 */
package cn.callalin.android.voyager.lib.business.media.detail;

import cn.callalin.android.voyager.lib.framework.model.VygImage;

import java.util.List;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

@Metadata
public final class ImageDetailInfo extends VygImage {
    @Nullable
    private String desc;
    @Nullable
    private List<ImageTag> tagList;

    @Nullable
    public final String getDesc() {
        return this.desc;
    }

    public final void setDesc(@Nullable String desc) {
        this.desc = desc;
    }

    @Nullable
    public final List<ImageTag> getTagList() {
        return this.tagList;
    }

    public final void setTagList(@Nullable List<ImageTag> tagList) {
        this.tagList = tagList;
    }
}
