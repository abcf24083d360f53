package cn.callalin.android.core.api.callback;

import cn.callalin.android.core.api.exception.WeakRefLostException;

import java.lang.ref.WeakReference;

/**
 * 执行Callback <br >
 * <br >
 * # 内部持有对象的弱引用,减小了内存泄漏的可能 <br >
 * # 对象被回收后获取时抛出 WeakRefLostException <br >
 * # 使用时需注意
 *
 * @param <A> 被弱引用的对象类型
 * @param <T> 后台任务的结果类型
 */
public abstract class WeakRefCallback<A, T> implements ApiCallback<T> {

    /**
     * Held weakly so a pending task does not keep the object alive. Read it only through
     * getReferent.
     */
    private WeakReference<A> referent;

    public WeakRefCallback(A a) {
        this.referent = new WeakReference<A>(a);
    }

    protected A getReferent() {
        A a = referent.get();
        // A collected referent surfaces as WeakRefLostException, which AsyncRunner logs and
        // swallows instead of reporting it to onError.
        if (a == null) {
            throw new WeakRefLostException(" a is null ");
        }
        return a;
    }

    @Override
    public void onError(Exception ex) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinally() {
    }
}
