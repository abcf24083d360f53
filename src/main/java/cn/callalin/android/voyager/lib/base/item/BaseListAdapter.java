/*
 * Keeps the adapter's rows in one list and offers edits that change it and then notify
 * RecyclerView. Most edits create the list when it is null, ignore an empty input and call
 * notifyDataSetChanged; appendItemsAt notifies an inserted range instead. setItems adopts the
 * caller's list itself, so later edits through the adapter change that list too. getItem returns
 * null for out-of-range positions.
 */
package cn.callalin.android.voyager.lib.base.item;

import android.support.v7.widget.RecyclerView;

import cn.callalin.android.core.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter基类, 具备对列表数据处理(增删改查)
 */
public abstract class BaseListAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {
    protected List<T> items;
    // ------------------------- 列表数据处理，增删改查 -------------------------

    /**
     * 在列表的最前端插入数据
     */
    public void insertItemsAtHead(List<T> list) {
        if (!CollectionUtils.isEmpty(list)) {
            if (items == null) {
                items = new ArrayList<>();
            }
            // Inserting at 0 keeps the new items in their own order ahead of the old ones; for
            // example [c, d] with [a, b] inserted gives [a, b, c, d].
            items.addAll(0, list);
            notifyDataSetChanged();
        }
    }

    /**
     * 在列表的末尾追加数据
     */
    public void appendItems(final List<T> list) {
        if (!CollectionUtils.isEmpty(list)) {
            if (items == null) {
                items = new ArrayList<>();
            }
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * 在列表的末尾追加数据，position为通知位置相对原有末尾的偏移
     */
    public void appendItemsAt(final List<T> list, int position) {
        if (!CollectionUtils.isEmpty(list)) {
            if (items == null) {
                items = new ArrayList<>();
            }
            // start is the old size. For example, 10 old items and position 2 give 12, and 3 new
            // items are notified as inserted at 12, 13 and 14.
            int start = items.size();
            items.addAll(list);
            notifyItemRangeInserted(start + position, list.size());
        }
    }

    public void removeItem(int position) {
        // -1 means the last item: with 5 items it becomes 4. Any other out-of-range position is
        // ignored without a notification.
        if (position == -1 && getItemCount() > 0) {
            position = getItemCount() - 1;
        }
        if (position > -1 && position < getItemCount()) {
            // An int argument makes List.remove remove by index.
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
        }
        // Notifies even when there was no list to clear.
        notifyDataSetChanged();
    }

    /**
     * 设置传入的modelData数据并刷新列表
     */
    public void setItems(List<T> items) {
        if (items == null) {
            throw new IllegalArgumentException("modelData must not be null");
        }
        // Stores the caller's list, not a copy.
        this.items = items;
        notifyDataSetChanged();
    }

    public void replaceItems(List<T> list) {
        if (items == null) {
            items = new ArrayList<>();
        }
        // Clears in place, so a list that was handed in through setItems is emptied and refilled
        // too.
        items.clear();
        if (CollectionUtils.isNotEmpty(list)) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * The same list as getItems; many pages read it as dataList.
     */
    public List<T> getDataList() {
        return items;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        // Out of range gives null; for example, with 3 items, positions 3 and -1 both return null.
        return position < items.size() && position >= 0 ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public BaseListAdapter() {
        // Starts with an empty list, so the count is 0 before any data arrives.
        this(new ArrayList<T>());
    }

    public BaseListAdapter(List<T> items) {
        // The list may be null; getItemCount treats that as 0, and the add methods create a new
        // list.
        this.items = items;
    }
}
