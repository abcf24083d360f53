package cn.callalin.android.voyager.lib.business.ucenter.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import cn.callalin.android.account.AccountTestSupport;
import cn.callalin.android.account.api.data.UserInfoResponse;
import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.server.FeedEndpoints;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.ucenter.UcenterTestSupport;
import cn.callalin.android.voyager.lib.business.ucenter.UserCenterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Me tab's follow count opens my follows and fans: whom I follow on one page, who follows me on the other;
 * following a fan back shows them in my follows, and followed among my fans, when I open the page again.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {

    @Test
    public void theMeTabOpensMyFollowsAndFans() throws Exception {
        Server server = AccountTestSupport.server();
        UserInfoResponse bob = AccountTestSupport.login(server, "13900001201");
        UserInfoResponse carol = AccountTestSupport.login(server, "13900001203");
        UserInfoResponse alice = AccountTestSupport.login(server, "13900001202");
        UcenterTestSupport.follow(server, alice.getAuthToken(), bob.getCallalinId());
        UcenterTestSupport.follow(server, carol.getAuthToken(), alice.getCallalinId());

        FragmentContainerActivity me = UcenterTestSupport.open(UserCenterFragment.class);
        TestSupport.await(() -> "1关注   ".contentEquals(((TextView) me.findViewById(R.id.tv_follow_count)).getText()));
        me.findViewById(R.id.tv_follow_count).performClick();
        FragmentContainerActivity friends = UcenterTestSupport.next();
        ViewPager pages = friends.findViewById(R.id.friendVp);
        Fragment follows = (Fragment) pages.getAdapter().instantiateItem(pages, 0);
        Fragment fans = (Fragment) pages.getAdapter().instantiateItem(pages, 1);
        TestSupport.await(() -> UcenterTestSupport.row(follows.getView(), R.id.nameTv, "用户1201") != null
                && UcenterTestSupport.row(fans.getView(), R.id.nameTv, "用户1203") != null);
        assertNull(UcenterTestSupport.row(follows.getView(), R.id.nameTv, "用户1203"));
        assertNull(UcenterTestSupport.row(fans.getView(), R.id.nameTv, "用户1201"));

        ((TextView) UcenterTestSupport.row(fans.getView(), R.id.nameTv, "用户1203").findViewById(R.id.followTv)).performClick();
        TestSupport.await(() -> FeedEndpoints.of(server).follows().contains(alice.getCallalinId() + ":" + carol.getCallalinId()));
        me.findViewById(R.id.tv_follow_count).performClick();
        ViewPager again = UcenterTestSupport.next().findViewById(R.id.friendVp);
        Fragment follows2 = (Fragment) again.getAdapter().instantiateItem(again, 0);
        Fragment fans2 = (Fragment) again.getAdapter().instantiateItem(again, 1);
        TestSupport.await(() -> UcenterTestSupport.row(follows2.getView(), R.id.nameTv, "用户1203") != null
                && UcenterTestSupport.row(fans2.getView(), R.id.nameTv, "用户1203") != null);
        assertEquals("已关注", ((TextView) UcenterTestSupport.row(fans2.getView(), R.id.nameTv, "用户1203").findViewById(R.id.followTv)).getText().toString());
    }
}
