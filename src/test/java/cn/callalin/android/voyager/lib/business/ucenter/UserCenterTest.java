package cn.callalin.android.voyager.lib.business.ucenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.AccountTestSupport;
import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.moment.api.MomentApi;
import cn.callalin.android.voyager.lib.business.moment.model.Moment;
import cn.callalin.android.voyager.lib.business.msg.MessageRepository;
import cn.callalin.android.voyager.lib.business.route.RouteTestSupport;
import cn.callalin.android.voyager.lib.business.route.detail.RouteDetailActivity;
import cn.callalin.android.voyager.lib.business.route.detail.api.RouteApi;
import cn.callalin.android.voyager.lib.business.route.share.RouteShareActivity;
import cn.callalin.android.voyager.lib.business.sync.route.RouteSyncRequest;
import cn.callalin.android.voyager.lib.framework.db.dao.RouteDao;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar;
import cn.callalin.android.voyager.lib.util.PrefsUtils;
import cn.callalin.android.voyager.lib.business.place.PlaceTestSupport;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The "Me" tab: a signed-in user sees the name and the unread-message badge; the message button
 * opens "my messages", which lists the comments and likes others sent and clears the unread counts (each time it
 * is opened); the moments tab lists my moments. A route of the "my routes" tab is uploaded by tapping its 上传 label, which then offers 分享: a private route is made public for it; its detail deletes it from the server.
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
        TestSupport.post(server, "/api/open/dev/message-put.htm", "to=" + token + "&kind=2&remind=赞了你的动态");
        FragmentContainerActivity page = open(UserCenterFragment.class);
        TextView name = page.findViewById(R.id.tv_2_login_user_name);
        TextView badge = page.findViewById(R.id.iv_tab_dot);
        TestSupport.await(() -> "用户1261".contentEquals(name.getText()) && "2".contentEquals(badge.getText()));

        page.findViewById(R.id.img_msg).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentContainerActivity messages = Robolectric.buildActivity(FragmentContainerActivity.class, next).setup().get();
        TestSupport.await(() -> messages.findViewById(R.id.tvMsgBody) != null);
        ViewGroup list = (ViewGroup) messages.findViewById(R.id.tvMsgBody).getParent().getParent();
        View comment = RouteTestSupport.row(list, R.id.tvAction, "评论了你");
        assertEquals("好路线", ((TextView) comment.findViewById(R.id.tvMsgBody)).getText().toString());
        assertNotNull(RouteTestSupport.row(list, R.id.tvAction, "赞了你的动态"));
        TestSupport.await(() -> new MessageRepository().getMessageCount().getTotal() == 0);

        // A later like: the Me tab opened again shows it, and opening my messages again clears it too.
        TestSupport.post(server, "/api/open/dev/message-put.htm", "to=" + token + "&kind=2&remind=赞了你的路线");
        FragmentContainerActivity again = open(UserCenterFragment.class);
        TestSupport.await(() -> "1".contentEquals(((TextView) again.findViewById(R.id.iv_tab_dot)).getText()));
        again.findViewById(R.id.img_msg).performClick();
        Robolectric.buildActivity(FragmentContainerActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        TestSupport.await(() -> new MessageRepository().getMessageCount().getTotal() == 0);
    }

    @Test
    public void aRouteIsUploadedFromMyRoutes() throws Exception {
        // Auto backup switched off in the backup settings: a route goes up only when the user asks.
        PrefsUtils.putBoolean("key_auto_backup", false);
        // Recorded signed out: the route is the account's once its upload is answered.
        AccountManager.getInstance().logout();
        VygRoute route = RouteTestSupport.storeLocalRoute("河谷徒步");
        AccountTestSupport.login(server, "13900001261");
        TestSupport.await(AccountManager.getInstance()::isLoggedIn);
        FragmentContainerActivity page = open(UserCenterFragment.class);
        page.findViewById(R.id.tv_tab_route).performClick();
        View[] row = new View[1];
        TestSupport.await(() -> (row[0] = UcenterTestSupport.row(page.getWindow().getDecorView(), R.id.tv_rout_name, "河谷徒步")) != null);
        TextView label = row[0].findViewById(R.id.tvRightMenu);
        assertEquals("上传", label.getText().toString());

        touch(row[0], label);
        TestSupport.await(() -> (row[0] = UcenterTestSupport.row(page.getWindow().getDecorView(), R.id.tvRightMenu, "分享")) != null);
        long rid = RouteDao.getInstance().getRouteByLocalId(route.localId).rid;
        assertTrue(rid > 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // 分享 on the private route: the user lets it be public, the server makes it so, and the share page opens.
        touch(row[0], row[0].findViewById(R.id.tvRightMenu));
        TestSupport.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.confirmTv).performClick();
        TestSupport.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(RouteShareActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new RouteApi().getRoute(rid).open);

        // The row opens the route's detail, whose 删除 removes it from the server: the next sync doesn't bring it back.
        row[0].performClick();
        RouteDetailActivity detail = UcenterTestSupport.next();
        TestSupport.await(() -> detail.findViewById(R.id.routeTitleTv) != null);
        ((CommonToolBar) detail.findViewById(R.id.common_toolbar)).getRightTextView().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmTv).performClick();
        TestSupport.await(detail::isFinishing);
        assertNull(RouteDao.getInstance().getRouteByRid(rid));
        assertTrue(new RouteSyncRequest().createRequest("").isEmpty());
    }

    /** A finger on the label: the row hands the touch to the view under it. */
    private static void touch(View row, View label) {
        Rect at = new Rect();
        label.getDrawingRect(at);
        ((ViewGroup) row).offsetDescendantRectToMyCoords(label, at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            row.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.centerX(), at.centerY(), 0));
        }
    }

    @Test
    public void momentsTabListsMyMoments() throws Exception {
        new MomentApi().createMoment(JSON.parseObject("{\"images\":[{\"url\":\"http://img/1.jpg\"}],\"description\":\"湖边露营\"}", Moment.class));
        FragmentContainerActivity page = open(UserCenterFragment.class);
        page.findViewById(R.id.tv_tab_moment).performClick();
        PlaceTestSupport.text(page, "湖边露营");
    }
}
