/*
 * Turns incoming deep-link URLs on the app's web host into in-app navigation. registerRoutes
 * builds one URL string per screen and registers an anonymous UrlRouter.UrlHandler for each with
 * RouterFacade. Each handler parses the URL with android.net.Uri and reads its query parameters
 * through getLongParam, getDoubleParam or Uri.getQueryParameter. It then calls the matching
 * navigator or screen launcher and returns true whatever the parameters hold, since malformed
 * numbers fall back to zero. The two static build methods write URLs in the same shape that the
 * route-detail and place-detail handlers read back, and none of the handlers exists until
 * registerRoutes is called on the shared instance.
 */
package cn.callalin.android.voyager.lib.framework.route;

import android.content.Context;
import android.net.Uri;

import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.route.RouterFacade;
import cn.callalin.android.core.route.UrlRouter;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.voyager.lib.business.article.ArticleDetailFragment;
import cn.callalin.android.voyager.lib.business.challenge.rank.ChallengeRankFragment;
import cn.callalin.android.voyager.lib.business.circle.fragment.RoadBookFragment;
import cn.callalin.android.voyager.lib.business.column.category.ColumnCategoryFragment;
import cn.callalin.android.voyager.lib.business.column.video.VideoDetailActivity;
import cn.callalin.android.voyager.lib.business.moment.detail.MomentDetailActivity;
import cn.callalin.android.voyager.lib.business.moment.model.Moment;
import cn.callalin.android.voyager.lib.business.moment.video.MomentVideoActivity;
import cn.callalin.android.voyager.lib.business.moment.video.repository.VideoSingleIdRepository;
import cn.callalin.android.voyager.lib.business.place.detail.PlaceDetailActivity;
import cn.callalin.android.voyager.lib.business.search.SearchLauncher;
import cn.callalin.android.voyager.lib.business.topic.detail.TopicDetailFragment;
import cn.callalin.android.voyager.lib.business.topic.list.item.TopicItem;
import cn.callalin.android.voyager.lib.business.ucenter.rank.distance.DistanceRankFragment;
import cn.callalin.android.voyager.lib.framework.login.AccountHelper;
import cn.callalin.android.voyager.lib.framework.login.AuthUserListenerAdapter;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;

/**
 * Maps each deep-link URL on voyager.nav.callalin.cn to the screen it opens. The single instance is
 * created eagerly when the class loads.
 */
public class DeepLinkRouter {
    /**
     * Created in the static initializer, so getInstance never returns null and needs no locking;
     * constructing it registers no route.
     */
    private static DeepLinkRouter instance = new DeepLinkRouter();

    public static DeepLinkRouter getInstance() {
        return instance;
    }

    /**
     * Private so the eager instance above stays the only one.
     */
    private DeepLinkRouter() {
    }

    // 注册schema
    public void registerRoutes() {
        // These strings are local and serve only as the keys passed to RouterFacade.register
        // below; each handler parses the query string of the incoming URL itself. The route-detail
        // and place-detail paths are repeated in the two build methods at the end, so changing
        // either path here means changing the matching builder too.
        String URL_APP_HOME = "https://voyager.nav.callalin.cn/homeMapView"; // 首页地图
        String URL_ROUTE_DETAIL = "https://voyager.nav.callalin.cn/routeDetail"; // 路线详情页
        String URL_POINT_DETAIL = "https://voyager.nav.callalin.cn/pointDetail"; // 地点详情页
        String URL_MOMENT_DETAIL = "https://voyager.nav.callalin.cn/momentDetail"; // 动态详情
        String URL_ROAD_TOPIC_LIST = "https://voyager.nav.callalin.cn/topicList"; // 话题列表
        String URL_TOPIC_DETAIL = "https://voyager.nav.callalin.cn/topicDetail"; // 话题详情
        String URL_ROAD_THEME_LIST = "https://voyager.nav.callalin.cn/themeList"; // 主题列表
        String URL_CHALLENGE_USER_RANKING = "https://voyager.nav.callalin.cn/challenge/userRanking"; // 挑战用户排行榜
        String URL_CHALLENGE_DETAIL = "https://voyager.nav.callalin.cn/challenge/detail"; // 挑战详情
        String URL_COLUMN_CATEGORY = "https://voyager.nav.callalin.cn/column/category"; // 课程分类
        String URL_COLUMN_PLAY = "https://voyager.nav.callalin.cn/column/play"; // 课程播放
        String URL_PLACE_LIST = "https://voyager.nav.callalin.cn/place/placeList"; // 目的地列表
        String URL_OFFLINE_MAP = "https://voyager.nav.callalin.cn/map/offline"; // 离线地图
        String URL_SEARCH_ALL = "https://voyager.nav.callalin.cn/search/all"; // 搜索全部
        String URL_SEARCH_ROUTE = "https://voyager.nav.callalin.cn/search/route"; // 搜索路线
        String URL_SEARCH_SITE = "https://voyager.nav.callalin.cn/search/site"; // 搜索地点
        String URL_SEARCH_ARTICLE = "https://voyager.nav.callalin.cn/search/article"; // 搜索文章
        String URL_ARTICLE_DETAIL = "https://voyager.nav.callalin.cn/article/detail"; // 文章详情
        String URL_FEED_ROAD_BOOK = "https://voyager.nav.callalin.cn/feed/roadBook"; // 路书
        String URL_PLACE_DETAIL = "https://voyager.nav.callalin.cn/place/detail"; // 目的地详情
        String URL_MEDAL_DETAIL = "https://voyager.nav.callalin.cn/medal/detail"; // 勋章详情
        String URL_VIDEO_TEMPLATE_LIST = "https://voyager.nav.callalin.cn/video/templateList"; // 视频模板列表
        String URL_GPS_POINT = "https://voyager.nav.callalin.cn/gpsPoint"; // 跳转到GPS点
        String URL_USER_HOMEPAGE = "https://voyager.nav.callalin.cn/user/homePage"; // 用户个人中心
        String URL_USER_DISCOVERY = "https://voyager.nav.callalin.cn/user/discovery"; // 发现用户
        String URL_USER_FOLLOW = "https://voyager.nav.callalin.cn/user/follow"; // 关注/好友的列表
        String URL_USER_STORY = "https://voyager.nav.callalin.cn/user/story"; // 故事
        String URL_MILESTONE_RANK_LIST = "https://voyager.nav.callalin.cn/milestone/rankList"; // 里程排行榜
        String URL_ROUTE_MERGE = "https://voyager.nav.callalin.cn/route/merge"; // 合并路线

        // Opens main tab 2 and ignores the URL, so any query on this link has no effect.
        RouterFacade.register(URL_APP_HOME, new UrlRouter.UrlHandler() {
            @Override
            public boolean handle(Context context, String url) {
                PageNavigator.openMainTab(2);
                return true;
            }
        });

        RouterFacade.register(URL_ROUTE_DETAIL, new UrlRouter.UrlHandler() {
            @Override
            public boolean handle(Context context, String url) {
                Uri uri = Uri.parse(url);
                // A missing or non-numeric rid yields 0, so the route detail opens with id 0
                // instead of the handler failing; the remaining arguments are fixed defaults.
                long id = getLongParam(uri, "rid");
                Navigator.openRouteDetail(id, 0L, "", false, false);
                return true;
            }
        });
        RouterFacade.register(URL_POINT_DETAIL, new UrlRouter.UrlHandler() {
            @Override
            public boolean handle(Context context, String url) {
                Uri uri = Uri.parse(url);
                // This link uses the key pid, not id, for the point.
                long id = getLongParam(uri, "pid");
                Navigator.openPointDetail(id, 0L, "");
                return true;
            }
        });
        RouterFacade.register(URL_MOMENT_DETAIL, new UrlRouter.UrlHandler() {
            @Override
            public boolean handle(Context context, String url) {
                Uri uri = Uri.parse(url);
                long momentId = getLongParam(uri, "id");
                // Both type and jumpCmtSec are parsed as long and narrowed to int, so a value
                // beyond int range wraps (4294967297 becomes 1), and an absent value becomes 0.
                int momentType = (int) getLongParam(uri, "type");
                int jumpDetailScroll = (int) getLongParam(uri, "jumpCmtSec");
                // On a match with the video type the moment id is wrapped in a
                // VideoSingleIdRepository for the video player; any other type opens the detail
                // screen with jumpCmtSec passed as its scroll argument.
                if (momentType == Moment.MomentType.VIDEO.value) {
                    MomentVideoActivity.launch(new VideoSingleIdRepository(momentId));
                } else {
                    MomentDetailActivity.start(momentId, jumpDetailScroll, 0L, null);
                }
                return true;
            }
        });
        RouterFacade.register(URL_ROAD_TOPIC_LIST, new UrlRouter.UrlHandler() {
            @Override
            public boolean handle(Context context, String url) {
                PageNavigator.openAllTopics();
                return true;
            }
        });
        RouterFacade.register(URL_TOPIC_DETAIL, new UrlRouter.UrlHandler() {
            @Override
            public boolean handle(Context context, String url) {
                Uri uri = Uri.parse(url);
                // topicId defaults to 0 when absent, as with every getLongParam call in this
                // class.
                long topicId = getLongParam(uri, "topicId");
                TopicDetailFragment.start(topicId);
                return true;
            }
        });
        RouterFacade.register(URL_ROAD_THEME_LIST, new UrlRouter.UrlHandler() {
            @Override
            public boolean handle(Context context, String url) {
                PageNavigator.openAllThemes();
                return true;
            }
        });
        RouterFacade.register(URL_CHALLENGE_USER_RANKING, new UrlRouter.UrlHandler() {

            @Override
            public boolean handle(Context context, String url) {
                Uri uri = Uri.parse(url);
                long challengeId = getLongParam(uri, "id");
                ChallengeRankFragment.start(challengeId);
                return true;
            }
        });
        RouterFacade.register(URL_CHALLENGE_DETAIL, new UrlRouter.UrlHandler() {
            @Override
            public boolean handle(Context context, String url) {
                Uri uri = Uri.parse(url);
                long challengeId = getLongParam(uri, "id");
                Navigator.openChallengeDetail(challengeId);
                return true;
            }
        });
        RouterFacade.register(URL_COLUMN_CATEGORY, new UrlRouter.UrlHandler() {
            @Override
            public boolean handle(Context context, String url) {
                Uri uri = Uri.parse(url);
                // Narrowed to int like the moment type above, so an id over int range wraps before
                // it reaches the launcher.
                int id = (int) getLongParam(uri, "id");
                ColumnCategoryFragment.launcher.launch(id);
                return true;
            }
        });
        RouterFacade.register(URL_COLUMN_PLAY, new UrlRouter.UrlHandler() {
            @Override
            public boolean handle(Context context, String url) {
                Uri uri = Uri.parse(url);
                long id = getLongParam(uri, "id");
                // id and columnId are parsed independently, so a link carrying only id still
                // opens, with columnId 0.
                long columnId = getLongParam(uri, "columnId");
                VideoDetailActivity.start(id, columnId);
                return true;
            }
        });
        RouterFacade.register(URL_PLACE_LIST, new UrlRouter.UrlHandler() {
            @Override
            public boolean handle(Context context, String url) {
                Uri uri = Uri.parse(url);
                String mode = uri.getQueryParameter("mode");
                // Calling equalsIgnoreCase on the literal keeps this null-safe: mode=LIST or
                // mode=list gives true, while any other value or no mode parameter gives false.
                PageNavigator.openPlaceList("list".equalsIgnoreCase(mode));
                return true;
            }
        });
        RouterFacade.register(URL_OFFLINE_MAP, new UrlRouter.UrlHandler() {
            @Override
            public boolean handle(Context context, String url) {
                PageNavigator.openOfflineMapActivity();
                return true;
            }
        });
        RouterFacade.register(URL_SEARCH_ALL, new UrlRouter.UrlHandler() {
            @Override
            public boolean handle(Context context, String url) {
                Uri uri = Uri.parse(url);
                // kw is passed through as read, so a link without kw hands null to startSearch;
                // the four search paths differ only in the integer passed as the second argument.
                String kw = uri.getQueryParameter("kw");
                SearchLauncher.startSearch(kw, 0);
                return true;
            }
        });
        RouterFacade.register(URL_SEARCH_ROUTE, new UrlRouter.UrlHandler() {
            @Override
            public boolean handle(Context context, String url) {
                Uri uri = Uri.parse(url);
                String kw = uri.getQueryParameter("kw");
                SearchLauncher.startSearch(kw, 2);
                return true;
            }
        });
        RouterFacade.register(URL_SEARCH_SITE, new UrlRouter.UrlHandler() {
            @Override
            public boolean handle(Context context, String url) {
                Uri uri = Uri.parse(url);
                String kw = uri.getQueryParameter("kw");
                SearchLauncher.startSearch(kw, 1);
                return true;
            }
        });
        RouterFacade.register(URL_SEARCH_ARTICLE, new UrlRouter.UrlHandler() {
            @Override
            public boolean handle(Context context, String url) {
                Uri uri = Uri.parse(url);
                String kw = uri.getQueryParameter("kw");
                SearchLauncher.startSearch(kw, 3);
                return true;
            }
        });
        RouterFacade.register(URL_ARTICLE_DETAIL, new UrlRouter.UrlHandler() {
            @Override
            public boolean handle(Context context, String url) {
                Uri uri = Uri.parse(url);
                long id = getLongParam(uri, "id");
                ArticleDetailFragment.launch(id);
                return true;
            }
        });
        RouterFacade.register(URL_FEED_ROAD_BOOK, new UrlRouter.UrlHandler() {
            @Override
            public boolean handle(Context context, String url) {
                RoadBookFragment.launch();
                return true;
            }
        });
        RouterFacade.register(URL_PLACE_DETAIL, new UrlRouter.UrlHandler() {
            @Override
            public boolean handle(Context context, String url) {
                Uri uri = Uri.parse(url);
                long id = getLongParam(uri, "id");
                PlaceDetailActivity.start(id);
                return true;
            }
        });
        RouterFacade.register(URL_MEDAL_DETAIL, new UrlRouter.UrlHandler() {
            @Override
            public boolean handle(Context context, String url) {
                Uri uri = Uri.parse(url);
                long id = getLongParam(uri, "id");
                PageNavigator.openMedalDetail(id);
                return true;
            }
        });
        RouterFacade.register(URL_VIDEO_TEMPLATE_LIST, new UrlRouter.UrlHandler() {
            @Override
            public boolean handle(Context context, String url) {
                // The cast picks which openTemplateList overload receives the null argument.
                PageNavigator.openTemplateList((TopicItem) null);
                return true;
            }
        });
        RouterFacade.register(URL_GPS_POINT, new UrlRouter.UrlHandler() {
            @Override
            public boolean handle(Context context, String url) {
                Uri uri = Uri.parse(url);
                // Missing or unparsable coordinates fall back to 0.0 each; lat=1.5 with no lng
                // gives VygLatLng(1.5, 0.0), which is passed with main tab 2 and the flag true.
                double lat = getDoubleParam(uri, "lat");
                double lng = getDoubleParam(uri, "lng");
                PageNavigator.openMainTab(2, true, new VygLatLng(lat, lng));
                return true;
            }
        });
        RouterFacade.register(URL_USER_HOMEPAGE, new UrlRouter.UrlHandler() {
            @Override
            public boolean handle(Context context, String url) {
                Uri uri = Uri.parse(url);
                // Both values are read as raw strings and are null when absent; unlike the follow
                // link below, this handler asks for no login.
                String userId = uri.getQueryParameter("id");
                String wxToken = uri.getQueryParameter("wxToken");
                Navigator.openGuestProfile(userId, wxToken);
                return true;
            }
        });
        RouterFacade.register(URL_USER_DISCOVERY, new UrlRouter.UrlHandler() {
            @Override
            public boolean handle(Context context, String url) {
                PageNavigator.openFollowFriends();
                return true;
            }
        });
        RouterFacade.register(URL_USER_FOLLOW, new UrlRouter.UrlHandler() {
            @Override
            public boolean handle(Context context, String url) {
                final Uri uri = Uri.parse(url);
                final String userId = uri.getQueryParameter("id");
                final String wxToken = uri.getQueryParameter("wxToken");
                // These locals are final because the login callback below reads index, and index
                // defaults to 0 when the link omits it.
                final int index = (int) getLongParam(uri, "index");
                // 没有指定用户时，登录后打开自己的好友列表
                if (!StringUtils.isNotEmpty(userId) && !StringUtils.isNotEmpty(wxToken)) {
                    // When neither id nor wxToken is present, the list opens only from onLogin,
                    // after the adapter's own onLogin has run, passing true with empty id and
                    // token strings plus the parsed index. The handler returns true at once
                    // without waiting for the login result.
                    AccountHelper.requireLogin("好友列表", new AuthUserListenerAdapter() {
                        @Override
                        public void onLogin(AuthUser user) {
                            super.onLogin(user);
                            PageNavigator.openFollow(true, "", "", index);
                        }
                    });
                } else {
                    // If either id or wxToken is present, the list opens with no login step,
                    // passing false with both raw values, one of which may be null.
                    PageNavigator.openFollow(false, userId, wxToken, index);
                }
                return true;
            }
        });
        RouterFacade.register(URL_USER_STORY, new UrlRouter.UrlHandler() {
            @Override
            public boolean handle(Context context, String url) {
                PageNavigator.openStoryGenerate();
                return true;
            }
        });
        RouterFacade.register(URL_MILESTONE_RANK_LIST, new UrlRouter.UrlHandler() {
            @Override
            public boolean handle(Context context, String url) {
                Uri uri = Uri.parse(url);
                // uid is handed over as a raw string and is null when the link omits it.
                String carUid = uri.getQueryParameter("uid");
                DistanceRankFragment.start(carUid);
                return true;
            }
        });
        RouterFacade.register(URL_ROUTE_MERGE, new UrlRouter.UrlHandler() {
            @Override
            public boolean handle(Context context, String url) {
                // Opens the route merge screen with a null argument, ignoring the URL.
                PageNavigator.openRouteMerge(null);
                return true;
            }
        });
    }

    /**
     * 构造 URL
     */

    public static String buildRouteDetailUrl(long routeId) {
        // Produces the route-detail link with the id under rid, the key the route-detail handler
        // reads; routeId 42 gives query rid=42, and a negative id such as -5 is written as rid=-5
        // and parses back unchanged.
        return "https://voyager.nav.callalin.cn/routeDetail?rid=" + routeId;
    }

    public static String buildPlaceDetailUrl(long placeId) {
        // Produces the place-detail link with the id under the key id, which the place-detail
        // handler reads back through getLongParam.
        return "https://voyager.nav.callalin.cn/place/detail?id=" + placeId;
    }


    /**
     * Returns the query value as a long, or 0 in three cases: the key is absent (Long.parseLong
     * rejects null), the text is not an integer (12.5 or abc), or it overflows long. Each failure
     * is logged and swallowed so no parse error escapes to the handler, which also means callers
     * cannot tell a real 0 from a missing value.
     */
    private long getLongParam(Uri uri, String key) {
        String tmpStr = uri.getQueryParameter(key);
        long ret = 0L;
        try {
            ret = Long.parseLong(tmpStr);
        } catch (Exception e) {
            LogUtils.error("", e.getMessage());
        }
        return ret;
    }

    /**
     * Same fallback pattern for doubles: a missing key makes Double.parseDouble throw
     * NullPointerException and bad text throws NumberFormatException, and either is caught to
     * return 0.0. Text such as 1e3 parses as 1000.0, and NaN or Infinity parse instead of failing.
     */
    private double getDoubleParam(Uri uri, String key) {
        String tmpStr = uri.getQueryParameter(key);
        double ret = 0.0;
        try {
            ret = Double.parseDouble(tmpStr);
        } catch (Exception e) {
            LogUtils.error("", e.getMessage());
        }
        return ret;
    }

}
