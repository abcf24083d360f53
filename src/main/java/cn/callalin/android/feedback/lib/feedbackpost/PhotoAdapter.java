/*
 * Adapter for the photo grid; it creates a PhotoItemView for each row and pairs it with a
 * PhotoItemPresenter that receives the adapter's delete listener.
 */
package cn.callalin.android.feedback.lib.feedbackpost;

import android.view.ViewGroup;

import cn.callalin.android.feedback.lib.feedbackpost.model.PhotoItemModel;
import cn.callalin.android.feedback.lib.feedbackpost.presenter.PhotoItemPresenter;
import cn.callalin.android.feedback.lib.feedbackpost.view.PhotoItemView;
import cn.callalin.android.ui.framework.adapter.recycler.BaseItemAdapter;
import cn.callalin.android.ui.framework.mvp.BasePresenter2;
import cn.callalin.android.ui.framework.mvp.ViewProvider;

public class PhotoAdapter extends BaseItemAdapter<PhotoItemModel> {
    @Override
    protected ViewProvider createView(ViewGroup parent, int viewType) {
        return PhotoItemView.inflate(parent);
    }

    private PhotoItemPresenter.ItemDeleteListener itemListener;

    @Override
    protected BasePresenter2 createPresenter(ViewProvider view, int viewType) {
        PhotoItemPresenter presenter = new PhotoItemPresenter((PhotoItemView) view);
        // The listener is copied into each presenter when the presenter is made. setItemListener
        // must therefore run before rows are created; presenters made earlier keep the old value,
        // which is null if none was set.
        presenter.setDeleteListener(itemListener);
        return presenter;
    }

    public void setItemListener(PhotoItemPresenter.ItemDeleteListener itemListener) {
        this.itemListener = itemListener;
    }
}
