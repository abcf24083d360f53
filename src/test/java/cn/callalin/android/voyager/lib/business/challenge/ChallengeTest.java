package cn.callalin.android.voyager.lib.business.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.http.ResourceLoader;
import cn.callalin.android.server.PlaceEndpoints;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.base.fetch.page.PageModel;
import cn.callalin.android.voyager.lib.business.challenge.detail.model.UserRank;
import cn.callalin.android.voyager.lib.business.challenge.list.item.ChallengeItemViewModel;
import cn.callalin.android.voyager.lib.business.challenge.rank.item.RankListFetcher;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The challenge list tab, joining a challenge and its ranking, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {

    private Server server;
    private long missionId;

    @Before
    public void startServer() throws Exception {
        server = Server.start(0);
        System.setProperty(ResourceLoader.API_BASE_PROPERTY, server.baseUrl());
        JSONObject mission = new JSONObject();
        mission.put("title", "百公里徒步");
        mission.put("status", ChallengeModel.ChallengeStatusDoing);
        missionId = PlaceEndpoints.of(server).put("mission", mission).getLongValue("missionId");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void login(String id) {
        AuthUser user = new AuthUser();
        user.setCallalinId(id);
        user.setAuthToken("token-of-" + id);
        AccountManager.getInstance().login(user);
    }

    private static ChallengeModel listed() throws Exception {
        List<ChallengeItemViewModel> items = new ChallengeApi().fetchChallengeList(new PageModel());
        assertEquals(1, items.size());
        return items.get(0).getChallengeModel();
    }

    @Test
    public void joiningShowsInTheListAndTheRanking() throws Exception {
        login("alice");
        assertEquals(0, listed().getMemberStatus());

        UserRank rank = new ChallengeApi().joinChallenge(missionId);
        assertEquals("1", rank.rank);
        login("bob");
        assertEquals("2", new ChallengeApi().joinChallenge(missionId).rank);

        ChallengeModel seenByBob = listed();
        assertEquals(1, seenByBob.getMemberStatus());
        assertEquals(2, seenByBob.getChallengerCount());
        assertEquals(2, new RankListFetcher().fetchRankList(new PageModel(), missionId).size());
    }

    @Test
    public void joiningAnUnknownChallengeFails() throws Exception {
        login("alice");
        try {
            new ChallengeApi().joinChallenge(missionId + 1);
            fail();
        } catch (ApiException expected) {
            assertEquals(0, listed().getChallengerCount());
        }
    }
}
