package cn.callalin.android.voyager.lib.business.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.framework.model.VygPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Create a point and edit it: the point edit form hands the edited point back to the opener; back
 * with unsaved changes asks first.
 */
@RunWith(RobolectricTestRunner.class)
public class MakePointActivityTest {

    private static Activity open(VygPoint point) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MakePointActivity.class);
        intent.putExtra("key.point", point);
        intent.putExtra("key.pointScene", 0);
        Activity activity = Robolectric.buildActivity(MakePointActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static VygPoint point() {
        VygPoint point = new VygPoint();
        point.lat = 30.1;
        point.lng = 120.2;
        point.address = "杭州";
        point.description = "山顶";
        return point;
    }

    @Test
    public void savedEditGoesBackToTheOpener() {
        Activity activity = open(point());
        EditText desc = activity.findViewById(R.id.descEt);
        assertEquals("山顶", desc.getText().toString());
        desc.setText("山顶观景台");
        activity.findViewById(R.id.saveTv).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        VygPoint result = (VygPoint) shadow.getResultIntent().getSerializableExtra("key.point");
        assertEquals("山顶观景台", result.description);
        assertEquals(30.1, result.lat, 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithUnsavedChangesAsksFirst() {
        Activity activity = open(point());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        Activity edited = open(point());
        ((EditText) edited.findViewById(R.id.descEt)).setText("改了");
        edited.onBackPressed();
        assertFalse(edited.isFinishing());
    }

    @Test
    public void deletingOneOfNinePicturesAnnouncesTheAddButtonComingBack() {
        VygPoint point = point();
        point.images = "1.jpg,2.jpg,3.jpg,4.jpg,5.jpg,6.jpg,7.jpg,8.jpg,9.jpg";
        RecyclerView pics = open(point).findViewById(R.id.picRv);
        int[] announced = {pics.getAdapter().getItemCount()};
        pics.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                announced[0] += itemCount;
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                announced[0] -= itemCount;
            }
        });
        pics.getChildAt(0).findViewById(R.id.deletePicIv).performClick();
        assertEquals(pics.getAdapter().getItemCount(), announced[0]);
    }
}
