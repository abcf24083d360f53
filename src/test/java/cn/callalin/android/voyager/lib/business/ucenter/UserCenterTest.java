package cn.callalin.android.voyager.lib.business.ucenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cn.callalin.android.account.AccountTestSupport;
import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.moment.api.MomentApi;
import cn.callalin.android.voyager.lib.business.moment.model.Moment;
import cn.callalin.android.voyager.lib.business.msg.MessageRepository;
import cn.callalin.android.voyager.lib.business.place.PlaceTestSupport;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The "Me" tab: a signed-in user sees the name and the unread-message badge; the message button
 * opens "my messages", which lists what others sent and clears the unread counts; the moments tab
 * lists my moments.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    private Server server;
    private String token;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
        TestSupport.useThisTestsApplication();
        token = AccountTestSupport.login(server, "13900001261").getAuthToken();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static FragmentContainerActivity open(Class<?> fragment) {
        Intent intent = FragmentContainerActivity.createIntent(RuntimeEnvironment.getApplication(),
                new FragmentContainerActivity.PageParam().fragmentClass(fragment.getName()));
        return Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
    }

    @Test
    public void meTabShowsUserAndOpensMessages() throws Exception {
        TestSupport.post(server, "/api/open/dev/message-put.htm", "to=" + token + "&kind=1&content=好路线&remind=评论了你");
        FragmentContainerActivity page = open(UserCenterFragment.class);
        TextView name = page.findViewById(R.id.tv_2_login_user_name);
        TextView badge = page.findViewById(R.id.iv_tab_dot);
        TestSupport.await(() -> "用户1261".contentEquals(name.getText()) && "1".contentEquals(badge.getText()));

        page.findViewById(R.id.img_msg).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentContainerActivity messages = Robolectric.buildActivity(FragmentContainerActivity.class, next).setup().get();
        TestSupport.await(() -> messages.findViewById(R.id.tvMsgBody) != null);
        assertEquals("好路线", ((TextView) messages.findViewById(R.id.tvMsgBody)).getText().toString());
        TestSupport.await(() -> new MessageRepository().getMessageCount().getCommentMsgCnt() == 0);
    }

    @Test
    public void momentsTabListsMyMoments() throws Exception {
        new MomentApi().createMoment(JSON.parseObject("{\"images\":[{\"url\":\"http://img/1.jpg\"}],\"description\":\"湖边露营\"}", Moment.class));
        FragmentContainerActivity page = open(UserCenterFragment.class);
        page.findViewById(R.id.tv_tab_moment).performClick();
        PlaceTestSupport.text(page, "湖边露营");
    }
}
