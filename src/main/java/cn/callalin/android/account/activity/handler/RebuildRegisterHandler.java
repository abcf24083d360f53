package cn.callalin.android.account.activity.handler;

import cn.callalin.android.account.activity.ValidationActivity;

/**
 * ValidationActivity flow 6 (rebuild register): verifies the phone as the base flow does.
 */
public class RebuildRegisterHandler extends ValidationHandler {

    public RebuildRegisterHandler(ValidationActivity activity) {
        super(activity);
    }
}
