/*
 * Shows a full-screen popup asking for keep-alive phone settings until the user opts out.
 * checkSetting reads a stored flag and either reports back through the callback at once or builds
 * the popup. Each of the three buttons dismisses the popup and saves the checkbox state as that
 * flag, so the popup returns next time unless the box was ticked. The fast-setting button also
 * opens the settings page, and only the commit button fires the callback.
 */
package cn.callalin.android.voyager.lib.business.keepalive.setting;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.FragmentContainerActivity;
import cn.callalin.android.voyager.lib.framework.popup.SafePopupWindow;
import cn.callalin.android.voyager.lib.util.PrefsUtils;

public class KeepAliveSettingDialog {
    /**
     * Checkbox state for the current popup; it is reset each time the popup is built and written
     * to preferences when a button dismisses it.
     */
    private boolean checked = false;
    private SettingCallback callback;

    public KeepAliveSettingDialog(SettingCallback callback) {
        this.callback = callback;
    }

    public interface SettingCallback {
        void onAlreadySet();
    }

    public void checkSetting() {
        // The flag is stored as true only if the user ticked the box before closing; in that case
        // the popup is skipped and the callback runs directly.
        if (PrefsUtils.getBoolean("key_keep_alive_already_set", false)) {
            if (callback != null) {
                callback.onAlreadySet();
            }
            return;
        }

        showSettingPopup();
    }

    private void showSettingPopup() {
        checked = false;
        int layoutId = R.layout.vyg__keep_alive_setting_pop;
        // Inflates against whichever activity is current, and that activity must exist because its
        // decor view anchors the popup below.
        View contentView = LayoutInflater.from(CallalinConfig.getCurrentActivity())
                .inflate(layoutId, null);
        View commitView = contentView.findViewById(R.id.tv_no_3ks);
        View fastSettingView = contentView.findViewById(R.id.tv_fast_setting);
        View closeView = contentView.findViewById(R.id.img_close);
        TextView alreadySetTxt = contentView.findViewById(R.id.alreadySetTv);
        // Full-screen and focusable, so touches go to the popup until it is dismissed.
        PopupWindow popupWindow = new SafePopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // The background is fully transparent, with alpha 0.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        popupWindow.showAtLocation(CallalinConfig.getCurrentActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY,0,0);
        // Fires the callback even if the popup is already gone, but saves the flag only while the
        // popup is still showing.
        commitView.setOnClickListener(v -> {
            if (callback != null) {
                callback.onAlreadySet();
            }
            if (popupWindow.isShowing()) {
                PrefsUtils.putBoolean("key_keep_alive_already_set", checked);
                popupWindow.dismiss();
            }
        });

        // Opens the settings page before dismissing; unlike the commit button, it does not call
        // the callback.
        fastSettingView.setOnClickListener(v -> {
            openSettingPage();
            if (popupWindow.isShowing()) {
                PrefsUtils.putBoolean("key_keep_alive_already_set", checked);
                popupWindow.dismiss();
            }
        });

        closeView.setOnClickListener(v -> {
            if (popupWindow.isShowing()) {
                PrefsUtils.putBoolean("key_keep_alive_already_set", checked);
                popupWindow.dismiss();
            }
        });

        // Toggles the checkbox and swaps the left drawable to match; nothing is saved until a
        // button dismisses the popup.
        alreadySetTxt.setOnClickListener(v -> {
            checked = !checked;
            if (checked) {
                alreadySetTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vyg__check_box_yes, 0, 0, 0);
            } else {
                alreadySetTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vyg__check_box_no, 0, 0, 0);
            }
        });
    }

    /**
     * Launches the container activity with KeepSettingFragment's class name as the page it hosts.
     */
    private void openSettingPage() {
        FragmentContainerActivity.PageParam pageParam = new FragmentContainerActivity.PageParam();
        pageParam.fragmentClass(KeepSettingFragment.class.getName());
        FragmentContainerActivity.launch(pageParam);
    }
}
