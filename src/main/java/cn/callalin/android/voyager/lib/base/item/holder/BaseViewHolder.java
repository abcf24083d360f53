/*
 * Base holder that inflates its own layout, chosen by getLayoutId, with the parent's context and
 * exposes the root as the item view for presenters.
 */
package cn.callalin.android.voyager.lib.base.item.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseViewHolder implements ItemView {
    public final View itemView;

    public BaseViewHolder(ViewGroup parent) {
        // getLayoutId runs here, before any subclass constructor body, so it must not read
        // subclass fields; attachToRoot false leaves adding the view to the caller.
        itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
    }

    public Context getContext() {
        return getView().getContext();
    }

    @Override
    public final View getView() {
        return itemView;
    }

    public final <V extends View> V findView(int id) {
        return this.itemView.findViewById(id);
    }

    public abstract int getLayoutId();
}
