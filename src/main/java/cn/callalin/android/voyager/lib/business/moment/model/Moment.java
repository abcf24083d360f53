/*
 * Holds a moment post: its author, text, media, linked route, topic, place and site, location,
 * timestamps, likes, comments and upload status. Everything is kept in public fields with no
 * logic, and MomentType gives the int codes for the type field.
 */
package cn.callalin.android.voyager.lib.business.moment.model;

import cn.callalin.android.voyager.lib.business.article.model.PlacePoi;
import cn.callalin.android.voyager.lib.business.comment.base.Comment;
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedImage;
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedSection;
import cn.callalin.android.voyager.lib.business.feedlist.model.FeedVideo;
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel;
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress;
import cn.callalin.android.voyager.lib.business.topic.list.item.TopicItem;
import cn.callalin.android.voyager.lib.framework.model.DataCount;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo;
import cn.callalin.android.voyager.lib.framework.task.core.TaskStatus;

import java.util.List;

/**
 * Every reference field except uploadStatus starts null, and uploadStatus starts at
 * TaskStatus.DEFAULT; the numeric fields start at 0. localId is the value that
 * MomentActionListener.onPublishFailed reports, since a failed publish may have no momentId.
 */
public class Moment extends DataCount {

    /**
     * Each constant carries the int stored in Moment.type: NORMAL 0, IMAGE 1, VIDEO 2.
     */
    public static enum MomentType {
        /** 普通瞬间类型 */
        NORMAL(0),
        /** 图片瞬间类型 */
        IMAGE(1),
        /** 视频瞬间类型 */
        VIDEO(2);

        /**
         * The code kept in Moment.type; for example, an image moment stores IMAGE.value, which is
         * 1.
         */
        public final int value;

        private MomentType(int value) {
            this.value = value;
        }
    }

    /**
     * 瞬间ID
     */
    public long momentId;

    /**
     * 本地标识ID
     */
    public long localId;

    /**
     * 用户信息对象
     */
    public VygUserInfo author;

    /**
     * 瞬间内容文本
     */
    public String description;

    /** 瞬间类型：普通、图片、视频 */
    public int type;

    /**
     * 图片列表
     */
    public List<FeedImage> images;

    /**
     * 视频信息
     */
    public FeedVideo video;

    /**
     * 该瞬间对应的路线编号
     */
    public long rid = 0;

    /**
     * 该瞬间对应的路线信息
     */
    public VygRoute route;

    /**
     * 该瞬间对应的话题信息
     */
    public TopicItem topic;

    /**
     * Topic id kept alongside the topic object, starting at 0 like rid and siteId.
     */
    public long topicId = 0;

    /**
     * 该瞬间对应的地点信息
     */
    public PoiAddress poi;

    /**
     * 该瞬间对应的服务站地点信息
     */
    public PlacePoi sitePoi;

    /**
     * 服务站信息
     */
    public PlaceModel site;

    /**
     * 该瞬间对应的服务站ID
     */
    public long siteId = 0;

    /**
     * 地址信息
     */
    public String address;

    /** 当前点赞状态 */
    public boolean liked;

    /** 经度 */
    public double lng;

    /** 纬度 */
    public double lat;

    /** 瞬间创建时间 */
    public long createTime = 0;

    /** 瞬间最后一次评论时间 */
    public long commentTime = 0;

    /**
     * 任务信息
     */
    public FeedSection mission;

    /**
     * 任务状态
     */
    public FeedSection missionStatus;

    /** 点赞用户列表 */
    public List<VygUserInfo> likedUsers;

    /** 评论列表 */
    public List<Comment> comments;

    /**
     * 视频模板ID
     */
    public long videoTemplateId = 0;

    /**
     * 当前的上传状态
     */
    public TaskStatus uploadStatus = TaskStatus.DEFAULT;
}
