package cn.callalin.android.account.common;

import static cn.callalin.android.account.AccountTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import cn.callalin.android.account.AccountTestSupport;
import cn.callalin.android.account.ThirdLoginPlatform;
import cn.callalin.android.account.callback.LoadListener;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.server.Server;
import cn.callalin.android.share.ShareTestSupport;
import cn.callalin.android.share.callalin_share_sdk.activity.QQAssistActivity;
import cn.callalin.android.share.callalin_share_sdk.data.ShareUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Binding a third-party account after login: a free account binds at once; one that another user
 * holds is moved only after the user agrees.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyBinderTest {

    private final List<String> results = new ArrayList<>();
    private final LoadListener listener = new LoadListener() {
        @Override
        public void onStart() {
            results.add("bound");
        }

        @Override
        public void onError(Throwable e) {
            results.add(e.getMessage());
        }

        @Override
        public void onComplete() {
            results.add("ended");
        }
    };

    private void bind(Activity activity, String openId) {
        new ThirdPartyBinder.ShareLoginListener(activity, ThirdLoginPlatform.WECHAT, listener)
                .onShareData(null, new ShareUserInfo().setName(openId));
    }

    @Test
    public void anAccountHeldByAnotherUserMovesOnlyWhenConfirmed() throws Exception {
        Server server = AccountTestSupport.server();
        AccountTestSupport.login(server, "13800000701");
        bind(null, "open-1");
        await(() -> results.contains("bound"));

        AccountTestSupport.login(server, "13800000702");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        bind(activity, "open-1");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> results.contains("绑定失败,已绑定其它账户"));

        bind(activity, "open-1");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog && ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> results.size() == 3);
        assertEquals("bound", results.get(2));
    }

    @Test
    public void aSignInCancelledInQqEndsTheBind() throws Exception {
        Application app = CallalinConfig.getContext();
        ShareTestSupport.installQq(app);
        ThirdPartyBinder.INSTANCE.bindQq(null, listener);
        QQAssistActivity activity = Robolectric.buildActivity(QQAssistActivity.class, ShareTestSupport.awaitStartedActivity(app)).create().get();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("ended"), results);
    }
}
