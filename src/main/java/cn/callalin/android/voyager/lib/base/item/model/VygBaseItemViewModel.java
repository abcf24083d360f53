package cn.callalin.android.voyager.lib.base.item.model;

import cn.callalin.android.ui.framework.mvp.BaseModel;

/**
 * “约约“中的基类表现模型
 */
public class VygBaseItemViewModel implements BaseModel {
    /**
     * Set once at construction. The no-arg constructor uses NONE.
     */
    public final Type type;

    /**
     * transfer maps ints to constants by ordinal. Inserting, removing or reordering constants
     * therefore changes the meaning of every int already stored or passed around. Adding a new
     * constant is only harmless at the end, just before the semicolon.
     */
    public enum Type {
        NONE,                   // 空
        NO_DATA,                // 没有数据
        NET_ERROR,              // 网络错误

        ROUTE_HEADER,           // 约约路线详情头部
        ROUTE_POINT_HEADER,     // 约约路线中的点详情部分头部
        ROUTE_AUDIO,            // 约约路线详情下音频展示
        ROUTE_PIC,              // 约约路线详情下路线图片展示
        ROUTE_VIDEO,            // 约约视屏展示
        ROUTE_NO_POINT,         // 没有点
        ROUTE_PLACE_HEADER,     // 地点头部
        ROUTE_PLACE_ITEM,       // 地点
        MY_ROUTE_ITEM,          // 我的约约 集合
        ROUTE_ITEM,             // 约约路线
        FASHION_ROUTE,          // 约约分享列表集合
        ROUTE_LIST,             // 约约列表
        ROUTE_LIST_NO_DATA,     // 约约列表没有数据

        CIRCLE_HEADER,          // 圈子H5Header
        CIRCLE_THEME_PLAY,      // 圈子主题玩法
        CIRCLE_TEXT,            // 圈子普通文字
        CIRCLE_TOPIC,           // 圈子话题
        CIRCLE_ENTRANCE,        // 圈子入口

        FEED_COLUMN_VIDEO,      // 约约Feed流 -- 栏目视屏
        FEED_SQUARE_LIST,       // 约约Feed流 -- 方形多图列表
        FEED_MULTI_COVER,       // 约约Feed流 -- 多图封面
        FEED_NORMAL,            // 约约Feed流 -- 一般文本动态
        MOMENT_NORMAL,          // 动态默认类型Item组
        MOMENT_IMAGE,           // 多个横图
        MOMENT_IMAGE_1_LAND,    // 一个横图
        MOMENT_IMAGE_1_PORT,    // 一个竖图
        MOMENT_IMAGE_3_PORT,    // 三个竖图
        MOMENT_IMAGE_3_LAND,    // 三个横图
        MOMENT_IMAGE_6_LAND,    // 六个横图
        MOMENT_IMAGE_1_LAND_1_PORT,// 上竖下横
        MOMENT_IMAGE_4_LAND_1_PORT,// 上横下竖
        TEMPLATE_ENTRANCE,      // 动态模板Item组
        MOMENT_VIDEO_LAND,      // 视横屏Item
        MOMENT_VIDEO_PORT,      // 视竖屏Item
        MOMENT_DETAIL_HEADER,   // 动态详情的标题展示样式
        COMMENT_LIST_ITEM,      // 约约评论列表项
        COMMENT_LIST_NO_DATA,   // 约约读评论列表没有数据
        TOPIC_LIST_ITEM,        // 约约话题列表项
        THEME_LIST_ITEM,        // 约约主题列表项
        CHALLENGE_LIST_ITEM,    // 约约挑战列表项
        TOPIC_CHALLENGE_LIST_ITEM,  // 约约挑战列表项
        CHALLENGE_DETAIL_HEADER,    // 约约挑战详情头部信息

        SECTION_USER_RANK,      // 排行榜
        SECTION_REFER_ROUTE,    // 推荐路线
        SECTION_USER_RANK_HEAD, // 排行榜 -- 表头
        SECTION_USER_RANK_ITEM, // 排行榜 -- 项目
        SECTION_AWARDS,         // 排行榜 -- 奖励
        SECTION_MOMENTS,        // 约约车主详情Header动态

        MESSAGE,                // 消息聊天内容Item
        MESSAGE_NOTICE,         // 消息通知Item

        ALBUM_SECTION,          // 约约相册节（选择约约相册中的分类）
        RICH_PHOTO,             // 约约相册（可混排的相册）图片项
        RICH_VIDEO,             // 约约相册（可混排的相册）视屏项
        COLUMN_BANNER,          // Banner列表
        COLUMN_CATEGORY_ITEM,   // 栏目分类Item
        COLUMN_LIST,            // 栏目列表
        COLUMN_VIDEO_ITEM,      // 栏目视屏
        PLACE_DETAIL_HEADER,    // 地点详情Header
        PLACE_DETAIL_TITLE,     // 地点详情 下的各个模块的标题
        PLACE_DETAIL_OCCUPIER,  // 地点详情 下的占领者信息
        PLACE_DETAIL_BASE_INFO, // 地点详情 下的基础信息
        PLACE_DETAIL_LINK_CHALLENGE, // 地点详情下的老司机卡片列表
        PLACE_DETAIL_LINK_ROUTE,     // 地点详情下的关联路线列表
        PLACE_DETAIL_LINK_MOMENT,    // 地点详情下的动态列表

        PLACE_LIST_ITEM,             // 地点列表Item
        PLACE_LIST_COLLECT,          // 地点采集入口

        SEARCH_LIST_MORE_TEXT,       // 历史记录顶部，与 更多相关地点、相关车手
        SEARCH_USER_GATHER,          // 搜索 -- 车手列表
        SEARCH_PLACE_GATHER,         // 搜索 -- 地点列表
        SEARCH_PLACE_ITEM,           // 地点Item
        SEARCH_POI_ITEM,             // Poi列表 Item
        SEARCH_POI_HISTORY_ITEM,     // 历史记录 Item

        ARTICLE_HEADER,              // 文章详情页面头部Header
        ARTICLE_FOOTER,              // 文章详情页面尾部Footer
        ARTICLE_CONTENT_TEXT,        // 文章文字内容
        ARTICLE_CONTENT_IMAGE,       // 文章图片内容
        ARTICLE_CONTENT_VIDEO,       // 文章视频内容
        ARTICLE_CONTENT_ROUTE,       // 文章相关路线
        COLLECTION_ARTICLE_ITEM,     // 收藏文章列表项目
        COLLECTION_LOC_ITEM,         // 收藏地点列表项目

        TEMPLATE_CATEGORY,           // 模板分类列表标题
        TEMPLATE_DATA,               // 模板标题与内容
        MATERIAL_ITEM,               // 素材Item

        MEDIA_LIST_IMAGE,            // 媒体列表中的图片Item
        MEDIA_LIST_VIDEO,            // 媒体列表中的视频Item

        USER_LIST_ITEM,              // 用户列表Item
        RECOMMEND_USER_ITEM,         // 推荐用户Item Type
        CONTACT_HEADER,              // 联系人Header
        CONTACT_USER,                // 用户列表中包含关注关系
        CONTACT_PERSON,              // 联系人列表数据

        LOGIN_TIP_ITEM,              // 登录提示Item
        FOLLOW_ADD_TIP_ITEM,         // 关注添加Tip
        FEED_AB_CONTENT_ITEM,        // 约约AB后的Feed流模型Item
        ;

        /**
         * Linear scan that returns the constant whose ordinal equals actual. For example, 0 gives
         * NONE and 2 gives NET_ERROR. Any value below 0 or at or past values().length gives null,
         * so callers must handle null.
         */
        public static Type transfer(int actual) {
            Type[] types = Type.values();

            for (Type type : types) {
                if (type.ordinal() == actual) {
                    return type;
                }
            }

            return null;
        }
    }


    /**
     * Items built this way report NONE from getType.
     */
    public VygBaseItemViewModel() {
        this.type = Type.NONE;
    }

    /**
     * A null type is stored as given, and getType will then return null.
     */
    public VygBaseItemViewModel(Type type) {
        this.type = type;
    }

}
