package cn.callalin.android.core.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.callalin.android.core.NewProcessPlugin;
import cn.callalin.android.core.api.verify.ErrorDialogActivity;
import cn.callalin.android.core.api.verify.ErrorDialogParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

/** Checking for updates from a screen: a newer version on the server opens its info page. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private static Intent waitForStart(ErrorDialogActivity activity) throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        return started;
    }

    private static ErrorDialogActivity screen() {
        Intent intent = new Intent().putExtra("params", new ErrorDialogParams.ErrorDialogParamsBuilder().setTitle("t").build());
        return Robolectric.buildActivity(ErrorDialogActivity.class, intent).setup().get();
    }

    @Test
    public void newerVersionOpensTheUpdatePage() throws Exception {
        Map<String, Object> update = new LinkedHashMap<>();
        update.put("version", "9.9.9");
        update.put("content", "新的路线分享");
        update.put("downloadUrl", NewProcessPlugin.server().baseUrl() + "/files/app.apk");
        NewProcessPlugin.core().update = update;
        try {
            ErrorDialogActivity activity = screen();
            UpdateChecker.getInstance().checkUpdate(activity);
            Intent started = waitForStart(activity);
            assertNotNull(started);
            assertEquals(UpdateInfoActivity.class.getName(), started.getComponent().getClassName());
            CheckUpdateInfo info = (CheckUpdateInfo) started.getSerializableExtra("update_info");
            assertEquals("9.9.9", info.getVersion());
        } finally {
            NewProcessPlugin.core().update = null;
        }
    }

    @Test
    public void noNewerVersionSaysSo() throws Exception {
        ErrorDialogActivity activity = screen();
        UpdateChecker.getInstance().checkUpdate(activity);
        assertNull(waitForStart(activity));
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
    }
}
