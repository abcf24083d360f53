/*
 * Asks the user whether a new recording should continue a previous route. show() builds a
 * full-screen focusable popup over the current activity. Continuing passes lastRoute to the
 * listener. Choosing another opens a route chooser and passes back the route it returns. Closing
 * or tapping the background only dismisses the popup. A route picked in the chooser replaces
 * lastRoute.
 */
package cn.callalin.android.voyager.lib.business.record2.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.callalin.android.core.result.ActivityResultCallback;
import cn.callalin.android.core.result.ActivityResultHelper;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.business.chooseroute.ChooseRouteFragment;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;
import cn.callalin.android.voyager.lib.framework.popup.SafePopupWindow;
import cn.callalin.android.voyager.lib.util.DateUtils;

public class ContinueRecordDialog {
    /**
     * Route offered for continuation; may be null, and is replaced by a route picked in the
     * chooser.
     */
    private VygRoute lastRoute;

    private OnRouteChosenListener listener;

    /**
     * Neither argument is checked; a null listener only means no result is reported.
     */
    public ContinueRecordDialog(VygRoute lastRoute, OnRouteChosenListener listener) {
        this.lastRoute = lastRoute;
        this.listener = listener;
    }

    public void show() {
        // Inflating and anchoring both use CallalinConfig.getCurrentActivity(), so show() needs a
        // current activity with a window.
        final View view = LayoutInflater.from(CallalinConfig.getCurrentActivity()).inflate(R.layout.vyg__continue_chooser_alert_pop, null);
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_continue_msg);

        // With a route, the message shows its createTime as yyyy/MM/dd and its title; without one,
        // a generic question is shown.
        if (lastRoute != null) {
            tvMsg.setText(
                    "是否接着"
                            + DateUtils.formatDate(lastRoute.createTime, "yyyy/MM/dd")
                            + "记录的“" + lastRoute.title + "”进行续记？"
            );
        } else {
            tvMsg.setText("是否接着上一条路线进行续记？");
        }

        final View tvChooseAnother = view.findViewById(R.id.tv_choose_another);
        final View tvContinue = view.findViewById(R.id.tv_continue);
        final View imgClose = view.findViewById(R.id.img_close);

        // Match-parent size and focusability let the popup cover the whole window and take input,
        // and its background is fully transparent.
        final PopupWindow popup = new SafePopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));

        // NO_GRAVITY with offset 0,0 places the popup at the decor view's top-left corner.
        popup.showAtLocation(CallalinConfig.getCurrentActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);

        // The popup is dismissed before the chooser activity is launched.
        tvChooseAnother.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup.isShowing()) {
                    popup.dismiss();
                }
                chooseAnotherRoute();
            }
        });

        // Passes lastRoute as it stands, which may be null or a route set by an earlier chooser
        // result.
        tvContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup.isShowing()) {
                    popup.dismiss();
                }
                if (listener != null) {
                    listener.onRouteChosen(lastRoute);
                }
            }
        });

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });

        // Taps on the root view that no child consumes dismiss the popup without reporting a
        // result.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });
    }

    /**
     * Opens ChooseRouteFragment inside FragmentContainerActivity and receives its result through
     * ActivityResultHelper; it is package-private, so only this package can call it.
     */
    void chooseAnotherRoute() {
        FragmentContainerActivity.PageParam param = new FragmentContainerActivity.PageParam();
        param.fragmentClass(ChooseRouteFragment.class.getName());

        Bundle extras = new Bundle();
        // The int is autoboxed to an Integer, which satisfies putSerializable.
        extras.putSerializable("KEY_CHOOSE_ROUTE_TYPE", 2);
        extras.putString("KEY_CHOOSE_ROUTE_TITLE", "选择路线");
        param.extras(extras);

        Intent intent = FragmentContainerActivity.createIntent(CallalinConfig.getCurrentActivity(), param);

        ActivityResultHelper
                .from(CallalinConfig.getCurrentActivity())
                .startActivityForResult(intent, 1000, new ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        // Only RESULT_OK with a key.chooseRoute extra counts; a cancelled or empty
                        // result leaves lastRoute and the listener untouched.
                        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("key.chooseRoute")) {
                            lastRoute = (VygRoute) data.getSerializableExtra("key.chooseRoute");
                            if (listener != null) {
                                listener.onRouteChosen(lastRoute);
                            }
                        }
                    }
                });
    }

    public interface OnRouteChosenListener {
        void onRouteChosen(VygRoute route);
    }
}
