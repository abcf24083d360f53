/*
 * Screen for naming one click event, whose id arrives in the clickEventID intent extra. Each time
 * it resumes while logged in, it loads the event's record on a background task and switches the
 * layout from the result. An existing name is shown read-only; a missing record shows the name
 * input and the add button. Adding asks for confirmation in a dialog, posts the name in the
 * background and closes the screen on success. The disable button turns edit mode off, closes the
 * screen and schedules edit mode to be turned back on.
 */
package cn.callalin.android.core.stat.oort.clicklog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.api.data.CheckType;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.EditModeSwitch;
import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.config.StatusBarActivity;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.framework.core.R;

public class ClickEventEditActivity extends StatusBarActivity implements View.OnClickListener {

    private String eventId;
    private TextView eventIdView;
    private TextView eventNameView;
    private EditText eventNameInput;
    private View addButton;
    private View disableButton;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.core__activity_edit_click_event);

        eventId = getIntent().getStringExtra("clickEventID");
        eventIdView = (TextView) findViewById(R.id.event_id);
        eventNameView = (TextView) findViewById(R.id.event_name);
        eventNameInput = (EditText) findViewById(R.id.event_name_input);
        addButton = findViewById(R.id.add);
        disableButton = findViewById(R.id.disable);
        loadingView = findViewById(R.id.loading);

        eventIdView.setText(eventId);

        addButton.setOnClickListener(this);
        disableButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading runs on every resume, so coming back from the login screen after signing in
        // reloads the event. When the user is not logged in, the login flow starts instead.
        if (AccountManager.getInstance().isLoggedIn()) {
            loadClickEvent();
        } else {
            AccountManager.getInstance().startLoginWithCheck(this, CheckType.TRUE, ClickEventEditActivity.class.getSimpleName());
        }
    }

    /**
     * 加载埋点事件
     */
    private void loadClickEvent() {
        // The loading indicator stays visible until showEventModel hides it in the posted
        // callback.
        loadingView.setVisibility(View.VISIBLE);
        CallalinConfig.executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // The request runs inside the executed task, and view updates are handed to
                    // ToastUtils.post rather than made here.
                    final ClickEventModel event = new ClickEventApi().createRequest(eventId);
                    ToastUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            showEventModel(event);
                        }
                    });
                } catch (ApiException e) {
                    // An API error is treated as the event having no record yet, so the screen
                    // offers the input for naming it.
                    ToastUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            showEventModel(null);
                        }
                    });
                } catch (Exception e) {
                    // Any other failure is logged, shown as a toast, and closes the screen.
                    ToastUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.error("CLICK_EVENT", "载入埋点配置失败", e);
                            ToastUtils.showToast("载入埋点配置失败");
                            finish();
                        }
                    });
                }
            }
        });
    }

    private void showEventModel(ClickEventModel model) {
        loadingView.setVisibility(View.GONE);
        // A non-null model means the event already has a name, so it is shown and the controls for
        // adding one are hidden.
        if (model != null) {
            String clientEventName = model.getClientEventName();
            eventNameView.setVisibility(View.VISIBLE);
            eventNameView.setText(clientEventName);
            eventNameInput.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
        } else {
            eventNameView.setVisibility(View.GONE);
            eventNameInput.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == addButton) {
            showAddDialog();
        } else if (v == disableButton) {
            disableEditMode();
        }
    }

    /**
     * 临时禁用编辑模式
     */
    private void disableEditMode() {
        // Edit mode is turned off before the screen finishes. The posted runnable turns it back on
        // after the delay passed below, even though the activity is gone by then.
        EditModeSwitch.setEnabled(false);
        ToastUtils.showToast("已临时禁用编辑模式，持续30000秒");
        finish();
        ToastUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                EditModeSwitch.setEnabled(true);
            }
        }, 30 * 1000L);
    }

    /**
     * 显示添加事件dialog
     */
    private void showAddDialog() {
        // The name is trimmed once, before the dialog, so the confirmation message and the posted
        // value are the same text. An empty input is not rejected.
        final String name = eventNameInput.getEditableText().toString().trim();
        new AlertDialog.Builder(this)
                .setMessage("确定给点击事件" + eventId + "取名为" + name)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CallalinConfig.executeTask(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // On success the screen closes from the posted callback. On
                                    // failure it stays open with the typed name, so the user can
                                    // confirm again.
                                    new ClickEventApi().addEvent(eventId, name);
                                    ToastUtils.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            LogUtils.error("CLICK_EVENT", "添加埋点配置成功");
                                            finish();
                                        }
                                    });
                                } catch (Exception e) {
                                    LogUtils.error("CLICK_EVENT", "添加埋点配置失败", e);
                                    ToastUtils.showToast("添加埋点配置失败");
                                }
                            }
                        });
                    }
                })
                .show();
    }

    @Override
    public String getStatName() {
        return "埋点";
    }

}
