/*
 * Builds RecyclerView rows from view models whose type enum ordinal serves as the view type.
 * Creating a holder first makes a view: built-in ones for NO_DATA and NET_ERROR, otherwise one
 * from the subclass, and otherwise an unrecognized placeholder. It then makes a presenter for the
 * same type and wraps both in an ItemViewHolder. Binding hands the model at the position to that
 * presenter.
 */
package cn.callalin.android.voyager.lib.base.item;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.callalin.android.ui.framework.mvp.ViewProvider;
import cn.callalin.android.voyager.lib.base.item.adapter.BaseItemPresenter;
import cn.callalin.android.voyager.lib.base.item.adapter.EmptyItemPresenter;
import cn.callalin.android.voyager.lib.base.item.adapter.NetErrorItemPresenter;
import cn.callalin.android.voyager.lib.base.item.adapter.NoDataItemPresenter;
import cn.callalin.android.voyager.lib.base.item.holder.ErrorPageViewHolder;
import cn.callalin.android.voyager.lib.base.item.holder.ErrorViewHolder;
import cn.callalin.android.voyager.lib.base.item.holder.ItemView;
import cn.callalin.android.voyager.lib.base.item.holder.UnrecognizedItemViewHolder;
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;

/**
 * adapter基类
 */
public abstract class BaseItemAdapter<M extends VygBaseItemViewModel> extends BaseListAdapter<RecyclerView.ViewHolder, M> {
    /**
     * Read when a NO_DATA presenter is created, so changing it afterwards doesn't reach presenters
     * that already exist; the same holds for retryClickListener and NET_ERROR.
     */
    protected View.OnClickListener itemClickListener;
    protected View.OnClickListener retryClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns holders from
        // createItemViewHolder.
        bindItemViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemViewHolder(viewGroup, viewType);
    }

    public BaseItemAdapter() {
    }

    public BaseItemAdapter(View.OnClickListener itemClickListener, View.OnClickListener retryClickListener) {
        this.itemClickListener = itemClickListener;
        this.retryClickListener = retryClickListener;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setRetryClickListener(View.OnClickListener retryClickListener) {
        this.retryClickListener = retryClickListener;
    }

    public ItemViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
        ViewProvider itemView = createItemView(viewGroup, viewType);
        BaseItemPresenter itemPresenter = createItemPresenter(itemView, viewType);
        return new ItemViewHolder(itemView.getView(), itemPresenter);
    }

    public void bindItemViewHolder(ItemViewHolder holder, int position) {
        // A subclass presenter may be null; such a row is left unbound.
        if (holder.presenter != null) {
            bindItem(holder.presenter, getItem(position), position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        VygBaseItemViewModel mBaseModel = items.get(position);
        // The enum ordinal becomes the view type, and createItemView and createItemPresenter turn
        // it back into the enum with values()[viewType].
        return mBaseModel.type.ordinal();
    }

    protected void bindItem(BaseItemPresenter itemPresenter, M model, int position) {
        // model如果有差异化逻辑，需要自行指定
        itemPresenter.bind(model, position);
    }

    private final ViewProvider createItemView(ViewGroup viewGroup, int viewType) {
        ViewProvider itemView = null;
        VygBaseItemViewModel.Type type = VygBaseItemViewModel.Type.values()[viewType];
        switch (type) {
            case NO_DATA:
                itemView = new ErrorPageViewHolder(viewGroup);
                break;
            case NET_ERROR:
                itemView = new ErrorViewHolder(viewGroup);
                break;
        }
        // The subclass is asked only for types other than the two built-in ones.
        if (itemView == null) {
            // 交由子类创建
            itemView = createCustomItemView(viewGroup, viewType);
        }
        if (itemView == null) {
            // 最后都没创建出控件，则创建空View
            itemView = new UnrecognizedItemViewHolder(viewGroup);
        }
        return itemView;
    }

    private final BaseItemPresenter createItemPresenter(ViewProvider itemView, int viewType) {
        BaseItemPresenter itemPresenter = null;
        VygBaseItemViewModel.Type type = VygBaseItemViewModel.Type.values()[viewType];
        switch (type) {
            case NO_DATA:
                itemPresenter = new NoDataItemPresenter((ErrorPageViewHolder) itemView, itemClickListener);
                break;
            case NET_ERROR:
                itemPresenter = new NetErrorItemPresenter((ErrorViewHolder) itemView, retryClickListener);
                break;
        }
        if (itemPresenter == null) {
            // Called for every type that isn't built in, including one that fell back to the
            // placeholder view.
            itemPresenter = createCustomPresenter((ItemView) itemView, viewType);
        }
        // The placeholder always gets EmptyItemPresenter, replacing whatever createCustomPresenter
        // returned.
        if (itemView instanceof UnrecognizedItemViewHolder) {
            itemPresenter = new EmptyItemPresenter((UnrecognizedItemViewHolder) itemView);
        }
        return itemPresenter;
    }

    /**
     * 子类创建自定义类型的Item View
     */
    protected abstract ItemView createCustomItemView(ViewGroup viewGroup, int viewType);

    protected abstract BaseItemPresenter createCustomPresenter(ItemView itemView, int viewType);

    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * Keeping the presenter on the holder lets binding reach it directly for the recycled
         * view.
         */
        public final BaseItemPresenter presenter;

        public ItemViewHolder(View itemView, BaseItemPresenter presenter) {
            super(itemView);
            this.presenter = presenter;
        }
    }

}
