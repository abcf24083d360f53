package cn.callalin.android.voyager.lib.business.feedlist.model;

import cn.callalin.android.voyager.lib.business.comment.base.Comment;
import cn.callalin.android.voyager.lib.framework.model.DataCount;
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo;

import java.util.List;

/**
 * A column video as a feed card carries it in its content: cover, duration, the likers and the
 * latest comments.
 */
public class FeedColumnVideo extends DataCount {
    public String title;
    public String cover;
    public long duration;
    public long commentTime;
    public boolean liked;
    public List<VygUserInfo> likedUsers;
    public List<Comment> comments;
}
