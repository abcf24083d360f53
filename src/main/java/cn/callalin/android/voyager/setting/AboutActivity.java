/*
 * Shows the about screen. It contains a toolbar whose back icon closes it, a version line built
 * from the package's versionName and a build string resource, and an email entry that opens a mail
 * chooser addressed to the shown text. A hidden trigger on the icon opens EggDialog after a run of
 * rapid taps. Each resume writes the current debuggable flag into preferences under
 * key_config_debug.
 */
package cn.callalin.android.voyager.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.voyager.R;
import cn.callalin.android.voyager.lib.base.BaseActivity;
import cn.callalin.android.voyager.lib.framework.route.EggDialog;
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar;
import cn.callalin.android.voyager.lib.util.PrefsUtils;

public class AboutActivity extends BaseActivity {
    private CommonToolBar toolBar;
    private TextView versionText;
    private TextView emailText;
    private TextView weiboText;


    public static void start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        // A context that is not an Activity, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vyg__about_activity);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PrefsUtils.putBoolean("key_config_debug", CallalinConfig.isDebuggable());
    }

    private void initViews() {
        toolBar = (CommonToolBar) findViewById(R.id.common_toolbar);
        toolBar.setBottomLineVisibility(android.view.View.VISIBLE);
        toolBar.setTitle("关于");
        toolBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        versionText = (TextView) findViewById(R.id.tv_version);
        emailText = (TextView) findViewById(R.id.tv_email);
        emailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });
        weiboText = (TextView) findViewById(R.id.tv_weibo);
        weiboText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        setupDebugTrigger();

        showVersion();
    }

    private void showVersion() {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            // When the package lookup fails, the version text keeps its layout value.
            if (packageInfo != null) {
                String distinctVersion = packageInfo.versionName;
                String versionStr = getResources().getString(R.string.app_build_version);
                versionText.setText("版本： v" + distinctVersion + "(" + versionStr + ")");
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.debug("Exception", e);
        }
    }

    private void setupDebugTrigger() {
        findViewById(R.id.iv_icon).setOnClickListener(new View.OnClickListener() {
            // The counter and timestamp live in this listener, so they persist across taps.
            // lastClickTime starts at setup, so a tap within 500 ms of opening the screen already
            // counts.
            int clickCount = 0;
            long lastClickTime = System.currentTimeMillis();

            @Override
            public void onClick(View v) {
                // Taps less than 500 ms apart add one, and a slower tap starts the count again at
                // 0.
                if (System.currentTimeMillis() - lastClickTime < 500) {
                    clickCount++;
                } else {
                    clickCount = 0;
                }
                lastClickTime = System.currentTimeMillis();
                // A debuggable build needs the count above 1, which is three rapid taps (0, 1, 2).
                // Otherwise it needs 16, which is seventeen taps. The count resets after the
                // dialog opens.
                if (clickCount > (CallalinConfig.isDebuggable() ? 1 : 15)) {
                    clickCount = 0;
                    EggDialog.showEggDialog(AboutActivity.this);
                }
            }
        });
    }

    private void sendEmail() {
        try {
            // The mail address is whatever text the email view currently shows.
            Uri uri = Uri.parse("mailto:" + emailText.getText().toString());
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, "这是邮件的主题部分");
            intent.putExtra(Intent.EXTRA_TEXT, "这是邮件的正文部分");
            startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
        } catch (Exception e) {
            // Failures here, for example when no app can handle the intent, are only logged.
            LogUtils.error("AboutActivity", e.getMessage());
        }
    }


    @Override
    public String getStatName() {
        return "关于";
    }
}
