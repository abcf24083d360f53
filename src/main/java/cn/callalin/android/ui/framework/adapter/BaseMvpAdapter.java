package cn.callalin.android.ui.framework.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.callalin.android.ui.framework.mvp.BaseModel;
import cn.callalin.android.ui.framework.mvp.BasePresenter2;
import cn.callalin.android.ui.framework.mvp.ViewProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter whose rows are a view and a presenter that binds the row's model; a row
 * type without a presenter is only shown.
 */
public abstract class BaseMvpAdapter<M extends BaseModel> extends RecyclerView.Adapter<BaseMvpAdapter.Holder> {

    protected List<M> dataList = new ArrayList<>();

    public void setData(List<M> data) {
        dataList = data == null ? new ArrayList<M>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = createItemView(parent, viewType).getView();
        return new Holder(view, createHolder(view, viewType));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(Holder holder, int position) {
        if (holder.presenter != null) {
            holder.presenter.bindModel(dataList.get(position));
        }
    }

    protected abstract ViewProvider createItemView(ViewGroup parent, int viewType);

    protected abstract BasePresenter2 createHolder(View itemView, int viewType);

    public static class Holder extends RecyclerView.ViewHolder {
        final BasePresenter2 presenter;

        Holder(View itemView, BasePresenter2 presenter) {
            super(itemView);
            this.presenter = presenter;
        }
    }
}
