package cn.callalin.android.account.activity.handler;

import cn.callalin.android.account.activity.ValidationActivity;

/**
 * ValidationActivity flow 7 (rebind user): verifies the phone as the base flow does.
 */
public class RebindUserHandler extends ValidationHandler {

    public RebindUserHandler(ValidationActivity activity) {
        super(activity);
    }
}
