/*
 * Adds spacing between the cells of a RecyclerView grid whose items the photo adapter sorts into
 * groups, so that each group is laid out as its own grid. Offsets for each item come from its
 * index within its group. Rows inside a group get vertical gaps, with none above the group's first
 * row or below its last row. The columns share the horizontal gap between them.
 */
package cn.callalin.android.voyager.lib.framework.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.voyager.lib.business.route.detail.adapter.PhotoSelectAdapter;
import cn.callalin.android.voyager.lib.util.DisplayUtils;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int halfSpacing;
    private int remainderSpacing;
    private int spanCount;
    private PhotoSelectAdapter adapter;

    public GridSpacingItemDecoration(int spanCount, int spacing_dp, PhotoSelectAdapter adapter) {
        this.spanCount = spanCount;
        this.spacing = DisplayUtils.dpToPx((float) spacing_dp);
        // Odd spacing is split unevenly. For example, 5px gives a top of 2 and a bottom of 3, so
        // the gap between two rows still adds up to 5.
        this.halfSpacing = spacing / 2;
        this.remainderSpacing = spacing - halfSpacing;
        this.adapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view); // 获取position

        // Positions outside the adapter's data list, and items of view type 0, keep zero offsets.
        if (position < 0 || position >= adapter.getDataList().size() || CollectionUtils.isEmpty(adapter.getDataList())) {
            return;
        } else if (adapter.getItemViewType(position) == 0) {
            return;
        }
        int groupSize = adapter.getGroupSize(position);
        int indexInGroup = adapter.getIndexInGroup(position);

        int column = indexInGroup % spanCount; // item 所在列

        boolean isFirstRow = indexInGroup < spanCount; // 是否是第一行

        // 是否是最后一行
        int lastRowCount = groupSize % spanCount == 0 ? spanCount : groupSize % spanCount;
        indexInGroup++; // 将index 从 0 计算开始改为从 1 开始

        // With groupSize 7 and spanCount 3, lastRowCount is 1. Index 6 becomes 7, and 7 - 7 = 0 <
        // 1, so it is in the last row; index 5 becomes 6, and 1 ≥ 1, so it is not.
        boolean isLastRow = groupSize - indexInGroup >= lastRowCount ? false : true;

        outRect.top = isFirstRow ? 0 : halfSpacing;  //第一行的上边距设置为 0
        outRect.bottom = isLastRow ? 0 : remainderSpacing;  // 最后一行的下边距设置为 0

        // With spanCount 3 and spacing 30, the columns get left/right of 0/20, 10/10 and 20/0.
        // Each gap between neighbours is then 30 and both outer edges are 0.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
    }
}
