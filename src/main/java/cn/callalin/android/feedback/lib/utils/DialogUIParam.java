package cn.callalin.android.feedback.lib.utils;

import android.content.Context;

import cn.callalin.android.feedback.lib.R;

/**
 * Texts of the quick feedback dialog. Empty title and button texts keep the layout's own.
 */
public class DialogUIParam {
    private String title;
    private String subTitle;
    private String hint;
    private String positiveBtnStr;
    private String negativeBtnStr;

    public DialogUIParam(Context context) {
        subTitle = context.getString(R.string.feedback_post_dialog_subtitle);
        hint = context.getString(R.string.feedback_post_dialog_hint);
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getHint() {
        return hint;
    }

    public String getPositiveBtnStr() {
        return positiveBtnStr;
    }

    public String getNegativeBtnStr() {
        return negativeBtnStr;
    }
}
