package cn.callalin.android.voyager.lib.business.challenge;

import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.click;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.started;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.text;
import static cn.callalin.android.voyager.lib.business.place.PlaceTestSupport.until;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.callalin.android.account.AccountTestSupport;
import cn.callalin.android.server.PlaceEndpoints;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.challenge.detail.ChallengeDetailActivity;
import cn.callalin.android.voyager.lib.business.challenge.detail.dialog.ChallengeSuccessDialog;
import cn.callalin.android.voyager.lib.business.challenge.detail.dialog.JoinChallengeDialog;
import cn.callalin.android.voyager.lib.business.challenge.list.ChallengeListFragment;
import cn.callalin.android.voyager.lib.business.place.PlaceTestSupport;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The challenge list tab, a challenge's detail with joining, success and publishing, and its
 * ranking, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {

    private Server server;
    private long missionId;

    @Before
    public void setUp() throws Exception {
        server = PlaceTestSupport.startServer();
        JSONObject mission = new JSONObject();
        mission.put("title", "百公里徒步");
        mission.put("status", ChallengeModel.ChallengeStatusDoing);
        missionId = PlaceEndpoints.of(server).put("mission", mission).getLongValue("missionId");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The challenge list tab, its challenge tapped. */
    private Activity openDetail() throws Exception {
        Activity tab = PlaceTestSupport.page(ChallengeListFragment.class, null);
        click(tab, "百公里徒步");
        return started(ChallengeDetailActivity.class);
    }

    @Test
    public void listTabOpensTheChallenge() throws Exception {
        Activity tab = PlaceTestSupport.page(ChallengeListFragment.class, null);
        text(tab, "立即参加");
        click(tab, "百公里徒步");
        text(started(ChallengeDetailActivity.class), "百公里徒步");
    }

    /** A challenge's coordinate points show in its detail, each on a lettered card with its address. */
    @Test
    // A screen tall enough to show the detail's reference section below its header.
    @Config(qualifiers = "w360dp-h1400dp")
    public void theDetailShowsTheCoordinatePoints() throws Exception {
        JSONObject mission = JSON.parseObject("{title:'百公里徒步', routes:{gpsPoints:[{title:'起点',"
                + " poi:{lat:40.0, lng:116.2, address:'香山公园东门'}}, {title:'终点', poi:{lat:40.1, lng:116.3}}]}}");
        mission.put("missionId", missionId);
        mission.put("status", ChallengeModel.ChallengeStatusDoing);
        PlaceEndpoints.of(server).put("mission", mission);
        Activity detail = openDetail();
        text(detail, "坐标点");
        text(detail, "香山公园东门");
    }

    @Test
    public void joiningShowsMyRankAndPublishes() throws Exception {
        AccountTestSupport.login(server, "13700000031");
        Activity detail = openDetail();
        TextView join = detail.findViewById(R.id.joinNowTv);
        until(() -> "立即参加".contentEquals(join.getText()));
        join.performClick();

        until(() -> ShadowDialog.getLatestDialog() instanceof JoinChallengeDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.postTv).performClick();
        until(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        text(detail, "排名1名");
    }

    @Test
    public void successNoticeShowsAndTheRankingListsJoiners() throws Exception {
        AccountTestSupport.login(server, "13700000032");
        new ChallengeApi().joinChallenge(missionId);
        AccountTestSupport.login(server, "13700000033");
        new ChallengeApi().joinChallenge(missionId);
        JSONObject notice = new JSONObject();
        notice.put("title", "挑战成功");
        // The joiner signs in again: the challenge stays theirs.
        PlaceEndpoints.of(server).succeed(missionId, AccountTestSupport.login(server, "13700000033").getAuthToken(), notice);

        Activity detail = openDetail();
        text(detail, "排名2名");
        until(() -> ShadowDialog.getLatestDialog() instanceof ChallengeSuccessDialog);
        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals("挑战成功", ((TextView) success.findViewById(R.id.titleTv)).getText().toString());

        RecyclerView list = detail.findViewById(R.id.detailRv);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        click(detail, "查看全部");
        Activity rank = started(FragmentContainerActivity.class);
        until(() -> rank.findViewById(R.id.numTwoRankTv) != null);
        assertEquals("用户0032", ((TextView) rank.findViewById(R.id.numOneNameTv)).getText().toString());
        assertEquals("2", ((TextView) rank.findViewById(R.id.numTwoRankTv)).getText().toString());
        assertEquals("用户0033", ((TextView) rank.findViewById(R.id.numTwoNameTv)).getText().toString());
        assertEquals("虚位以待", ((TextView) rank.findViewById(R.id.numThreeNameTv)).getText().toString());
    }
}
