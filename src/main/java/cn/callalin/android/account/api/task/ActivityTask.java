/*
 * Base for background tasks tied to an account activity. With a non-empty action message, a
 * progress dialog opens in onStart and closes in onFinally. Errors become a short toast.
 */
package cn.callalin.android.account.api.task;

import android.widget.Toast;

import cn.callalin.android.account.activity.BaseAccountActivity;
import cn.callalin.android.core.api.callback.ActivityCallback;
import cn.callalin.android.core.utils.StringUtils;

public abstract class ActivityTask<A extends BaseAccountActivity, T> extends ActivityCallback<A, T> {

    private String message;// 展示的正在做什么动作

    public ActivityTask(A activity, String message) {
        super(activity);
        this.message = message;
    }

    @Override
    public void onFinally() {
        if (!StringUtils.isEmpty(message)) {
            getActivity().dismissProgress();
        }
    }

    @Override
    public void onStart() {
        if (!StringUtils.isEmpty(message)) {
            getActivity().showProgress("正在" + message + "...");
        }
    }

    @Override
    public void onError(Exception e) {
        BaseAccountActivity activity = getActivity();
        String msg = e.getMessage();
        // Uses a generic network-failure text when the exception message is null or empty.
        Toast.makeText(activity, StringUtils.isEmpty(msg) ? "网络连接失败" : msg, Toast.LENGTH_SHORT).show();
    }

}
