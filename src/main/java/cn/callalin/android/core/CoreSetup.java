package cn.callalin.android.core;

import cn.callalin.android.core.api.verify.ErrorAction;
import cn.callalin.android.core.api.verify.VerifyCallback;
import cn.callalin.android.core.route.RouterFacade;

/** Joins core's own URLs to their screens: the error dialog and the verification pages. */
public class CoreSetup {

    public static void setup() {
        RouterFacade.register(ErrorAction.DIALOG_DEFAULT.url, new VerifyCallback.Dialog());
        RouterFacade.register(ErrorAction.VERIFY_SMS.url, new VerifyCallback.Sms());
        RouterFacade.register(ErrorAction.VERIFY_GEETEST.url, new VerifyCallback.Geetest());
    }
}
