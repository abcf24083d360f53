/*
 * Spaces the media cells of the album grid within their day section. Each cell's row and column
 * come from its position in the section's own list, not from its adapter position. Section headers
 * and items without a section list get no offsets.
 */
package cn.callalin.android.voyager.lib.business.album.content;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;
import cn.callalin.android.voyager.lib.util.DisplayUtils;

public class AlbumGridItemDecoration extends RecyclerView.ItemDecoration {

    private int halfGap;
    private int itemWidth;
    private int spanCount;
    private int bottomGap;
    private Paint paint;
    private AlbumAdapter adapterRef;

    public AlbumGridItemDecoration(int spanCount, int gapDP, AlbumAdapter adapter) {
        this.spanCount = spanCount;
        this.paint = new Paint();
        paint.setColor(Color.BLUE);
        itemWidth = DisplayUtils.dpToPx(gapDP);
        // itemWidth holds the gap in pixels. halfGap goes above rows and bottomGap below, and gap
        // - gap/2 keeps the two summing to the full gap even for odd values.
        halfGap = itemWidth / 2;
        bottomGap = itemWidth - halfGap;
        adapterRef = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        final int position = parent.getChildAdapterPosition(view);

        // only media items that belong to a section get offsets
        if (position < 0 || position >= adapterRef.getItems().size() || CollectionUtils.isEmpty(adapterRef.getItems())
                || adapterRef.getItems().get(position).type == VygBaseItemViewModel.Type.ALBUM_SECTION
                || CollectionUtils.isEmpty(adapterRef.getItems().get(position).albumViewModelList)) {
            return;
        }

        final int size = adapterRef.getItems().get(position).albumViewModelList.size() - 1;
        // Minus one skips the header at the start of the section list, giving a zero-based media
        // index.
        int itemNumber = adapterRef.getItems().get(position).albumViewModelList.indexOf(adapterRef.getItems().get(position)) - 1;
        int column = itemNumber % spanCount; // item column
        final boolean topLine = itemNumber < spanCount;
        // mod is the number of items in the last row. For 7 items in 3 columns it is 1, so only
        // index 6, with 7 - 6 <= 1, counts as the bottom row.
        final int mod = size % spanCount == 0 ? spanCount : size % spanCount;
        final boolean bottomLine = (size - itemNumber) <= mod;

        outRect.top = topLine ? 0 : halfGap;
        outRect.bottom = bottomLine ? 0 : bottomGap;
        // Splits the gap so every column loses the same width; a 12 px gap over 3 columns gives
        // left/right of 0/8, 4/4 and 8/0.
        outRect.left = itemWidth * column / spanCount;
        outRect.right = itemWidth - (column + 1) * itemWidth / spanCount;
    }
}
