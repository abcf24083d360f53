package cn.callalin.android.voyager.lib.business.ucenter.medal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callalin.android.account.AccountTestSupport;
import cn.callalin.android.account.api.data.UserInfoResponse;
import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.server.Server;
import cn.callalin.android.server.UcenterEndpoints;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.msg.MessageContainerFragment;
import cn.callalin.android.voyager.lib.business.ucenter.UcenterTestSupport;
import cn.callalin.android.voyager.lib.util.PrefsUtils;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A medal the user earned: the popup shows it once, and its message opens the medal's page with
 * the share action, whose picture is made.
 */
@RunWith(RobolectricTestRunner.class)
public class MedalTest {

    private Server server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void earnedMedalPopsUpAndOpensFromItsMessage() throws Exception {
        server = TestSupport.startServer();
        TestSupport.useThisTestsApplication();
        UserInfoResponse user = AccountTestSupport.login(server, "13900001263");
        String token = user.getAuthToken();
        // Its icon: an image that the server serves.
        UcenterEndpoints.of(server).put("medal", JSON.parseObject("{\"medalId\":5,\"name\":\"山野行者\",\"icon\":\"" + user.getAvatar() + "\"}"));
        UcenterEndpoints.of(server).award(token, 5, "完成百公里挑战");
        TestSupport.post(server, "/api/open/dev/message-put.htm",
                "to=" + token + "&kind=1&content=恭喜获得勋章&navProtocol=https://voyager.nav.callalin.cn/medal/detail?id=5");

        Intent intent = FragmentContainerActivity.createIntent(RuntimeEnvironment.getApplication(),
                new FragmentContainerActivity.PageParam().fragmentClass(MessageContainerFragment.class.getName()));
        FragmentContainerActivity messages = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        MedalGuideManager.fetchMedal();
        TestSupport.await(() -> !PrefsUtils.getString("key_medal_guide", "").isEmpty());
        MedalGuideManager.loadCachedMedal();
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && messages.findViewById(R.id.tvMsgBody) != null);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("山野行者", ((TextView) popup.findViewById(R.id.nameTv)).getText().toString());
        popup.findViewById(R.id.confirmTv).performClick();

        ((View) messages.findViewById(R.id.tvMsgBody).getParent()).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentContainerActivity medal = Robolectric.buildActivity(FragmentContainerActivity.class, next).setup().get();
        TestSupport.await(() -> "山野行者".contentEquals(((TextView) medal.findViewById(R.id.nameTv)).getText()));
        assertEquals("去分享", ((TextView) medal.findViewById(R.id.funcTv)).getText().toString());
        // The share picture draws the user, who has uploaded no avatar.
        medal.findViewById(R.id.funcTv).performClick();
        FragmentContainerActivity share = UcenterTestSupport.next();
        TestSupport.await(() -> ((ImageView) share.findViewById(R.id.imgShare)).getDrawable() != null);
    }
}
