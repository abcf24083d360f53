/*
 * Serializable image entry of a feed item that works out URLs, orientation and height ratio from
 * three sources: list-size info, detail-size info and a bare url. Each getter falls back in a
 * fixed order and ends with an empty string or a default. The derived getters carry serialize =
 * false so fastjson leaves them out of its output.
 */
package cn.callalin.android.voyager.lib.business.feedlist.model;

import cn.callalin.android.core.utils.StringUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class FeedImage implements Serializable {
    public long momentId;
    public long mediaId;
    public int type;
    public FeedImageItem image;
    public String url;

    @JSONField(serialize = false)
    public boolean isVertical() {
        // With no nested image info, the entry counts as vertical.
        if (image != null) {
            return image.isVertical();
        }

        return true;
    }

    @JSONField(serialize = false)
    public boolean isLandScape() {
        return !isVertical();
    }

    @JSONField(serialize = false)
    public String getListUrl() {
        // The list view tries the list image first, then the plain url, then the detail image. For
        // example, an empty list url with url set gives url.
        if (image != null && image.list != null && StringUtils.isNotEmpty(image.list.url)) {
            return image.list.url;
        } else if (StringUtils.isNotEmpty(url)) {
            return url;
        } else if (image != null && image.detail != null && StringUtils.isNotEmpty(image.detail.url)) {
            return image.detail.url;
        }

        return "";
    }

    @JSONField(serialize = false)
    public String getDetailUrl() {
        // Uses the same three sources as getListUrl, but the detail image comes first and the list
        // image last.
        if (image != null && image.detail != null && StringUtils.isNotEmpty(image.detail.url)) {
            return image.detail.url;
        } else if (StringUtils.isNotEmpty(url)) {
            return url;
        } else if (image != null && image.list != null && StringUtils.isNotEmpty(image.list.url)) {
            return image.list.url;

        }

        return "";
    }

    @JSONField(serialize = false)
    public float getHeightRatio() {
        // The ratio is height over width, taken from the detail size first and then the list size.
        // Both sides must be non-zero, so 1080 wide by 1920 high gives about 1.78.
        if (image != null && image.detail != null && image.detail.width != 0 && image.detail.height != 0) {
            return image.detail.height * 1f / image.detail.width;
        } else if (image != null && image.list != null && image.list.width != 0 && image.list.height != 0) {
            return image.list.height * 1f / image.list.width;
        }

        // A fixed default ratio is used when neither size is complete.
        return 0.6149254F;
    }

    public static class FeedImageItem implements Serializable {
        public ImageInfo detail;
        public ImageInfo list;

        @JSONField(serialize = false)
        public boolean isVertical() {
            // The list size decides orientation before the detail size; with neither, vertical is
            // assumed.
            if (list != null) {
                return list.isVertical();
            }

            if (detail != null) {
                return detail.isVertical();
            }

            return true;
        }
    }

    public static class ImageInfo implements Serializable {
        public int width;
        public int height;
        public String url;

        @JSONField(serialize = false)
        public boolean isVertical() {
            // The comparison is strict, so a square image such as 800 by 800 is not vertical, and
            // FeedImage.isLandScape reports it as landscape.
            return height > width;
        }
    }
}
