package cn.callalin.android.ui.framework.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** The adapter of a paged list: holds the rows shown so far. */
public abstract class PageListAdapter<M> extends BaseAdapter {

    private List<M> data = new ArrayList<>();

    public void setData(List<M> data) {
        this.data = data == null ? new ArrayList<M>() : data;
        notifyDataSetChanged();
    }

    public List<M> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public M getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
