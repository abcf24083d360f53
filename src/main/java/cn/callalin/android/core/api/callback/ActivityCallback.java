package cn.callalin.android.core.api.callback;

import cn.callalin.android.core.api.exception.WeakRefLostException;
import cn.callalin.android.core.config.StatusBarActivity;

/**
 * 执行Callback <br >
 * <br >
 * # 内部持有 Activity 的弱引用,减小了内存泄漏的可能 <br >
 * # 但如果使用了callback,若其被回收后，无法收到回调,则可能会有其他的问题 <br >
 *
 * @param <A> Activity 类型
 * @param <T> 后台任务的结果类型
 */
public abstract class ActivityCallback<A extends StatusBarActivity, T> extends WeakRefCallback {

    /**
     * Reads through getActivity, so the finishing check applies wherever the referent is used.
     */
    @Override
    protected Object getReferent() {
        return getActivity();
    }

    public ActivityCallback(A activity) {
        super(activity);
    }

    /**
     * 获取 Activity，Activity 正在结束时抛出 WeakRefLostException
     */
    protected A getActivity() {
        // This throws WeakRefLostException if the activity was collected. A finishing activity
        // also counts as lost, so later callbacks stop early.
        A a = (A) super.getReferent();
        if (a.isFinishing()) {
            throw new WeakRefLostException("a is finishing");
        }
        return a;
    }
}
