/*
 * Abstract base for the message screens; its onCreate adds nothing beyond the status-bar
 * activity's own setup.
 */
package cn.callalin.android.message.activity;

import android.os.Bundle;

import cn.callalin.android.core.config.StatusBarActivity;

public abstract class BaseMessageActivity extends StatusBarActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
