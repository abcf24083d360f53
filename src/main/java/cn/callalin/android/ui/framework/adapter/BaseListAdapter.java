package cn.callalin.android.ui.framework.adapter;

import android.view.View;
import android.view.ViewGroup;

import cn.callalin.android.ui.framework.mvp.BaseModel;
import cn.callalin.android.ui.framework.mvp.BasePresenter2;
import cn.callalin.android.ui.framework.mvp.ViewProvider;

/** A paged list whose rows are a view and the presenter that binds the row's model. */
public abstract class BaseListAdapter<M extends BaseModel> extends PageListAdapter<M> {

    protected abstract ViewProvider newView(ViewGroup parent, int index);

    protected abstract BasePresenter2 newPresenter(View view, int index);

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        BasePresenter2 presenter;
        if (view == null) {
            view = newView(parent, position).getView();
            presenter = newPresenter(view, position);
            view.setTag(presenter);
        } else {
            presenter = (BasePresenter2) view.getTag();
        }
        if (presenter != null) {
            presenter.bindModel((BaseModel) getItem(position));
        }
        return view;
    }
}
