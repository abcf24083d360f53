package cn.callalin.android.voyager.lib.business.ucenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import cn.callalin.android.feedback.lib.TestSupport;
import cn.callalin.android.server.Server;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens user-centre pages as the app does, and finds the list rows they show. */
public final class UcenterTestSupport {

    public static FragmentContainerActivity open(Class<?> fragment) {
        Intent intent = FragmentContainerActivity.createIntent(RuntimeEnvironment.getApplication(),
                new FragmentContainerActivity.PageParam().fragmentClass(fragment.getName()));
        return Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
    }

    /** The activity the app started last, created and shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The list row under root holding a view of that id showing the text, or null. */
    public static View row(View root, int id, String text) {
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        if (root.getId() == id && root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            View row = root;
            while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            return row;
        }
        return null;
    }

    /** A route the user of the token recorded, sent as the app's route upload sends it. */
    public static void upload(Server server, String token, String route) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/api/open/route/create.htm").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("authToken", token);
        connection.getOutputStream().write(("route=" + URLEncoder.encode(route, "UTF-8")).getBytes("UTF-8"));
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }

    /** The user of the token follows the uid, as the app's follow button does. */
    public static void follow(Server server, String token, String uid) throws Exception {
        TestSupport.post(server, "/api/open/user/follow.htm", "authToken=" + token + "&uid=" + uid);
    }
}
