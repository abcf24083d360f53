package cn.callalin.android.voyager.lib.business.ucenter.shareinfo;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import cn.callalin.android.account.AccountTestSupport;
import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.server.Server;
import cn.callalin.android.server.UcenterEndpoints;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.ucenter.UcenterTestSupport;
import cn.callalin.android.voyager.lib.business.ucenter.UserCenterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The mileage map counts the provinces I visited; a tap opens my footprints page with them, and
 * with my first and my longest trip from the routes I uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class FootprintsTest {

    @Test
    public void theMileageMapOpensMyFootprints() throws Exception {
        Server server = AccountTestSupport.server();
        String token = AccountTestSupport.login(server, "13900001241").getAuthToken();
        UcenterEndpoints.of(server).visited(token, "110000", "北京市");
        UcenterEndpoints.of(server).visited(token, "130000", "保定市");
        UcenterEndpoints.of(server).visited(token, "130000", "张家口市");
        long may = java.time.LocalDate.of(2023, 5, 1).atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond() * 1000;
        UcenterTestSupport.upload(server, token, "{\"startTime\":" + (may + 86400000L * 400) + ",\"distance\":12340,\"startCity\":\"北京市\",\"endCity\":\"张家口市\"}");
        UcenterTestSupport.upload(server, token, "{\"startTime\":" + may + ",\"distance\":8000,\"startCity\":\"北京市\",\"endCity\":\"保定市\"}");

        FragmentContainerActivity me = UcenterTestSupport.open(UserCenterFragment.class);
        TestSupport.await(() -> me.findViewById(R.id.mapFl).getVisibility() == View.VISIBLE
                && "2".contentEquals(((TextView) me.findViewById(R.id.cityCountTv)).getText()));
        me.findViewById(R.id.mapFl).performClick();
        FragmentContainerActivity footprints = UcenterTestSupport.next();
        TestSupport.await(() -> "2".contentEquals(((TextView) footprints.findViewById(R.id.cityCountTv)).getText()));
        assertEquals("2023-05-01", ((TextView) footprints.findViewById(R.id.timeTv)).getText().toString());
        assertEquals("北京市  箭头  保定市", ((TextView) footprints.findViewById(R.id.firstCityTv)).getText().toString());
        assertEquals("12.34km", ((TextView) footprints.findViewById(R.id.furthestDataTv)).getText().toString());
    }
}
