/*
 * Keeps a button's enabled state in step with whether an EditText holds any text: the constructor
 * applies the state once for the current content, and afterTextChanged reapplies it on each edit,
 * dimming the button to half alpha while it is disabled.
 */
package cn.callalin.android.account.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import cn.callalin.android.core.utils.StringUtils;

/**
 * 监听EditText的输入
 *
 */
public class ButtonStateWatcher implements TextWatcher {

    private EditText editText;
    private Button button;

    public ButtonStateWatcher(EditText editText, Button button) {
        this.editText = editText;
        this.button = button;

        // Applies the state now, since afterTextChanged only fires on later edits; the constructor
        // does not register itself as the EditText's watcher, so the caller must add it.
        String content = editText.getText().toString();
        if (StringUtils.isNotEmpty(content)) {
            enable();
        } else {
            disable();
        }
    }

    public void enable() {
        button.setAlpha(1);
        button.setEnabled(true);
    }

    public void disable() {
        button.setAlpha(0.5f);
        button.setEnabled(false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String content = editText.getText().toString();
        if (StringUtils.isNotEmpty(content)) {
            enable();
        } else {
            disable();
        }
    }
}
