package cn.callalin.android.core.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.callalin.android.core.api.verify.ErrorAction;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.api.verify.ErrorDialogActivity;
import cn.callalin.android.core.api.verify.SMSVerifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** In-app URL routing: registered handlers, and the verification and error screens. */
@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    private static Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        // Activities are started from the app context that core kept at its start.
        Application app = CallalinConfig.getContext();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void hostAndPathHandlersTakeTheirUrls() {
        final List<String> handled = new ArrayList<>();
        RouterFacade.register("http://nav.app.example/route/detail", new UrlRouter.UrlHandler() {
            @Override
            public boolean handle(Context context, String url) {
                handled.add(url);
                return true;
            }
        });
        assertTrue(RouterFacade.openUrl("https://nav.app.example/route/detail?id=7"));
        assertEquals("https://nav.app.example/route/detail?id=7", handled.get(0));
        // Another path on the host is not theirs.
        assertTrue(RouterFacade.open("https://nav.app.example/other", false) == false);
    }

    @Test
    public void verifyAndErrorUrlsOpenTheirScreens() {
        assertTrue(RouterFacade.openUrl(ErrorAction.VERIFY_SMS.url + "?message=check"));
        Intent sms = nextStarted();
        assertEquals(SMSVerifyActivity.class.getName(), sms.getComponent().getClassName());
        assertEquals("check", sms.getStringExtra("message"));

        assertTrue(RouterFacade.openUrl(ErrorAction.DIALOG_DEFAULT.url + "?title=T&message=M&okButton=OK"));
        Intent dialog = nextStarted();
        assertEquals(ErrorDialogActivity.class.getName(), dialog.getComponent().getClassName());
        // The dialog's views are bound by name through the annotations.
        ErrorDialogActivity activity = Robolectric.buildActivity(ErrorDialogActivity.class, dialog).setup().get();
        assertEquals("T", ((TextView) activity.findViewById(cn.callalin.android.framework.core.R.id.title)).getText().toString());
        assertEquals("M", ((TextView) activity.findViewById(cn.callalin.android.framework.core.R.id.message)).getText().toString());
    }
}
