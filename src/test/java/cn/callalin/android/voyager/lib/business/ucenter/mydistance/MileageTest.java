package cn.callalin.android.voyager.lib.business.ucenter.mydistance;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import cn.callalin.android.account.AccountTestSupport;
import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.ucenter.UcenterTestSupport;
import cn.callalin.android.voyager.lib.business.ucenter.UserCenterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Me tab's mileage sums my uploaded routes; its rank row opens the ranking, farthest first. */
@RunWith(RobolectricTestRunner.class)
public class MileageTest {

    @Test
    public void myMileageAndItsRanking() throws Exception {
        Server server = AccountTestSupport.server();
        long now = System.currentTimeMillis();
        UcenterTestSupport.upload(server, AccountTestSupport.login(server, "13900001231").getAuthToken(), "{\"distance\":9000,\"startTime\":" + now + "}");
        String alice = AccountTestSupport.login(server, "13900001232").getAuthToken();
        UcenterTestSupport.upload(server, alice, "{\"distance\":12000,\"maxAlt\":1500,\"startTime\":" + now + "}");
        UcenterTestSupport.upload(server, alice, "{\"distance\":3000,\"maxAlt\":800,\"startTime\":" + (now - 2 * 86400000L) + "}");

        FragmentContainerActivity me = UcenterTestSupport.open(UserCenterFragment.class);
        TestSupport.await(() -> "15.00".contentEquals(((TextView) me.findViewById(R.id.totalDis)).getText()));
        assertEquals("2", ((TextView) me.findViewById(R.id.tvTravelCount)).getText().toString());
        assertEquals("2", ((TextView) me.findViewById(R.id.tvTotalDay)).getText().toString());
        assertEquals("1500", ((TextView) me.findViewById(R.id.tvMaxAlt)).getText().toString());
        assertEquals("1", ((TextView) me.findViewById(R.id.rankTv)).getText().toString());

        me.findViewById(R.id.distanceRankLayout).performClick();
        FragmentContainerActivity rank = UcenterTestSupport.next();
        TestSupport.await(() -> rank.findViewById(R.id.numOneNameTv) != null && "用户1232".contentEquals(((TextView) rank.findViewById(R.id.numOneNameTv)).getText()));
        assertEquals("用户1231", ((TextView) rank.findViewById(R.id.numTwoNameTv)).getText().toString());
    }
}
