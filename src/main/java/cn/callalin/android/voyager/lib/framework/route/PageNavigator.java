/*
 * Static entry points that open app screens. Most build a Bundle of arguments under string keys
 * and pass FragmentContainerActivity a PageParam naming the fragment class to host, a state name
 * and the extras. The for-result variants launch from a SafeFragment or Fragment with a request
 * code. Others start an activity through Navigator or an Intent, or open an address through
 * RouterFacade. openMainTab loads the home activity class by name at run time.
 */
package cn.callalin.android.voyager.lib.framework.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.route.RouterFacade;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.base.fragment.SafeFragment;
import cn.callalin.android.voyager.lib.business.article.map.ArticleMapFragment;
import cn.callalin.android.voyager.lib.business.article.model.ArticleContentRoute;
import cn.callalin.android.voyager.lib.business.map.MapFragment;
import cn.callalin.android.voyager.lib.business.offline.OfflineMapActivity;
import cn.callalin.android.voyager.lib.business.offline.list.OfflineMapListFragment;
import cn.callalin.android.voyager.lib.business.place.list.PlaceListFragment;
import cn.callalin.android.voyager.lib.business.place.list.PlaceModel;
import cn.callalin.android.voyager.lib.business.route.detail.HeaderKey;
import cn.callalin.android.voyager.lib.business.route.detail.LinkedHashMapWrapper;
import cn.callalin.android.voyager.lib.business.route.detail.clip.ClipEndpointsFragment;
import cn.callalin.android.voyager.lib.business.route.detail.clip.ClipSegmentFragment;
import cn.callalin.android.voyager.lib.business.route.detail.fragment.AutoMatchFragment;
import cn.callalin.android.voyager.lib.business.route.detail.fragment.RouteAddPointFragment;
import cn.callalin.android.voyager.lib.business.route.detail.fragment.RouteDataFragment;
import cn.callalin.android.voyager.lib.business.route.detail.merge.MergeRouteFragment;
import cn.callalin.android.voyager.lib.business.route.share.RouteShareActivity;
import cn.callalin.android.voyager.lib.business.routesearch.TraceNavigationFragment;
import cn.callalin.android.voyager.lib.business.theme.ThemeListFragment;
import cn.callalin.android.voyager.lib.business.topic.list.TopicListFragment;
import cn.callalin.android.voyager.lib.business.topic.list.item.TopicItem;
import cn.callalin.android.voyager.lib.business.ucenter.follow.FriendFragment;
import cn.callalin.android.voyager.lib.business.ucenter.follow.RecommendPageFragment;
import cn.callalin.android.voyager.lib.business.ucenter.medal.detail.MedalDetailFragment;
import cn.callalin.android.voyager.lib.business.ucenter.shareinfo.ShareInfoFragment;
import cn.callalin.android.voyager.lib.business.ucenter.story.UserStoryFragment;
import cn.callalin.android.voyager.lib.business.video.material.MaterialSelectFragment;
import cn.callalin.android.voyager.lib.business.video.template.list.TemplateData;
import cn.callalin.android.voyager.lib.business.video.template.list.TemplateListFragment;
import cn.callalin.android.voyager.lib.framework.model.VygGpsModel;
import cn.callalin.android.voyager.lib.framework.model.VygLatLng;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PageNavigator {
    /**
     * 打开路线详情-更多数据页面
     */
    public static void openRouteDetailMore(VygRoute vygRoute) {
        // Passes the route object itself, whereas the clip, adjust and share pages receive only
        // its rid and localId.
        Bundle bundle = new Bundle();
        bundle.putSerializable("key.routeDetail", vygRoute);
        FragmentContainerActivity.launch(new FragmentContainerActivity.PageParam()
                .fragmentClass(RouteDataFragment.class.getName())
                .stateName("路线详情-更多数据页")
                .extras(bundle));
    }

    /**
     * 打开我的-设置页面
     */
    public static void openSettings() {
        // Opened by address through RouterFacade rather than by class, so the screen that appears
        // depends on the handler registered for that address.
        RouterFacade.openUrl("http://vyg.nav.callalin.cn/setting");
    }

    /**
     * 打开离线地图页面（单独activity）
     */
    public static void openOfflineMapActivity() {
        // Built on the application context because no activity is passed in.
        // openOfflineMapFragment instead hosts the list in the shared container.
        Navigator.startIntent(new Intent(CallalinConfig.getContext(), OfflineMapActivity.class));
    }

    /**
     * 打开离线地图页面（fragment）
     */
    public static void openOfflineMapFragment() {
        FragmentContainerActivity.launch(new FragmentContainerActivity.PageParam()
                .fragmentClass(OfflineMapListFragment.class.getName())
                .stateName("离线地图页"));
    }

    /**
     * 打开自动匹配页面
     */
    public static void openAutoMatchPage(
            SafeFragment fragment,
            LinkedHashMap<HeaderKey, ArrayList<VygGpsModel>> map,
            int requestCode) {
        Bundle bundle = new Bundle();
        // The map goes in wrapped in LinkedHashMapWrapper under key.matchImage, not as the bare
        // map.
        bundle.putSerializable("key.matchImage", new LinkedHashMapWrapper(map));
        // launchFromFragment with requestCode, unlike the plain launch used elsewhere, lets the
        // calling fragment match the page's reply to this request.
        FragmentContainerActivity.launchFromFragment(fragment,
                new FragmentContainerActivity.PageParam()
                        .fragmentClass(AutoMatchFragment.class.getName())
                        .stateName("补充打点-自动匹配页")
                        .extras(bundle),
                requestCode);
    }

    /**
     * 打开打点页面
     */
    public static void openPointSelect(SafeFragment fragment, VygRoute vygRoute, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("key.route", vygRoute);
        FragmentContainerActivity.launchFromFragment(fragment,
                new FragmentContainerActivity.PageParam()
                        .fragmentClass(RouteAddPointFragment.class.getName())
                        .stateName("补充打点-选择点")
                        .extras(bundle),
                requestCode);
    }

    /**
     * 打开路线截取页面
     */
    public static void openRouteClip(VygRoute vygRoute) {
        Bundle bundle = new Bundle();
        // Only rid and localId are passed, not the route itself, so the page has to load the route
        // from these ids. vygRoute must be non-null because its fields are read here.
        bundle.putSerializable("key.routeID", vygRoute.rid);
        bundle.putSerializable("key.routeLocalId", vygRoute.localId);
        FragmentContainerActivity.launch(new FragmentContainerActivity.PageParam()
                .fragmentClass(ClipEndpointsFragment.class.getName())
                .stateName("路线截取")
                .extras(bundle));
    }

    /**
     * 打开路线调整页
     * {@link ClipSegmentFragment}
     */
    public static void openRouteAdjust(VygRoute vygRoute) {
        // Uses the same keys and values as openRouteClip; only the hosted fragment and the state
        // name differ.
        Bundle bundle = new Bundle();
        bundle.putSerializable("key.routeID", vygRoute.rid);
        bundle.putSerializable("key.routeLocalId", vygRoute.localId);
        FragmentContainerActivity.launch(new FragmentContainerActivity.PageParam()
                .fragmentClass(ClipSegmentFragment.class.getName())
                .stateName("路线调整")
                .extras(bundle));
    }


    /**
     * 打开tab
     *
     * @param index 将进入的界面标记
     */
    public static void openMainTab(int index) {
        // Defaults to map panning and zooming enabled.
        openMainTab(index, true);
    }

    /**
     * 打开tab，设置地图是否可以缩放、平移
     *
     * @param index                     将进入的界面标记
     * @param mapScrollAndZoomEnableAll true - 可平移
     *                                  false - 禁止平移
     */
    public static void openMainTab(int index, boolean mapScrollAndZoomEnableAll) {
        // No search point is given, so key_map_search_point is stored as null.
        openMainTab(index, mapScrollAndZoomEnableAll, null);
    }

    public static void openMainTab(int index, boolean mapScrollAndZoomEnableAll, VygLatLng mapSearchLatLng) {
        // Prefers the current activity so the home screen opens in its task. Falls back to the
        // application context when no activity is known.
        Context mainActivityContext = CallalinConfig.getCurrentActivity();
        if (mainActivityContext == null) {
            mainActivityContext = CallalinConfig.getContext();
        }
        try {
            // The home activity is found by name at run time, so this code needs no compile-time
            // reference to it. If the class is absent or the start throws, the error is only
            // logged and nothing opens.
            Class<?> mainClz = Class.forName("cn.callalin.android.voyager.home.MainActivity");
            Intent intentMainActivity = new Intent(mainActivityContext, mainClz);
            Bundle bundleMainActvity = new Bundle();
            bundleMainActvity.putInt("key_index", index);
            bundleMainActvity.putBoolean("key_main_tab_scroll_enable", mapScrollAndZoomEnableAll);
            bundleMainActvity.putSerializable("key_map_search_point", mapSearchLatLng);
            intentMainActivity.putExtras(bundleMainActvity);
            // Android refuses to start an activity from a non-Activity context unless
            // FLAG_ACTIVITY_NEW_TASK is set.
            if (!(mainActivityContext instanceof Activity)) {
                intentMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mainActivityContext.startActivity(intentMainActivity);
        } catch (Exception e) {
            LogUtils.error("MainActivity", e.getMessage());
        }
    }

    /**
     * 打开地图展示页
     *
     * @param serializablePoint 要展示的对象
     */
    public static void openMapDisplay(Serializable serializablePoint) {
        Bundle bundle = new Bundle();
        // Any Serializable may be passed, and it goes in untyped under key.object. A null value is
        // stored as null.
        bundle.putSerializable("key.object", serializablePoint);
        FragmentContainerActivity.launch(
                new FragmentContainerActivity.PageParam()
                        .fragmentClass(MapFragment.class.getName())
                        .stateName("地图展示页")
                        .extras(bundle));
    }


    /**
     * 打开全部话题
     */
    public static void openAllTopics() {
        // The topic, trace navigation and theme lists take no extras, only a fragment class and a
        // state name.
        FragmentContainerActivity.launch(new FragmentContainerActivity.PageParam()
                .fragmentClass(TopicListFragment.class.getName())
                .stateName("全部话题")
        );
    }

    /**
     * 打开已有轨迹导航页
     */
    public static void openExistingTraceNav() {
        FragmentContainerActivity.launch(new FragmentContainerActivity.PageParam()
                .fragmentClass(TraceNavigationFragment.class.getName())
                .stateName("已有轨迹导航")
        );
    }

    /**
     * 打开全部主题
     */
    public static void openAllThemes() {
        FragmentContainerActivity.launch(new FragmentContainerActivity.PageParam()
                .fragmentClass(ThemeListFragment.class.getName())
                .stateName("全部主题")
        );
    }

    /**
     * 分享页
     *
     * @param fragment    fragment
     * @param route       分享的路线
     * @param requestCode 请求码
     */
    public static void shareRouteForResult(Fragment fragment,
                                           VygRoute route,
                                           int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("key.routeID", route.rid);
        bundle.putSerializable("key.routeLocalId", route.localId);
        // The fragment must be attached, because getActivity() supplies the Intent's context.
        // Starting through the fragment delivers the result to that fragment under requestCode.
        Intent intent = new Intent(fragment.getActivity(), RouteShareActivity.class);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开分享页
     */
    public static void shareRouteOutside(VygRoute route) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("key.routeID", route.rid);
        bundle.putSerializable("key.routeLocalId", route.localId);

        // Counterpart of shareRouteForResult with the same extras, started from the application
        // context through Navigator with no request code.
        Intent mIntent = new Intent(CallalinConfig.getContext(), RouteShareActivity.class);
        mIntent.putExtras(bundle);
        Navigator.startIntent(mIntent);
    }

    /**
     * 打开场地列表页
     *
     * @param listMode 地图展示 false / 列表展示 true
     */
    public static void openPlaceList(boolean listMode) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("key.listMode", listMode);

        FragmentContainerActivity.launch(
                new FragmentContainerActivity.PageParam()
                        .fragmentClass(PlaceListFragment.class.getName())
                        .stateName("场地列表")
                        .extras(bundle)
        );
    }

    /**
     * 打开勋章详情页
     */
    public static void openMedalDetail(long medalId) {
        Bundle bundle = new Bundle();
        bundle.putLong("key.medalId", medalId);

        FragmentContainerActivity.launch(new FragmentContainerActivity.PageParam()
                .fragmentClass(MedalDetailFragment.class.getName())
                .stateName("勋章详情")
                .extras(bundle)
        );
    }

    /**
     * 打开素材选择页（发布视频）
     *
     * @param data         模板信息
     * @param topicItem    关联话题
     * @param needPublish  是否需要发布
     */
    public static void openMaterialSelect(TemplateData data, TopicItem topicItem, boolean needPublish) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("key.template", data);
        // The topic goes under KEY_TOPIC, an upper-case key unlike the dotted ones here, and
        // openTemplateList uses the same key. data and topicItem may be null, since a Bundle
        // stores null values.
        bundle.putSerializable("KEY_TOPIC", topicItem);
        bundle.putBoolean("key.needPublish", needPublish);

        FragmentContainerActivity.launch(new FragmentContainerActivity.PageParam()
                .fragmentClass(MaterialSelectFragment.class.getName())
                .stateName("素材选择页")
                .extras(bundle)
        );
    }

    /**
     * 打开模板列表页
     */
    public static void openTemplateList(TopicItem topicItem) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_TOPIC", topicItem);
        // Passes only the topic, so the template list receives no template data.
        FragmentContainerActivity.launch(new FragmentContainerActivity.PageParam()
                .fragmentClass(TemplateListFragment.class.getName())
                .stateName("模板列表页")
                .extras(bundle)
        );
    }

    /**
     * 打开发现好友页
     */
    public static void openFollowFriends() {
        // This page and openFollow are the only launches here that set showTitle(true).
        FragmentContainerActivity.launch(new FragmentContainerActivity.PageParam()
                .fragmentClass(RecommendPageFragment.class.getName())
                .stateName("发现好友").showTitle(true)
        );
    }

    public static void openFollow(Boolean isHost, String profileUserId, String profileWxToken, int openPageIndex) {
        Bundle bundle = new Bundle();
        // openPageIndex goes under key_index, the same key openMainTab uses for its tab index.
        bundle.putInt("key_index", openPageIndex);
        // isHost is a boxed Boolean and putBoolean unboxes it, so a null isHost throws
        // NullPointerException.
        bundle.putBoolean("key.isHost", isHost);
        bundle.putString("key.profileUserId", profileUserId);
        bundle.putString("key.profileWxToken", profileWxToken);

        FragmentContainerActivity.launch(new FragmentContainerActivity.PageParam()
                .fragmentClass(FriendFragment.class.getName())
                .stateName("关注").showTitle(true)
                .extras(bundle)
        );
    }

    /**
     * 打开文章地图页
     * @param articlePlaceList 文章地图页中的打点
     * @param articleRouteList 文章地图页中路线
     */
    public static void openArticleMap(ArrayList<PlaceModel> articlePlaceList, ArrayList<ArticleContentRoute> articleRouteList){
        Bundle bundle = new Bundle();
        // Both lists are ArrayLists, as the parameters require, which lets them go in as
        // Serializable extras.
        bundle.putSerializable("key.articlePlace", articlePlaceList);
        bundle.putSerializable("key.articleRoute", articleRouteList);

        // The article map, footprints and story pages are the only launches here that set
        // isFitsSystemWindow(true).
        FragmentContainerActivity.launch(new FragmentContainerActivity.PageParam()
                .fragmentClass(ArticleMapFragment.class.getName())
                .stateName("文章地图")
                .isFitsSystemWindow(true)
                .extras(bundle)
        );
    }

    /**
     * 查看足迹
     */
    public static void openFootprints(String profileUserId){
        Bundle bundle = new Bundle();
        // profileUserId may be null, and putString stores it without error.
        bundle.putString("key.profileUserId", profileUserId);

        FragmentContainerActivity.launch(new FragmentContainerActivity.PageParam()
                .fragmentClass(ShareInfoFragment.class.getName())
                .stateName("我的足迹")
                .isFitsSystemWindow(true)
                .extras(bundle)
        );
    }

    /**
     * 打开生成故事页
     */
    public static void openStoryGenerate(){
        FragmentContainerActivity.launch(new FragmentContainerActivity.PageParam()
                .fragmentClass(UserStoryFragment.class.getName())
                .stateName("生成故事")
                .isFitsSystemWindow(true)
        );
    }

    /**
     * 打开路线合并
     */
    public static void openRouteMerge(VygRoute vygRoute){
        Bundle bundle = new Bundle();
        // Passes the whole route under key.route, the same key openPointSelect uses.
        bundle.putSerializable("key.route", vygRoute);
        FragmentContainerActivity.launch(
                new FragmentContainerActivity.PageParam()
                        .fragmentClass(MergeRouteFragment.class.getName())
                        .extras(bundle)
        );
    }

}
