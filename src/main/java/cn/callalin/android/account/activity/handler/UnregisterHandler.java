package cn.callalin.android.account.activity.handler;

import cn.callalin.android.account.activity.ValidationActivity;

/**
 * ValidationActivity flow 5 (unregister): verifies the phone as the base flow does.
 */
public class UnregisterHandler extends ValidationHandler {

    public UnregisterHandler(ValidationActivity activity) {
        super(activity);
    }
}
