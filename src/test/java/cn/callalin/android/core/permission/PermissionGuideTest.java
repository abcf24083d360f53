package cn.callalin.android.core.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.callalin.android.core.permission.dialog.PermissionGuideDialog;
import cn.callalin.android.core.permission.model.PermissionGuideModel;
import cn.callalin.android.core.permission.model.PermissionsResult;
import cn.callalin.android.core.permission.mvp.PermissionItemModel;
import cn.callalin.android.framework.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The permission guide lists why each permission is wanted; its button confirms. A request reports
 * the permissions it was asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionGuideTest {

    @Test
    public void guideListsThePermissionsAndConfirms() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<PermissionItemModel> items = new ArrayList<>();
        items.add(new PermissionItemModel("定位信息", "开启定位权限", 0));
        items.add(new PermissionItemModel("手机存储", "开启存储权限", 0));
        final List<Boolean> results = new ArrayList<>();
        PermissionGuideDialog.show(activity.getSupportFragmentManager(),
                new PermissionGuideModel("温馨提示", "建议开启以下权限", "知道了", items), results::add);
        shadowOf(Looper.getMainLooper()).idle();

        PermissionGuideDialog dialog = (PermissionGuideDialog) activity.getSupportFragmentManager().getFragments().get(0);
        TextView button = dialog.getView().findViewById(R.id.permission_btn);
        assertEquals("知道了", button.getText().toString());
        RecyclerView list = dialog.getView().findViewById(R.id.permission_recyclerview);
        assertEquals(2, list.getAdapter().getItemCount());

        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertTrue(results.get(0));
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void aLaterRequestReportsOnlyItsOwnPermissions() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        List<PermissionsResult> results = new ArrayList<>();
        PermissionManager.of(activity).request(results::add, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        PermissionRequestFragment fragment = (PermissionRequestFragment) activity.getFragmentManager()
                .findFragmentByTag("__core_permission_request__");
        fragment.onRequestPermissionsResult(42, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(2, results.get(0).getPermissions().size());

        PermissionManager.of(activity).request(results::add, Manifest.permission.RECORD_AUDIO);
        fragment.onRequestPermissionsResult(42, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(2, results.size());
        assertEquals(1, results.get(1).getPermissions().size());
        assertEquals(Manifest.permission.RECORD_AUDIO, results.get(1).getPermissions().get(0).getPermission());
    }

    @Test
    public void aGuideTheSystemRecreatesClosesInsteadOfShowingEmpty() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        PermissionGuideDialog.show(screen.get().getSupportFragmentManager(),
                new PermissionGuideModel("温馨提示", "建议开启以下权限", "知道了", new ArrayList<>()), confirmed -> { });
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().getSupportFragmentManager().getFragments().isEmpty());
    }
}
