package cn.callalin.android.voyager.lib.business.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.callalin.android.account.AccountTestSupport;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.business.place.PlaceTestSupport;
import cn.callalin.android.voyager.lib.business.ucenter.guest.GuestProfileActivity;
import cn.callalin.android.voyager.lib.framework.model.VygPoint;
import cn.callalin.android.voyager.lib.framework.route.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Upload a point, then its detail page: the uploader posts the point and takes the server's id;
 * the detail page opened by that id shows what the server stored.
 */
@RunWith(RobolectricTestRunner.class)
public class PointDetailTest {

    static {
        try {
            System.setProperty("callalin.api.base", Server.start(0).baseUrl());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A text point in 杭州, as the map's point editor fills it. */
    private static VygPoint textPoint(double lat, double lng, String address, String description) {
        VygPoint point = new VygPoint();
        point.lat = lat;
        point.lng = lng;
        point.cityName = "杭州";
        point.address = address;
        point.description = description;
        point.style = VygPoint.TYPE_TEXT;
        return point;
    }

    @Test
    public void uploadedPointIsShownByItsDetailPage() throws Exception {
        VygPoint point = textPoint(30.25, 120.15, "西湖", "断桥观景台");
        assertTrue(new PointUploader(point, 0).upload());
        assertTrue(point.pid > 0);
        // A new process: no screen is open yet, so the page starts from the application.
        ReflectionHelpers.setStaticField(CallalinConfig.class, "activityRef", null);

        Navigator.openPointDetail(point.pid, 0, "");
        Intent started = shadowOf(CallalinConfig.getContext()).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(PointDetailActivity.class, started).setup().get();
        TextView desc = detail.findViewById(R.id.pointDescTv);
        for (int i = 0; i < 250 && !"断桥观景台".contentEquals(desc.getText()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("断桥观景台", desc.getText().toString());
    }

    @Test
    public void anotherUsersPointStarredFromTheirPageIsStarredWhenOpenedAgain() throws Exception {
        Server server = AccountTestSupport.server();
        String bob = AccountTestSupport.login(server, "13900001261").getCallalinId();
        VygPoint point = textPoint(30.26, 120.14, "孤山", "孤山梅林");
        // As the map's point editor saves it before the upload: made on this device, by its user.
        point.isCurrentDevice = true;
        point.setUser();
        assertTrue(new PointUploader(point, 0).upload());
        AccountTestSupport.login(server, "13900001262");

        Activity profile = Robolectric.buildActivity(GuestProfileActivity.class, new Intent(CallalinConfig.getContext(),
                GuestProfileActivity.class).putExtra("key.profileUserId", bob)).setup().get();
        profile.findViewById(R.id.tv_tab_point).performClick();
        PlaceTestSupport.click(profile, "孤山梅林");
        Activity detail = PlaceTestSupport.started(PointDetailActivity.class);
        PlaceTestSupport.click(detail, "收藏");
        PlaceTestSupport.text(detail, "已收藏");
        PlaceTestSupport.click(profile, "孤山梅林");
        PlaceTestSupport.text(PlaceTestSupport.started(PointDetailActivity.class), "已收藏");
    }
}
