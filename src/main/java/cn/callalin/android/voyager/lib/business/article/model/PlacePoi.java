package cn.callalin.android.voyager.lib.business.article.model;

import java.io.Serializable;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

/**
 * Serializable site reference. siteId is 0 until set, and title may be null.
 */
@Metadata
public final class PlacePoi implements Serializable {

    private long siteId;
    @Nullable
    private String title;

    public final long getSiteId() {
        return siteId;
    }

    public final void setSiteId(long siteId) {
        this.siteId = siteId;
    }

    @Nullable
    public final String getTitle() {
        return title;
    }

    public final void setTitle(@Nullable String title) {
        this.title = title;
    }
}
