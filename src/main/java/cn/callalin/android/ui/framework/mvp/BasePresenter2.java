/*
 * Base presenter holding a view provider and, when a subclass asks for it, forwarding attach and
 * detach of the view's root to overridable hooks; bindModel feeds it the model.
 */
package cn.callalin.android.ui.framework.mvp;

import android.view.View;

public abstract class BasePresenter2<V extends ViewProvider, M extends BaseModel> {
    protected V view;

    public BasePresenter2(final V view) {
        this.view = view;
        // needsAttachListener runs inside this constructor, before subclass fields are
        // initialized, so an override must not depend on them, and getView must already return a
        // non-null view.
        if (needsAttachListener()) {
            View rootView = view.getView();
            rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    onViewAttached(v);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    onViewDetached(v);
                }
            });
        }
    }

    /**
     * 无参初始化，不需要Model
     */
    public void onInit() {
        // do nothing here.
    }

    /**
     * 绑定到Model，可用于初始化页面
     */
    public abstract void bindModel(M model);

    protected void onViewAttached(View view) {
        // do nothing here.
    }

    protected void onViewDetached(View view) {
        // do nothing here.
    }

    protected boolean needsAttachListener() {
        return false;
    }
}
