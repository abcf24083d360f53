package cn.callalin.android.voyager.lib.business.moment.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.http.ResourceLoader;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.business.comment.base.Comment;
import cn.callalin.android.voyager.lib.business.comment.base.api.CommentAddApi;
import cn.callalin.android.voyager.lib.business.feedlist.FeedType;
import cn.callalin.android.voyager.lib.business.moment.api.MomentApi;
import cn.callalin.android.voyager.lib.business.moment.model.Moment;
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Moment detail as MomentDetailActivity.start opens it: the header shows the moment and its
 * comment count, and the comment list follows it.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentDetailTest {

    private Server server;

    @Before
    public void startServer() throws Exception {
        server = Server.start(0);
        System.setProperty(ResourceLoader.API_BASE_PROPERTY, server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    @Test
    public void detailShowsTheMomentAndItsComments() throws Exception {
        AuthUser user = new AuthUser();
        user.setCallalinId("alice");
        user.setAuthToken("token-of-alice");
        AccountManager.getInstance().login(user);
        Moment moment = new Moment();
        moment.author = new VygUserInfo();
        moment.author.uid = "alice";
        moment.author.nickName = "Alice";
        moment.description = "雪山脚下";
        long momentId = new MomentApi().createMoment(moment).momentId;
        Comment comment = new Comment();
        comment.setObjectType(FeedType.Content.MOMENT.getType());
        comment.setContent("好风景");
        new CommentAddApi().addComment(comment, momentId);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MomentDetailActivity.class)
                .putExtra("key.moment.id", momentId);
        MomentDetailActivity activity = Robolectric.buildActivity(MomentDetailActivity.class, intent).setup().get();

        await(() -> activity.findViewById(R.id.commentCountTv) != null
                && ((TextView) activity.findViewById(R.id.commentCountTv)).getText().length() > 0);
        assertEquals("Alice", ((TextView) activity.findViewById(R.id.nameTv)).getText().toString());
        assertEquals("全部回复(1)", ((TextView) activity.findViewById(R.id.commentCountTv)).getText().toString());
        await(() -> activity.findViewById(R.id.contentTv) != null);
        assertEquals("好风景", ((TextView) activity.findViewById(R.id.contentTv)).getText().toString());
    }
}
