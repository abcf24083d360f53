package cn.callalin.android.core.api.verify;

import android.content.Context;
import android.net.Uri;

import cn.callalin.android.core.route.UrlRouter;

/**
 * The URL handler of a verification screen: opens the screen, and hands the screen's result to
 * the listener that VerifyInterceptor set (once; later results are dropped).
 */
public abstract class VerifyCallback implements UrlRouter.UrlHandler {

    private VerifyListener listener;

    public synchronized void setVerifyListener(VerifyListener listener) {
        this.listener = listener;
    }

    public void onResult(boolean result, Object data) {
        VerifyListener current;
        synchronized (this) {
            current = listener;
            listener = null;
        }
        if (current != null) {
            current.onVerifyResult(result, data);
        }
    }

    /** The SMS code screen, VERIFY_SMS; the URL's message query is shown on it. */
    public static class Sms extends VerifyCallback {
        @Override
        public boolean handle(Context context, String url) {
            SMSVerifyActivity.start(context, Uri.parse(url).getQueryParameter("message"));
            return true;
        }
    }

    /** The Geetest screen, VERIFY_GEETEST. */
    public static class Geetest extends VerifyCallback {
        @Override
        public boolean handle(Context context, String url) {
            GeetestVerifyActivity.start(context);
            return true;
        }
    }

    /** The error dialog, DIALOG_DEFAULT: its texts and actions come from the URL's query. */
    public static class Dialog implements UrlRouter.UrlHandler {
        @Override
        public boolean handle(Context context, String url) {
            Uri uri = Uri.parse(url);
            String countDown = uri.getQueryParameter(ErrorDialogParams.EXTRA_COUNT_DOWN);
            ErrorDialogParams params = new ErrorDialogParams.ErrorDialogParamsBuilder()
                    .setTitle(uri.getQueryParameter(ErrorDialogParams.EXTRA_TITLE))
                    .setMessage(uri.getQueryParameter(ErrorDialogParams.EXTRA_MESSAGE))
                    .setOkButton(uri.getQueryParameter(ErrorDialogParams.EXTRA_OK_BUTTON))
                    .setOkAction(uri.getQueryParameter(ErrorDialogParams.EXTRA_OK_ACTION))
                    .setCancelButton(uri.getQueryParameter(ErrorDialogParams.EXTRA_CANCEL_BUTTON))
                    .setCancelAction(uri.getQueryParameter(ErrorDialogParams.EXTRA_CANCEL_ACTION))
                    .setCountDown(countDown == null ? 0L : Long.parseLong(countDown))
                    .setCountDownAction(uri.getQueryParameter(ErrorDialogParams.EXTRA_COUNT_DOWN_ACTION))
                    .build();
            ErrorDialogActivity.start(context, params);
            return true;
        }
    }
}
