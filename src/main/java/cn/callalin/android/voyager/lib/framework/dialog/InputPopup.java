/*
 * Shows a full-screen text input popup over the current activity and reports the user's choice
 * through InputCallback. Callers use the setters and public fields first; show() reads them once
 * while inflating the layout, wiring the views and opening the window, so later changes don't
 * reach an open popup. Every tap goes through clickListener, which uses the views and popupWindow
 * that show() assigned, so the buttons work only after show(). Each show() inflates a new view
 * tree and replaces the previous popupWindow reference.
 */
package cn.callalin.android.voyager.lib.framework.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.callalin.android.core.config.CallalinConfig;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.framework.popup.SafePopupWindow;
import cn.callalin.android.voyager.lib.util.ToastUtils;

public class InputPopup {

    private PopupWindow popupWindow;

    private EditText inputEdit;
    private TextView wordCountView;
    private TextView yesButton, noButton;
    private ImageView closeButton;
    private LinearLayout checkBoxLayout;
    private ImageView checkBox;
    private TextView checkBoxTextView;
    private LinearLayout extraInfoLayout;

    private InputCallback callback;
    /**
     * Default button labels. show() applies a label only when it is non-empty, so setting null or
     * an empty string keeps the layout's own text.
     */
    private String yesText = "确认";
    private String noText = "取消";
    /**
     * Text placed in the field by show(). The user's edits are never written back here, so read
     * the result from onSubmit.
     */
    public String text;
    private String hint;
    private String discardConfirmText = "确认放弃吗";

    /**
     * 是否需要点击放弃按钮时出现确认对话框
     * true 点击放弃会弹出确认对话框
     * false 直接返回
     */
    private boolean confirmDiscard = false;

    /**
     * 勾选框文字
     */
    public String checkBoxText;

    /**
     * 是否显示勾选框
     */
    public boolean showCheckBox = false;

    /**
     * 是否显示关闭按钮
     */
    public boolean showClose = true;

    /**
     * 是否隐藏额外信息
     */
    public boolean hideExtraInfo = false;

    /**
     * 是否默认勾选
     * true 默认勾选
     * false 默认不勾选
     */
    public boolean checkedByDefault = false;

    /**
     * Caps the input length and sets the counter's denominator. It is read only in show(), so
     * setMaxLength has to be called before that.
     */
    private int maxLength = 50;

    public void setCallback(InputCallback callback) {
        this.callback = callback;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setYesText(String yesText) {
        this.yesText = yesText;
    }

    public void setNoText(String noText) {
        this.noText = noText;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void show() {
        View popView = LayoutInflater.from(CallalinConfig.getCurrentActivity()).inflate(R.layout.vyg__normal_input_pop, null);

        inputEdit = (EditText) popView.findViewById(R.id.edt_input);
        wordCountView = (TextView) popView.findViewById(R.id.tv_word_count);
        yesButton = (TextView) popView.findViewById(R.id.tv_yes);
        noButton = (TextView) popView.findViewById(R.id.tv_no);
        closeButton = (ImageView) popView.findViewById(R.id.img_close);
        checkBoxLayout = (LinearLayout) popView.findViewById(R.id.layout_check_box);
        checkBox = (ImageView) popView.findViewById(R.id.img_check_box);
        checkBoxTextView = (TextView) popView.findViewById(R.id.tv_check_box_text);
        extraInfoLayout = (LinearLayout) popView.findViewById(R.id.extra_info_Ll);

        // The watcher is added before the prefill below, so setText fires afterTextChanged; a
        // five-character prefill with maxLength 50 then shows 5/50 rather than 0/50.
        wordCountView.setText("0/" + maxLength);
        // LengthFilter also applies to setText, so prefilled text longer than maxLength is cut to
        // its first maxLength characters.
        InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
        inputEdit.setFilters(filters);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                wordCountView.setText(s.length() + "/" + maxLength);
            }
        });

        if (StringUtils.isNotEmpty(hint)) {
            inputEdit.setHint(hint);
        }

        if (StringUtils.isNotEmpty(text)) {
            inputEdit.setText(text);
            // Puts the cursor after the prefilled text.
            inputEdit.setSelection(inputEdit.getText().length());
        }

        if (StringUtils.isNotEmpty(yesText)) {
            yesButton.setText(yesText);
        }

        if (StringUtils.isNotEmpty(noText)) {
            noButton.setText(noText);
        }

        if (showClose) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }

        if (hideExtraInfo) {
            extraInfoLayout.setVisibility(View.GONE);
        } else {
            extraInfoLayout.setVisibility(View.VISIBLE);
        }

        // When showCheckBox is false, the box gets no click listener and checkedByDefault is
        // ignored. onSubmit still reports checkBox.isSelected(), which is then the layout's
        // initial state.
        if (showCheckBox) {
            checkBoxLayout.setVisibility(View.VISIBLE);
            checkBoxLayout.setOnClickListener(clickListener);
            if (StringUtils.isNotEmpty(checkBoxText)) {
                checkBoxTextView.setText(checkBoxText);
            }
            checkBox.setSelected(checkedByDefault);
        }

        yesButton.setOnClickListener(clickListener);
        noButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);

        // The window fills the screen in both directions and is focusable, which the EditText
        // needs to receive keyboard input.
        popupWindow = new SafePopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A fully transparent colour, so only the layout's own backgrounds are visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        // Anchored to the current activity's decor view at offset 0,0 with no gravity.
        popupWindow.showAtLocation(CallalinConfig.getCurrentActivity().getWindow().getDecorView(), 0, 0, 0);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Submit: when a callback is set, empty input shows a toast and returns, leaving the
            // popup open. With no callback the popup closes without any check.
            if (v == yesButton) {
                if (callback != null) {
                    if (StringUtils.isEmpty(inputEdit.getText().toString())) {
                        ToastUtils.showToast("你还未输入任何内容");
                        return;
                    }
                    // Reads the text and the checkbox selection at tap time; the popup is
                    // dismissed only after onSubmit returns.
                    callback.onSubmit(inputEdit.getText().toString(), checkBox.isSelected());
                }
                popupWindow.dismiss();
            } else if (v == noButton) { // 放弃!
                // With confirmation on, the dialog's confirm button calls onDiscard and dismisses
                // the popup. Its cancel button calls onCancel and leaves the popup open, so the
                // user can keep typing.
                if (confirmDiscard) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(CallalinConfig.getCurrentActivity());
                    dialog.setMessage(discardConfirmText);
                    dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (callback != null) {
                                callback.onDiscard();
                            }
                            popupWindow.dismiss();
                        }
                    });
                    dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (callback != null) {
                                callback.onCancel();
                            }
                        }
                    });
                    dialog.create().show();
                } else {
                    if (callback != null) {
                        callback.onDiscard();
                    }
                    popupWindow.dismiss();
                }
            } else if (v == closeButton) {
                if (callback != null) {
                    callback.onClose();
                }
                popupWindow.dismiss();
            } else if (v == checkBoxLayout) {
                // The image's selected state is the only checkbox state; it is toggled here and
                // read at submit.
                checkBox.setSelected(!checkBox.isSelected());
            }
        }
    };

    /**
     * At most one method fires per tap. onSubmit, onDiscard and onClose come just before the popup
     * is dismissed, while onCancel is raised only from the discard confirmation and leaves the
     * popup shown.
     */
    public interface InputCallback {

        /**
         * 确定回调
         *
         * @param content    用户文本输入
         * @param isChecked  是否勾选了勾选框
         */
        void onSubmit(String content, boolean isChecked);

        /**
         * 取消回调
         */
        void onCancel();

        /**
         * 放弃回调
         */
        void onDiscard();

        /**
         * 关闭回调
         */
        void onClose();

    }
}
