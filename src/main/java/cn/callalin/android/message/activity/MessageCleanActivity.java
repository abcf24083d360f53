/*
 * Screen with two destructive clean actions, each confirmed in a full-screen popup before any data
 * is removed. A click on either row opens the popup with matching text. Only the popup's confirm
 * button runs the clearing work, and that work runs as a background task. The IM row is hidden
 * when the configured hidden tabs include 2.
 */
package cn.callalin.android.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.callalin.android.core.annotation.ClickBinding;
import cn.callalin.android.core.annotation.PageLayout;
import cn.callalin.android.core.annotation.ViewInject;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.config.StatusBarActivity;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.message.MessageConfig;
import cn.callalin.android.message.MessageNotifier;
import cn.callalin.android.message.web.db.MessageDb;

@PageLayout("message__clean")
public class MessageCleanActivity extends StatusBarActivity {

    /**
     * Parent view for showing the confirmation popup at the bottom of the screen.
     */
    @ViewInject
    private View rootView;

    @ViewInject
    private ImageView ivBack;
    @ViewInject
    private View cleanMessageList;
    @ViewInject
    private View cleanIm;
    /**
     * Holds the popup currently shown so its button listeners can dismiss it; each click on a
     * clean row replaces it with a new instance.
     */
    private PopupWindow popupWindow;

    @Override
    public String getStatName() {
        return CallalinConfig.getContext().getString(R.string.message__clean);
    }

    /**
     * The flag passed on selects the mode: true clears the message groups and the IM list, while
     * false clears only the IM list.
     */
    @ClickBinding(value = {"iv_back", "clean_message_list", "clean_im"})
    public void onClicked(View v) {
        int id = v.getId();
        if(id == R.id.iv_back) {
            onBackPressed();
        } else if(id == R.id.clean_message_list) {
            showCleanPopup(v, true);
        } else if(id == R.id.clean_im) {
            showCleanPopup(v, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tab id 2 in the hidden set removes the IM clean row, so IM-only mode cannot be reached
        // from this screen.
        if(MessageConfig.getConfig().getHideTabs().contains(2)) {
            findViewById(R.id.clean_im).setVisibility(View.GONE);
        }
    }

    private void showCleanPopup(final View anchor, final boolean cleanMessageList) {
        final View popView = LayoutInflater.from(anchor.getContext()).inflate(R.layout.message__clean_pop_window, null);
        final View cancel = popView.findViewById(R.id.cancel);
        final View confirm = popView.findViewById(R.id.confirm);
        final View topView = popView.findViewById(R.id.top_view);
        final TextView tvContent = ((TextView) popView.findViewById(R.id.content));
        if(cleanMessageList) {
            tvContent.setText(getString(R.string.message__clean_list_content));
        } else {
            tvContent.setText(getString(R.string.message__clean_im_content));
        }
        // MATCH_PARENT in both directions and focusable true make the popup cover the screen and
        // take input. The top view is the area outside the dialog, and a tap on it cancels just
        // like the cancel button.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the clear starts, so it closes at once even though
                // the work finishes later on a background task.
                popupWindow.dismiss();
                clearMessages(cleanMessageList);
            }
        });
        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Any exception is logged at debug level and swallowed, so a failure skips the success toast
     * and the change notification.
     */
    private void clearMessages(final boolean cleanMessageList) {
        CallalinConfig.executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // Group items are wiped only in list mode; the broadcast and the IM list clear
                    // below run in both modes.
                    if(cleanMessageList) {
                        MessageDb.clearAllGroupItems();
                    }
                    // Other components are told about the clean before the IM table is actually
                    // emptied.
                    CallalinConfig.getBroadcastManager().sendBroadcast(new Intent("cn.callalin.android.im.message.clean"));
                    MessageDb.clearImList();
                    ToastUtils.showToast("清除成功");
                    // Registered observers can refresh only after both clears have finished.
                    MessageNotifier.notifyChanged();
                } catch (Exception e) {
                    LogUtils.debug("Exception", e);
                }
            }
        });
    }
}
