/*
 * Shows a server-described error dialog as an activity. start packs an ErrorDialogParams into the
 * intent, and afterViews reads it back and binds it, or finishes when it is missing. Each text and
 * button is shown only when its text is non-empty, and each button opens its optional action URL
 * through the router before closing the page. An optional countdown rewrites the message every
 * second and opens a dismiss action when time runs out. onDestroy cancels the timer so it cannot
 * route after the page is gone.
 */
package cn.callalin.android.core.api.verify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import cn.callalin.android.core.annotation.AfterViews;
import cn.callalin.android.core.annotation.PageLayout;
import cn.callalin.android.core.annotation.ViewInject;
import cn.callalin.android.core.config.StatusBarActivity;
import cn.callalin.android.core.route.RouterFacade;
import cn.callalin.android.core.utils.StringUtils;

@PageLayout(value = "core__api_verify_activity_error_dialog")
public class ErrorDialogActivity extends StatusBarActivity {
    @ViewInject(value = "title")
    private TextView titleView;
    @ViewInject(value = "message")
    private TextView messageView;
    @ViewInject(value = "ok")
    private TextView okView;
    @ViewInject(value = "cancel")
    private TextView cancelView;
    @ViewInject(value = "divider")
    private View dividerView;
    private ErrorDialogCountDown countDownTimer;

    public static void start(Context context, ErrorDialogParams param) {
        Intent intent = new Intent(context, ErrorDialogActivity.class);
        intent.putExtra("params", param);

        // Starting an activity from a context that is not an Activity, such as an application
        // context, requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    @AfterViews
    public void afterViews() {
        Intent intent = getIntent();
        if (intent != null) {
            ErrorDialogParams params = (ErrorDialogParams) intent.getSerializableExtra("params");
            if (params != null) {
                bindParams(params);
                return;
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;

    }

    private void bindParams(final ErrorDialogParams params) {
        titleView.setVisibility(StringUtils.isEmpty(params.title) ? View.GONE : View.VISIBLE);
        titleView.setText(params.title);

        messageView.setVisibility(StringUtils.isEmpty(params.message) ? View.GONE : View.VISIBLE);
        messageView.setText(params.message);

        okView.setVisibility(StringUtils.isEmpty(params.okButton) ? View.GONE : View.VISIBLE);
        okView.setText(params.okButton);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!StringUtils.isEmpty(params.okAction)) {
                    RouterFacade.openUrl(params.okAction);
                }
                ErrorDialogActivity.this.finish();
            }
        });

        cancelView.setVisibility(StringUtils.isEmpty(params.cancelButton) ? View.GONE : View.VISIBLE);
        cancelView.setText(params.cancelButton);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!StringUtils.isEmpty(params.cancelAction)) {
                    RouterFacade.openUrl(params.cancelAction);
                }
                ErrorDialogActivity.this.finish();
            }
        });

        // The divider sits between the two buttons, so it is hidden whenever either button is
        // missing.
        if (StringUtils.isEmpty(params.okButton) || StringUtils.isEmpty(params.cancelButton)) {
            dividerView.setVisibility(View.GONE);
        }

        // The timer needs both a positive duration and a dismiss action. With countDown 0, the
        // builder's default, no timer runs and the dialog waits for a tap.
        if (params.countDown > 0 && !StringUtils.isEmpty(params.countDownAction)) {
            countDownTimer = new ErrorDialogCountDown(params.countDown, params.message, params.countDownAction);
            countDownTimer.start();
        }
    }

    private class ErrorDialogCountDown extends CountDownTimer {
        private String messageTemplate;
        private String dismissAction;
        private boolean hasCountdownPlaceholder = false;

        /**
         * units is passed straight through as the timer's total duration in milliseconds, with a
         * tick every 1000 ms.
         */
        public ErrorDialogCountDown(long units, String message, String action) {
            super(units, 1000);

            messageTemplate = message;
            dismissAction = action;
            // Only a message containing "%d" gets a live countdown. Otherwise the text set in
            // bindParams stays unchanged.
            hasCountdownPlaceholder = !StringUtils.isEmpty(message) && message.contains("%d");
        }

        @Override
        public void onTick(long milliSeconds) {
            if (hasCountdownPlaceholder) {
                // Integer division truncates, so 3 500 ms remaining shows as 3; for example
                // "Closing in %d" becomes "Closing in 3".
                messageView.setText(String.format(messageTemplate, (int) (milliSeconds / 1000)));
            }
        }

        @Override
        public void onFinish() {
            // No empty check is needed here, because bindParams only creates the timer when
            // countDownAction is non-empty.
            RouterFacade.openUrl(dismissAction);
            ErrorDialogActivity.this.finish();
        }
    }

    @Override
    public String getStatName() {
        return "通用错误弹框";
    }

}
