package cn.callalin.android.voyager.lib.business.topic;

import static org.junit.Assert.assertEquals;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.http.ResourceLoader;
import cn.callalin.android.server.FeedEndpoints;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel;
import cn.callalin.android.voyager.lib.business.moment.api.MomentApi;
import cn.callalin.android.voyager.lib.business.moment.model.Moment;
import cn.callalin.android.voyager.lib.business.topic.detail.TopicApi;
import cn.callalin.android.voyager.lib.business.topic.list.TopicListFetcher;
import cn.callalin.android.voyager.lib.business.topic.list.item.TopicItemViewModel;
import cn.callalin.android.voyager.lib.framework.model.VygUserInfo;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The topic picker and topic detail: the list offers the topics, and a topic's page holds the
 * moments published on it with their count.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {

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

    @Test
    public void topicListsItsMoments() throws Exception {
        JSONObject topic = new JSONObject();
        topic.put("title", "徒步");
        long topicId = FeedEndpoints.of(server).put("topic", topic).getLongValue("topicId");

        AuthUser user = new AuthUser();
        user.setCallalinId("alice");
        user.setAuthToken("token-of-alice");
        AccountManager.getInstance().login(user);
        Moment moment = new Moment();
        moment.author = new VygUserInfo();
        moment.author.uid = "alice";
        moment.description = "#徒步# 穿越";
        moment.topicId = topicId;
        new MomentApi().createMoment(moment);
        new MomentApi().createMoment(new Moment());

        List<TopicItemViewModel> topics = new TopicListFetcher().fetchTopics(new PageModel());
        assertEquals(1, topics.size());
        assertEquals("徒步", topics.get(0).getTopic().getTitle());
        assertEquals(1, new TopicApi().getTopic(topicId).getMCnt());
        assertEquals(1, new TopicApi().getTopicMoments(new PageModel(), topicId).size());
    }
}
