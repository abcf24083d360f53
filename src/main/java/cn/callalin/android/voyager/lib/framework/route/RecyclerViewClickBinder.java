/*
 * Adds item click and long-click callbacks to a RecyclerView, reporting the adapter position of
 * the touched child. One binder lives per RecyclerView, kept as a view tag, so bind returns the
 * same instance each time. It listens for child attachment and puts two shared forwarder listeners
 * on each child. The forwarders look up the child's view holder and pass its position on to
 * whichever callbacks are set.
 */
package cn.callalin.android.voyager.lib.framework.route;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.callalin.android.voyager.lib.R;

public class RecyclerViewClickBinder {

    public interface ItemClickListener {
        void onItemClick(RecyclerView parent, int position, View view);
    }

    public interface ItemLongClickListener {
        boolean onItemLongClick(RecyclerView parent, int position, View view);
    }

    private final RecyclerView recyclerView;

    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;

    private RecyclerViewClickBinder(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The tag is set before bind returns, so later bind calls on the same view find this
        // instance instead of adding a second attach listener.
        recyclerView.setTag(R.id.vyg__recycler_view_click_event, this);
        recyclerView.addOnChildAttachStateChangeListener(scrollListener);
    }

    public static RecyclerViewClickBinder bind(RecyclerView recyclerView) {
        RecyclerViewClickBinder binder = (RecyclerViewClickBinder) recyclerView.getTag(R.id.vyg__recycler_view_click_event);
        if (binder == null) {
            binder = new RecyclerViewClickBinder(recyclerView);
        }
        return binder;
    }

    public static void unbind(RecyclerView recyclerView) {
        if (recyclerView != null) {
            RecyclerViewClickBinder binder = (RecyclerViewClickBinder) recyclerView.getTag(R.id.vyg__recycler_view_click_event);
            if (binder != null) {
                binder.detach(recyclerView);
            }
        }
    }

    public RecyclerViewClickBinder setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        bindAttachedChildren();
        return this;
    }

    public RecyclerViewClickBinder setItemLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
        bindAttachedChildren();
        return this;
    }

    // Children attached before a listener was set get the forwarders too
    private void bindAttachedChildren() {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            scrollListener.onChildViewAttachedToWindow(recyclerView.getChildAt(i));
        }
    }

    private View.OnClickListener itemClickForwarder = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(view);
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter has
                // pending changes, so callbacks may receive -1.
                itemClickListener.onItemClick(recyclerView, vh.getAdapterPosition(), view);
            }
        }
    };

    private View.OnLongClickListener itemLongClickForwarder = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (itemLongClickListener != null) {
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(view);
                return itemLongClickListener.onItemLongClick(recyclerView, vh.getAdapterPosition(), view);
            }
            // With no long-click callback this returns false, so the event is not consumed and
            // normal handling goes on.
            return false;
        }
    };

    // Attaches the click forwarders to each child view as it is attached
    private RecyclerView.OnChildAttachStateChangeListener scrollListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // A forwarder is set only once its callback exists. If a callback is later set to
            // null, the forwarders stay on the views, and their null checks make them do nothing
            // or return false.
            if (itemClickListener != null) {
                view.setOnClickListener(itemClickForwarder);
            }
            if (itemLongClickListener != null) {
                view.setOnLongClickListener(itemLongClickForwarder);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {

        }
    };

    /**
     * Forwarders already placed on child views stay there. Because the tag is cleared, a later
     * bind creates a new binder.
     */
    private void detach(RecyclerView recyclerView) {
        recyclerView.removeOnChildAttachStateChangeListener(scrollListener);
        recyclerView.setTag(R.id.vyg__recycler_view_click_event, null);
    }
}
