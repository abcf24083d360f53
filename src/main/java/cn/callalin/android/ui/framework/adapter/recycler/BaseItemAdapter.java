package cn.callalin.android.ui.framework.adapter.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.callalin.android.ui.framework.mvp.BaseModel;
import cn.callalin.android.ui.framework.mvp.BasePresenter2;
import cn.callalin.android.ui.framework.mvp.ViewProvider;

import java.util.ArrayList;
import java.util.List;

/** A RecyclerView adapter whose rows are a view and the presenter that binds the row's model. */
public abstract class BaseItemAdapter<M extends BaseModel> extends RecyclerView.Adapter<BaseItemAdapter.ItemHolder> {

    private List<M> data = new ArrayList<>();

    public void setData(List<M> data) {
        this.data = data == null ? new ArrayList<M>() : data;
        notifyDataSetChanged();
    }

    protected abstract ViewProvider createView(ViewGroup parent, int viewType);

    protected abstract BasePresenter2<?, ?> createPresenter(ViewProvider viewProvider, int viewType);

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewProvider viewProvider = createView(parent, viewType);
        return new ItemHolder(viewProvider, createPresenter(viewProvider, viewType));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(ItemHolder holder, int position) {
        ((BasePresenter2<?, M>) holder.presenter).bindModel(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        final BasePresenter2<?, ?> presenter;

        ItemHolder(ViewProvider viewProvider, BasePresenter2<?, ?> presenter) {
            super(viewProvider.getView());
            this.presenter = presenter;
        }
    }
}
