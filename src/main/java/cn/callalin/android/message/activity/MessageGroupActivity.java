/*
 * Hosts MessageHomeFragment as the whole screen. The launching intent's extras are passed on as
 * the fragment's arguments, so a caller can preselect the starting tab.
 */
package cn.callalin.android.message.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.callalin.android.core.utils.ActivityUtils;
import cn.callalin.android.framework.core.R;

public class MessageGroupActivity extends BaseMessageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message__group_list_activity);
        final Fragment fragment = Fragment.instantiate(this, MessageHomeFragment.class.getName(), getIntent().getExtras());
        // commitAllowingStateLoss avoids an exception if the state was already saved, at the cost
        // of possibly losing this transaction on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.message, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        ActivityUtils.finishActivity(this);
    }

    @Override
    public String getStatName() {
        return "消息分组";
    }

}
