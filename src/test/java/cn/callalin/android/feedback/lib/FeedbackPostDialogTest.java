package cn.callalin.android.feedback.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import cn.callalin.android.core.route.RouterFacade;
import cn.callalin.android.feedback.lib.apis.FeedbackListApi;
import cn.callalin.android.feedback.lib.apis.beans.FeedbackBean;
import cn.callalin.android.feedback.lib.feedbackpostdialog.FeedbackPostActivityDialogLayoutView;
import cn.callalin.android.feedback.lib.feedbackpostdialog.FeedbackPostDialogActivity;
import cn.callalin.android.server.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The quick feedback dialog, opened by its URL.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackPostDialogTest {

    private Server server;
    private final List<String> broadcasts = new ArrayList<>();
    private ActivityController<FeedbackPostDialogActivity> controller;
    private FeedbackPostActivityDialogLayoutView dialog;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        IntentFilter filter = new IntentFilter("android.intent.action.feedback.DONE");
        filter.addAction("android.intent.action.feedback.cancel");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter);
        RouterFacade.openUrl("http://feedback.nav.callalin.cn/dialog/send-feedback?dataId=9&otherInfo=route");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(FeedbackPostDialogActivity.class, intent).setup();
        dialog = (FeedbackPostActivityDialogLayoutView) controller.get().findViewById(R.id.content_view);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sendsTheTextAndCloses() throws Exception {
        dialog.getFeedbackPostDialogEditText().setText("路线数据不对");
        dialog.getFeedbackPostDialogPositiveBtn().performClick();
        TestSupport.await(() -> controller.get().isFinishing());
        controller.destroy();

        List<FeedbackBean> list = new FeedbackListApi().fetchList();
        assertEquals(1, list.size());
        assertEquals("路线数据不对", list.get(0).getContent());
        assertEquals(9L, list.get(0).getDataId());
        assertEquals(1, broadcasts.size());
        assertEquals("android.intent.action.feedback.DONE", broadcasts.get(0));
    }

    @Test
    public void leavingWithoutSendingReportsACancel() throws Exception {
        dialog.getFeedbackPostDialogPositiveBtn().performClick();
        dialog.getFeedbackPostDialogNegativeBtn().performClick();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        TestSupport.await(() -> !broadcasts.isEmpty());
        assertEquals("android.intent.action.feedback.cancel", broadcasts.get(0));
        assertEquals(0, new FeedbackListApi().fetchList().size());
    }
}
