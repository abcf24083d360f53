package cn.callalin.android.voyager.lib.business.topic;

import static cn.callalin.android.voyager.lib.business.circle.CommunityFeedTest.publish;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.page;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.startServer;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.text;
import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import cn.callalin.android.server.FeedEndpoints;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;
import cn.callalin.android.voyager.lib.business.feedlist.item.viewmodel.FeedBaseViewModel;
import cn.callalin.android.voyager.lib.business.moment.itemtype.MomentListAdapter;
import cn.callalin.android.voyager.lib.business.topic.detail.TopicDetailFragment;
import cn.callalin.android.voyager.lib.business.topic.list.TopicListFragment;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The topic pages: the list offers the topics the server holds, and a topic's page shows the
 * moments published on it.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {

    private Server server;
    private long topicId;

    @Before
    public void start() throws Exception {
        server = startServer();
        topicId = FeedEndpoints.of(server).put("topic", JSON.parseObject("{\"title\":\"徒步\"}")).getLongValue("topicId");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void topicListShowsTopics() throws Exception {
        text(page(TopicListFragment.class, null), "徒步");
    }

    @Test
    public void topicDetailShowsItsMoments() throws Exception {
        publish("alice", "\"description\":\"#徒步# 穿越\",\"topicId\":" + topicId);
        Bundle extras = new Bundle();
        extras.putLong("key_entity_id", topicId);
        Activity detail = page(TopicDetailFragment.class, extras);
        text(detail, "#徒步# 穿越");
    }

    @Test
    public void aLoadedPageOfMomentsIsAnnouncedWhole() {
        // The topic's moment list appends a further page, its positions shifted past the refresh
        // header and the header view.
        MomentListAdapter adapter = new MomentListAdapter(true);
        int[] inserted = new int[2];
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = positionStart;
                inserted[1] = itemCount;
            }
        });
        VygBaseItemViewModel.Type type = VygBaseItemViewModel.Type.NONE;
        adapter.appendItemsAt(Arrays.asList(new FeedBaseViewModel(type), new FeedBaseViewModel(type),
                new FeedBaseViewModel(type)), 2);
        assertArrayEquals(new int[] {2, 3}, inserted);
    }
}
