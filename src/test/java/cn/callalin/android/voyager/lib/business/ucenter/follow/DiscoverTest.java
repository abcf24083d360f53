package cn.callalin.android.voyager.lib.business.ucenter.follow;

import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.started;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.text;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import cn.callalin.android.account.AccountTestSupport;
import cn.callalin.android.account.api.data.UserInfoResponse;
import cn.callalin.android.core.route.RouterFacade;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.moment.api.MomentApi;
import cn.callalin.android.voyager.lib.business.moment.model.Moment;
import cn.callalin.android.voyager.lib.business.ucenter.UcenterTestSupport;
import cn.callalin.android.voyager.lib.business.ucenter.UserCenterFragment;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The discover-people link shows the moments of users I don't follow yet, with their time, not my own. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    @Test
    public void discoveryShowsOtherUsersMoments() throws Exception {
        Server server = AccountTestSupport.server();
        publish(AccountTestSupport.login(server, "13900001221"), "雪山脚下");
        publish(AccountTestSupport.login(server, "13900001222"), "我的早餐");

        UcenterTestSupport.open(UserCenterFragment.class);
        RouterFacade.openUrl("https://voyager.nav.callalin.cn/user/discovery");
        Activity page = started(FragmentContainerActivity.class);
        int description = text(page, "雪山脚下").getId();
        text(page, "刚刚");
        assertNull(UcenterTestSupport.row(page.getWindow().getDecorView(), description, "我的早餐"));
    }

    private static void publish(UserInfoResponse user, String description) throws Exception {
        new MomentApi().createMoment(JSON.parseObject("{\"author\":{\"uid\":\"" + user.getCallalinId() + "\",\"nickName\":\""
                + user.getNickname() + "\"},\"images\":[{\"url\":\"http://img/1.jpg\"}],\"description\":\"" + description + "\"}", Moment.class));
    }
}
