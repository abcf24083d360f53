/*
 * Edit page for the profile description, opened by UserProfileActivity with the current text under
 * the "__description__" argument. It shows a live counter against a 40-character limit and
 * consumes Enter key events. On save it returns the new text to the host activity as RESULT_OK
 * under the same key. Leaving by the back icon, or saving unchanged text, finishes without setting
 * a result.
 */
package cn.callalin.android.voyager.lib.business.ucenter.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.fragment.SafeFragment;
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar;

public class DescriptionEditFragment extends SafeFragment {

    /**
     * Null when there are no arguments or no such key; compared with the edited text in
     * saveDescription.
     */
    private String originalDesc;

    private CommonToolBar toolBar;
    private EditText editText;
    private TextView countText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The key must match the one UserProfileActivity writes and the one saveDescription
            // returns.
            originalDesc = getArguments().getString("__description__");
        }
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        initToolBar();

        editText = (EditText) findView(R.id.et);
        countText = (TextView) findView(R.id.tv_num);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // String.length counts UTF-16 units, so a character outside the Basic Multilingual
            // Plane counts as two toward the 40.
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (TextUtils.isEmpty(text)) {
                    updateCount(0);
                } else {
                    updateCount(text.length());
                }
            }
        });

        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true consumes Enter events, both down and up; every other key passes
                // through to the EditText.
                return keyCode == KeyEvent.KEYCODE_ENTER;
            }
        });

        // Prefills only non-empty text; the cursor is moved to the end so typing appends to the
        // existing description.
        if (!TextUtils.isEmpty(originalDesc)) {
            editText.setText(originalDesc);
            int count = editText.getText().length();
            editText.setSelection(count);
            updateCount(count);
        }
    }

    private void updateCount(int count) {
        // Shows, for example, "12/40"; the 40 matches the limit checked in saveDescription.
        countText.setText(String.valueOf(count + "/40"));
    }

    private void initToolBar() {
        toolBar = (CommonToolBar) findView(R.id.common_toolbar);
        toolBar.setBottomLineVisibility(View.GONE);
        toolBar.setTitle("个人简介");
        toolBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        toolBar.setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDescription();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.vyg__user_profile_desc_edit_fragment;
    }

    private void saveDescription() {
        String newDesc = editText.getText().toString();
        if (TextUtils.isEmpty(newDesc)) {
            newDesc = "";
        }
        // The limit is enforced only here, so longer text can be typed but not saved. With 41
        // characters a toast appears and the page stays open.
        if (newDesc.length() > 40) {
            Toast.makeText(getActivity(), "不能超过40个字", Toast.LENGTH_SHORT).show();
            return;
        }

        // Unchanged text closes the page with no result, so the caller's RESULT_OK branch does not
        // run and nothing is sent to the server.
        if (newDesc.equals(originalDesc)) {
            getActivity().finish();
            return;
        }

        // An empty string is returned as is, which lets the user clear the description.
        Intent intent = new Intent();
        intent.putExtra("__description__", newDesc);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public String getStatName() {
        return "修改个人简介页";
    }
}
