/*
 * Plain data holder for one column video: public fields with no logic, filled from the play
 * response that ColumnVideoApi parses, and extending DataCount.
 */
package cn.callalin.android.voyager.lib.business.column.video.model;

import cn.callalin.android.voyager.lib.business.column.list.ColumnListModel;
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedSection;
import cn.callalin.android.voyager.lib.framework.model.DataCount;
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo;

import java.util.List;

public class ColumnVideo extends DataCount {
    public VygUserInfo author;
    public String cover;
    public String description;
    public long duration;
    public boolean liked;
    public List<VygUserInfo> likedUsers;
    public List<ColumnListModel> playList;
    public List<FeedSection> relatedContents;
    public String title;
    public String url;
    public long videoId;
}
