package cn.callalin.android.voyager.lib.business.ucenter.guest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import cn.callalin.android.account.AccountTestSupport;
import cn.callalin.android.account.api.data.UserInfoResponse;
import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.server.FeedEndpoints;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.place.PlaceTestSupport;
import cn.callalin.android.voyager.lib.business.ucenter.UcenterTestSupport;
import cn.callalin.android.voyager.lib.business.ucenter.UserCenterFragment;
import cn.callalin.android.voyager.lib.framework.route.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A row of my follows (from the Me tab) opens that user's profile with their open routes; its follow
 * button unfollows the user, which the profile and its fans list show when opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void aFollowedUsersRowOpensTheirProfileWhichUnfollows() throws Exception {
        Server server = AccountTestSupport.server();
        UserInfoResponse bob = AccountTestSupport.login(server, "13900001211");
        UcenterTestSupport.follow(server, AccountTestSupport.login(server, "13900001213").getAuthToken(), bob.getCallalinId());
        UserInfoResponse alice = AccountTestSupport.login(server, "13900001212");
        UcenterTestSupport.follow(server, alice.getAuthToken(), bob.getCallalinId());
        UcenterTestSupport.upload(server, bob.getAuthToken(), "{\"title\":\"香山环线\",\"open\":true}");

        UcenterTestSupport.open(UserCenterFragment.class).findViewById(R.id.tv_follow_count).performClick();
        FragmentContainerActivity follows = UcenterTestSupport.next();
        TestSupport.await(() -> UcenterTestSupport.row(follows.getWindow().getDecorView(), R.id.nameTv, "用户1211") != null);
        UcenterTestSupport.row(follows.getWindow().getDecorView(), R.id.nameTv, "用户1211").performClick();
        GuestProfileActivity profile = UcenterTestSupport.next();
        TextView follow = profile.findViewById(R.id.followTv);
        TestSupport.await(() -> "用户1211".contentEquals(((TextView) profile.findViewById(R.id.userNameTv)).getText()));
        assertEquals("已关注", follow.getText().toString());
        assertEquals("|   2粉丝", ((TextView) profile.findViewById(R.id.fansCountTv)).getText().toString());
        profile.findViewById(R.id.tv_tab_route).performClick();
        PlaceTestSupport.text(profile, "香山环线");
        profile.findViewById(R.id.fansCountTv).performClick();
        FragmentContainerActivity fans = UcenterTestSupport.next();
        TestSupport.await(() -> UcenterTestSupport.row(fans.getWindow().getDecorView(), R.id.nameTv, "用户1212") != null);

        follow.performClick();
        TestSupport.await(() -> "关注".contentEquals(follow.getText()));
        assertEquals("|   1粉丝", ((TextView) profile.findViewById(R.id.fansCountTv)).getText().toString());
        assertFalse(FeedEndpoints.of(server).follows().contains(alice.getCallalinId() + ":" + bob.getCallalinId()));
        GuestProfileActivity again = Robolectric.buildActivity(GuestProfileActivity.class, profile.getIntent()).setup().get();
        TestSupport.await(() -> "用户1211".contentEquals(((TextView) again.findViewById(R.id.userNameTv)).getText()));
        assertEquals("关注", ((TextView) again.findViewById(R.id.followTv)).getText().toString());
        again.findViewById(R.id.fansCountTv).performClick();
        FragmentContainerActivity fansAgain = UcenterTestSupport.next();
        TestSupport.await(() -> UcenterTestSupport.row(fansAgain.getWindow().getDecorView(), R.id.nameTv, "用户1213") != null);
        assertNull(UcenterTestSupport.row(fansAgain.getWindow().getDecorView(), R.id.nameTv, "用户1212"));
    }

    /** My own profile, as my name on a feed row opens it, shows a route I uploaded since I last opened it. */
    @Test
    public void myProfileOpenedAgainShowsMyNewRoute() throws Exception {
        Server server = AccountTestSupport.server();
        UserInfoResponse alice = AccountTestSupport.login(server, "13900001214");
        for (String title : new String[]{"香山环线", "河谷徒步"}) {
            UcenterTestSupport.upload(server, alice.getAuthToken(), "{\"title\":\"" + title + "\",\"open\":true}");
            Navigator.openGuestProfile(alice.getCallalinId(), null);
            GuestProfileActivity profile = UcenterTestSupport.next();
            profile.findViewById(R.id.tv_tab_route).performClick();
            PlaceTestSupport.text(profile, title);
        }
    }
}
