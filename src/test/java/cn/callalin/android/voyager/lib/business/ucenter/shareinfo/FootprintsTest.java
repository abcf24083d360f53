package cn.callalin.android.voyager.lib.business.ucenter.shareinfo;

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

/** The mileage map counts the provinces I visited; a tap opens my footprints page with them. */
@RunWith(RobolectricTestRunner.class)
public class FootprintsTest {

    @Test
    public void theMileageMapOpensMyFootprints() throws Exception {
        Server server = AccountTestSupport.server();
        String token = AccountTestSupport.login(server, "13900001241").getAuthToken();
        UcenterEndpoints.of(server).visited(token, "110000", "北京市");
        UcenterEndpoints.of(server).visited(token, "130000", "保定市");
        UcenterEndpoints.of(server).visited(token, "130000", "张家口市");

        FragmentContainerActivity me = UcenterTestSupport.open(UserCenterFragment.class);
        TestSupport.await(() -> me.findViewById(R.id.mapFl).getVisibility() == View.VISIBLE
                && "2".contentEquals(((TextView) me.findViewById(R.id.cityCountTv)).getText()));
        me.findViewById(R.id.mapFl).performClick();
        FragmentContainerActivity footprints = UcenterTestSupport.next();
        TestSupport.await(() -> "2".contentEquals(((TextView) footprints.findViewById(R.id.cityCountTv)).getText()));
    }
}
