package cn.callalin.android.voyager.lib.business.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.framework.model.VygRoadCondition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import kotlin.Unit;

/**
 * Road-condition marker: the text point dialog takes a description and one road condition from
 * the grid, and hands both on; no description, no point.
 */
@RunWith(RobolectricTestRunner.class)
public class ConditionDialogTest {

    private String savedDescription;
    private VygRoadCondition savedCondition;

    @Test
    public void descriptionAndChosenConditionAreHandedOn() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConditionDialog dialog = new ConditionDialog();
        dialog.setListener((description, condition) -> {
            savedDescription = description;
            savedCondition = condition;
            return Unit.INSTANCE;
        });
        dialog.show(activity.getSupportFragmentManager(), "MakeTextPointDialog");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog window = dialog.getDialog();

        window.findViewById(R.id.saveTv).performClick();
        assertEquals("请输入打点描述", ShadowToast.getTextOfLatestToast());
        assertNull(savedDescription);

        RecyclerView grid = window.findViewById(R.id.roadConditionRv);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 600);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((EditText) window.findViewById(R.id.descTv)).setText("  这里有个坑  ");
        window.findViewById(R.id.saveTv).performClick();

        assertEquals("这里有个坑", savedDescription);
        assertEquals("车陷点", savedCondition.getSignName());
    }
}
