/*
 * Plain data holder for one feed entry, extending DataCount: texts, cover and images, author,
 * place, comments, like state, a navigation target and a cursor value.
 */
package cn.callalin.android.voyager.lib.business.feedlist.model;

import cn.callalin.android.voyager.lib.business.comment.base.Comment;
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress;
import cn.callalin.android.voyager.lib.framework.model.DataCount;
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo;

import java.util.List;

public class FeedItem extends DataCount {
    public String separator;
    public String style;
    public long time;
    public String topRightBadge;
    public String title;
    public String description;
    public String content;
    public String cover;
    public long contentId;
    public String contentType;
    /**
     * Images here are bare ImageInfo entries with a size and a url, not full FeedImage objects, so
     * FeedImage's URL fallbacks do not apply.
     */
    public List<FeedImage.ImageInfo> images;
    public VygUserInfo user;
    public PoiAddress poi;
    public String location;
    public List<Comment> comments;
    public String navProtocol;
    public String navTitle;
    public boolean liked;
    public List<VygUserInfo> likedUsers;
    public long cursor;
}
