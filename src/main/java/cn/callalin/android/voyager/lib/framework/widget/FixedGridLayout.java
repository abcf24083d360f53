/*
 * Fills a GridLayout from a GridAdapter and reuses the existing children by index. setAdapter
 * first grows the row and column counts to what the adapter asks for, and it never shrinks them.
 * It then asks the adapter for a view at each position, passing the child already at that index as
 * convertView, and adds only the views that are new. Any children past the new item count are then
 * removed. A null adapter clears all children.
 */
package cn.callalin.android.voyager.lib.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

public class FixedGridLayout extends GridLayout {

    public FixedGridLayout(Context context) {
        super(context);

    }

    public FixedGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public FixedGridLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setAdapter(GridAdapter adapter) {
        if (adapter == null) {
            removeAllViews();
            return;
        }

        int rowCount = getRowCount();
        int newRowCount = adapter.getRowCount();
        // The grid only grows: with 3 rows set and an adapter reporting 2, the grid keeps 3 rows,
        // so old empty cells can remain.
        if (newRowCount > rowCount) {
            setRowCount(newRowCount);
        }

        int columnCount = getColumnCount();
        int newColumnCount = adapter.getColumnCount();
        if (newColumnCount > columnCount) {
            setColumnCount(newColumnCount);
        }

        int newItemCount = adapter.getItemCount();
        int originItemCount = getChildCount();
        for (int i = 0; i < newItemCount; i++) {
            View convertView = null;
            if (i < originItemCount) {
                convertView = getChildAt(i);
            }
            // For positions below the current child count, the adapter receives the existing child
            // and is expected to fill it in place.
            View view = adapter.getView(this, convertView, i);
            // When a convertView was passed, the returned view is not added, so a different view
            // returned for such a position never reaches the grid.
            if (convertView == null) {
                addView(view);
            }
        }

        if (originItemCount > newItemCount) {
            // Removes from the end backwards so the remaining indices stay valid: with 5 children
            // and 3 items, index 4 goes first, then index 3.
            for (int i = originItemCount - 1; i >= newItemCount; i--) {
                removeViewAt(i);
            }
        }
    }

    public interface GridAdapter {

        View getView(ViewGroup parent, View convertView, int position);

        int getItemCount();

        int getRowCount();

        int getColumnCount();

    }
}
