package cn.callalin.android.voyager.lib.business.ucenter.collection;

import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.text;

import android.support.v4.view.ViewPager;

import cn.callalin.android.account.AccountTestSupport;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.comment.like.LikeApi;
import cn.callalin.android.voyager.lib.business.moment.api.MomentApi;
import cn.callalin.android.voyager.lib.business.moment.model.Moment;
import cn.callalin.android.voyager.lib.business.point.api.PointApi;
import cn.callalin.android.voyager.lib.business.route.detail.api.RouteSaveApi;
import cn.callalin.android.voyager.lib.business.ucenter.UcenterTestSupport;
import cn.callalin.android.voyager.lib.business.ucenter.UserCenterFragment;
import cn.callalin.android.voyager.lib.framework.model.VygPoint;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What I liked is in my collections, opened from the Me tab: a moment (also after I signed in
 * again) in the moments page, a route in the routes page, a point in the places page's points.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

    private static FragmentContainerActivity openCollections() throws Exception {
        FragmentContainerActivity me = UcenterTestSupport.open(UserCenterFragment.class);
        me.findViewById(R.id.layout_collect).performClick();
        return UcenterTestSupport.next();
    }

    @Test
    public void aLikedMomentIsInMyCollections() throws Exception {
        Server server = AccountTestSupport.server();
        String bob = AccountTestSupport.login(server, "13900001251").getCallalinId();
        Moment moment = new MomentApi().createMoment(JSON.parseObject("{\"author\":{\"uid\":\"" + bob
                + "\"},\"images\":[{\"url\":\"http://img/1.jpg\"}],\"description\":\"湖边露营\"}", Moment.class));
        AccountTestSupport.login(server, "13900001252");
        new LikeApi().addLike(3, moment.momentId);
        AccountTestSupport.login(server, "13900001252");

        FragmentContainerActivity collections = openCollections();
        ((ViewPager) collections.findViewById(R.id.collectionVp)).setCurrentItem(2);
        text(collections, "湖边露营");
    }

    @Test
    public void likedRoutesAndPointsAreInMyCollections() throws Exception {
        Server server = AccountTestSupport.server();
        AccountTestSupport.login(server, "13900001253");
        VygRoute route = new RouteSaveApi().createRoute(JSON.parseObject(
                "{\"title\":\"香山环线\",\"routeTrace\":\"http://files/1.trace\",\"open\":true}", VygRoute.class));
        long pointId = new PointApi().createPoint(JSON.parseObject("{\"description\":\"山顶垭口\",\"style\":0}", VygPoint.class));
        AccountTestSupport.login(server, "13900001254");
        new LikeApi().likeRoute(route.rid);
        new LikeApi().likePoint(pointId);

        FragmentContainerActivity collections = openCollections();
        ViewPager pages = collections.findViewById(R.id.collectionVp);
        pages.setCurrentItem(1);
        text(collections, "香山环线");
        pages.setCurrentItem(0);
        collections.findViewById(R.id.pointTabTv).performClick();
        text(collections, "山顶垭口");
    }
}
