package cn.callalin.android.voyager.lib.business.loc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.callalin.android.account.AccountTestSupport;
import cn.callalin.android.core.NewProcessPlugin;
import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.voyager.home.MainActivity;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.route.RouteTestSupport;
import cn.callalin.android.voyager.lib.business.ucenter.collection.LocationCollectionFragment;
import cn.callalin.android.voyager.lib.framework.db.dao.VygLocDao;
import cn.callalin.android.voyager.lib.framework.model.VygLoc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/**
 * Saved locations: a location saved on the map is uploaded; its remark, edited from the saved
 * locations page, is stored and uploaded again, and the server's copy carries it. Saved locations
 * come down to a fresh app signed in with the same phone.
 */
@RunWith(RobolectricTestRunner.class)
public class RemarkTest {

    private static View rowWith(View view, String title) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                TextView text = child.findViewById(R.id.titleTv);
                if (group.getId() == R.id.base_x_recycler_view && text != null && title.contentEquals(text.getText())) {
                    return child;
                }
                View found = rowWith(child, title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String remarkOnServer(long locId) throws Exception {
        List<VygLoc> all = new LocationApi().createRequest("");
        for (VygLoc loc : all) {
            if (loc.locId == locId) {
                return loc.remark;
            }
        }
        return null;
    }

    private static VygLoc save(String title, double lat) throws Exception {
        VygLoc loc = new VygLoc();
        loc.title = title;
        loc.address = "北京市海淀区";
        loc.lat = lat;
        loc.lng = 116.19;
        assertTrue(LocationRepository.saveLocation(loc));
        TestSupport.await(() -> VygLocDao.findById(loc.id).locId > 0);
        return loc;
    }

    @Test
    public void savedLocationsComeDownToAFreshAppSignedInWithTheSamePhone() throws Exception {
        AccountTestSupport.login(NewProcessPlugin.server(), "13800000018");
        VygLoc first = save("垭口", 39.99);
        VygLoc second = save("营地", 39.98);
        // A fresh app, signed in with the same phone, holds none of them until its start's sync.
        VygLocDao.deleteById(first.id);
        VygLocDao.deleteById(second.id);

        AccountTestSupport.login(NewProcessPlugin.server(), "13800000018");
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestSupport.await(() -> VygLocDao.INSTANCE.listAll().size() == 2);
        FragmentContainerActivity page = RouteTestSupport.open(LocationCollectionFragment.class, null);
        TestSupport.await(() -> rowWith(page.getWindow().getDecorView(), "垭口") != null
                && rowWith(page.getWindow().getDecorView(), "营地") != null);
    }

    @Test
    public void remarkOfASavedLocationIsStoredAndUploaded() throws Exception {
        AccountTestSupport.login(NewProcessPlugin.server(), "13800000008");
        VygLoc loc = save("垭口", 39.99);
        long locId = VygLocDao.findById(loc.id).locId;

        FragmentContainerActivity page = RouteTestSupport.open(LocationCollectionFragment.class, null);
        TestSupport.await(() -> rowWith(page.getWindow().getDecorView(), "垭口") != null);
        rowWith(page.getWindow().getDecorView(), "垭口").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.editRemarkTv).performClick();

        Intent edit = shadowOf(page).getNextStartedActivity();
        FragmentContainerActivity remark = Robolectric.buildActivity(FragmentContainerActivity.class, edit).setup().get();
        ((EditText) remark.findViewById(R.id.editRemarkTv)).setText("风大，注意保暖");
        assertEquals("7/500", ((TextView) remark.findViewById(R.id.countTv)).getText().toString());
        RouteTestSupport.toolbar(remark).getRightTextView().performClick();
        assertTrue(remark.isFinishing());
        shadowOf(page).receiveResult(edit, Activity.RESULT_OK, shadowOf(remark).getResultIntent());

        assertEquals("风大，注意保暖", VygLocDao.findById(loc.id).remark);
        TestSupport.await(() -> "风大，注意保暖".equals(remarkOnServer(locId)));
    }
}
