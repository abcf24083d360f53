/*
 * Holds serializable settings for an image viewer: the start index and whether the delete and
 * download actions are shown.
 */
package cn.callalin.android.voyager.lib.business.media.detail;

import java.io.Serializable;

import kotlin.Metadata;

@Metadata
public final class ImageViewerConfig implements Serializable {
    /**
     * Defaults to 0; setIndex stores any int without a range check.
     */
    private int index;
    /**
     * Both flags stay false until their setters are called.
     */
    private boolean showDelete;
    private boolean showDownload;

    public final boolean getShowDelete() {
        return this.showDelete;
    }

    public final void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    public final boolean getShowDownload() {
        return this.showDownload;
    }

    public final void setShowDownload(boolean showDownload) {
        this.showDownload = showDownload;
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }
}
