package cn.callalin.android.voyager.lib.business.moment.video;

import static cn.callalin.android.voyager.lib.business.circle.CommunityFeedTest.publish;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.page;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.startServer;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.started;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.text;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.until;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.business.circle.fragment.CircleHomeFragment;
import cn.callalin.android.voyager.lib.business.circle.fragment.CircleVideoFragment;
import cn.callalin.android.voyager.lib.business.comment.base.Comment;
import cn.callalin.android.voyager.lib.business.comment.base.api.CommentAddApi;
import cn.callalin.android.voyager.lib.business.feedlist.FeedType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The vertical video feed as the community's video tab opens it: a tapped video plays with its
 * description, and its comments open in the comment dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentVideoTest {

    private Server server;

    @Before
    public void start() throws Exception {
        server = startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void videoTabOpensTheVideoWithItsComments() throws Exception {
        long momentId = publish("alice", "\"description\":\"溪流\",\"video\":{\"url\":\"http://v/1.mp4\",\"duration\":9}").momentId;
        Comment comment = new Comment();
        comment.setObjectType(FeedType.Content.MOMENT.getType());
        comment.setContent("好清澈");
        new CommentAddApi().addComment(comment, momentId);

        FragmentActivity home = (FragmentActivity) page(CircleHomeFragment.class, null);
        ((ViewPager) home.findViewById(R.id.circleVp)).setCurrentItem(2);
        ArrayList<View> found = new ArrayList<>();
        until(() -> {
            for (Fragment tab : home.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
                if (tab instanceof CircleVideoFragment) {
                    tab.getView().findViewsWithText(found, "溪流", View.FIND_VIEWS_WITH_TEXT);
                }
            }
            return !found.isEmpty();
        });
        View card = found.get(0);
        while (!(card.getParent() instanceof RecyclerView)) {
            card = (View) card.getParent();
        }
        card.performClick();
        Activity video = started(MomentVideoActivity.class);
        text(video, "溪流");
        video.findViewById(R.id.commentLayout).performClick();
        ArrayList<View> comments = new ArrayList<>();
        until(() -> {
            Fragment dialog = ((FragmentActivity) video).getSupportFragmentManager().findFragmentByTag("comment_list");
            if (dialog != null && dialog.getView() != null) {
                dialog.getView().findViewsWithText(comments, "好清澈", View.FIND_VIEWS_WITH_TEXT);
            }
            return !comments.isEmpty();
        });
        assertFalse(comments.isEmpty());
    }
}
