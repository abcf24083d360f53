package cn.callalin.android.voyager.lib.business.ucenter.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.fragment.SafeFragment;
import cn.callalin.android.voyager.lib.framework.widget.CommonToolBar;

/**
 * Edits the nickname, 1 to 16 characters. It returns the name under "__nickname__" with RESULT_OK
 * only when it changed; otherwise the activity finishes with no result.
 */
public class NicknameEditFragment extends SafeFragment {

    private static final int MAX_LENGTH = 16;

    private String originalNickname;

    private EditText editText;
    private TextView countText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            originalNickname = getArguments().getString("__nickname__");
        }
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        CommonToolBar toolBar = (CommonToolBar) findView(R.id.common_toolbar);
        toolBar.setBottomLineVisibility(View.GONE);
        toolBar.setTitle("修改昵称");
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
                saveNickname();
            }
        });

        editText = (EditText) findView(R.id.et);
        countText = (TextView) findView(R.id.tv_num);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateCount(editable.length());
            }
        });
        if (!TextUtils.isEmpty(originalNickname)) {
            editText.setText(originalNickname);
            editText.setSelection(editText.getText().length());
        }
        updateCount(editText.getText().length());
    }

    private void updateCount(int count) {
        countText.setText(count + "/" + MAX_LENGTH);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.vyg__user_profile_desc_edit_fragment;
    }

    private void saveNickname() {
        String newNickname = editText.getText().toString().trim();
        if (TextUtils.isEmpty(newNickname)) {
            Toast.makeText(getActivity(), "昵称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (newNickname.length() > MAX_LENGTH) {
            Toast.makeText(getActivity(), "不能超过" + MAX_LENGTH + "个字", Toast.LENGTH_SHORT).show();
            return;
        }
        if (newNickname.equals(originalNickname)) {
            getActivity().finish();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("__nickname__", newNickname);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public String getStatName() {
        return "修改昵称页";
    }
}
