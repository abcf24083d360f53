package cn.callalin.android.core.update;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.core.config.StatusBarActivity;

/** Shows a newer version and what it brings; "update" downloads its package, "later" closes. */
public class UpdateInfoActivity extends StatusBarActivity {

    private static final String EXTRA_INFO = "update_info";

    public static void launch(Activity activity, CheckUpdateInfo updateInfo) {
        Intent intent = new Intent(activity, UpdateInfoActivity.class);
        intent.putExtra(EXTRA_INFO, updateInfo);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final CheckUpdateInfo info = (CheckUpdateInfo) getIntent().getSerializableExtra(EXTRA_INFO);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setText("发现新版本 " + info.getVersion());
        title.setTextSize(18);
        TextView content = new TextView(this);
        content.setText(info.getContent());
        Button update = new Button(this);
        update.setText("立即更新");
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateApkManager.download(info.getDownloadUrl(), info.getTrackAction(), new UpdateApkManager.FinishCallback() {
                    @Override
                    public void onFinished() {
                    }
                });
                finish();
            }
        });
        Button later = new Button(this);
        later.setText("以后再说");
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(title);
        layout.addView(content);
        layout.addView(update);
        layout.addView(later);
        setContentView(layout);
    }

    @Override
    public String getStatName() {
        return "版本更新";
    }
}
