package cn.callalin.android.share;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import cn.callalin.android.core.config.StatusBarActivity;

import com.tencent.tauth.Tencent;

import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the share and push tests share: a host screen, client apps, and waiting for background work.
 * The tests use the application CallalinConfig holds (the app's one context, set up once per run).
 */
public final class ShareTestSupport {

    /** A screen of the app, so that CallalinConfig has a current activity. */
    public static class Host extends StatusBarActivity {
        @Override
        public String getStatName() {
            return "host";
        }

        @Override
        public Map<String, Object> getProperties() {
            return null;
        }
    }

    /** Installs a client app with a launcher activity, optionally signed. */
    public static void install(Application app, String packageName, Signature... signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = signatures;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Launcher");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /** Installs QQ with the activity that takes its share and sign-in requests. */
    public static void installQq(Application app) {
        install(app, "com.tencent.mobileqq");
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(qq);
        IntentFilter filter = new IntentFilter(Tencent.ACTION);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(qq, filter);
    }

    /** Runs the main looper until the condition gives a non-null value, for up to 10 seconds. */
    public static <T> T await(Callable<T> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(10);
        }
        return null;
    }

    public static Intent awaitStartedActivity(Application app) throws Exception {
        return await(() -> shadowOf(app).getNextStartedActivity());
    }
}
