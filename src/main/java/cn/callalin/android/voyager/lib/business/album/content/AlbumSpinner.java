/*
 * Drives the album dropdown in the header: a title and an arrow that open a list of albums, and a
 * backdrop view that closes it. The fragment fills it from the album cursor with loadAlbums, marks
 * the current album with setSelectedAlbum and redraws it with refresh. Picking a row collapses the
 * list, sets the title and reports the album to the listener, which reloads the grid. bindViews
 * supplies the title, arrow and container, so it must be called before the list is opened or a
 * title is shown.
 */
package cn.callalin.android.voyager.lib.business.album.content;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.business.album.internal.entity.Album;
import cn.callalin.android.voyager.lib.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumSpinner {

    private OnAlbumSelectedListener selectListener;
    // widget
    private LinearLayout spinnerLayout;
    private ListView listView;
    // adapter
    private AlbumListAdapter albumAdapter;
    private ViewGroup spinnerContainer;

    private TextView titleView;
    private ImageView arrowView;

    /**
     * Passed in apart from spinnerLayout; its click listener is set on expand and removed on
     * collapse.
     */
    private View bottomView;

    private View.OnClickListener bottomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            collapseList();
        }
    };

    public void setOnAlbumSelectedListener(OnAlbumSelectedListener listener) {
        this.selectListener = listener;
    }

    /**
     * Replaces the album list without notifying the list view; refresh or selectItem redraws it. A
     * null or empty cursor leaves no albums.
     */
    public void loadAlbums(Cursor albumCursor) {
        List<Album> albums = new ArrayList<>();
        if (albumCursor != null && albumCursor.moveToFirst()) {
            do {
                Album album = Album.fromCursor(albumCursor);
                albums.add(album);
            } while (albumCursor.moveToNext());
        }
        albumAdapter.setAlbums(albums);
    }

    public void setSelectedAlbum(Album selected) {
        albumAdapter.setSelectedAlbum(selected);
    }

    /**
     * Changes only the first album, and only if it is the date-range one; its row shows the change
     * on the next refresh.
     */
    public void updateFirstAlbumCover(String cover, int count) {
        List<Album> albums = albumAdapter.getAlbums();
        if (CollectionUtils.isNotEmpty(albums) && albums.get(0).isDateRange()) {
            albums.get(0).setPath(cover);
            albums.get(0).setCount(count);
        }
    }

    public void refresh() {
        albumAdapter.notifyDataSetChanged();
    }

    public AlbumSpinner(Context context, LinearLayout layout, View bottomView) {
        this.spinnerLayout = layout;
        this.bottomView = bottomView;
        // This bottom view inside the dropdown layout closes the list for as long as the spinner
        // lives.
        spinnerLayout.findViewById(R.id.album_spinner_bottom_view).setOnClickListener(bottomClickListener);
        this.albumAdapter = new AlbumListAdapter(context, new ArrayList<Album>());
        this.listView = (ListView) spinnerLayout.findViewById(R.id.album_spinner_list);
        listView.setAdapter(albumAdapter);
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            // Collapses first, then selectItem sets the title and tells the listener.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                collapseList();
                selectItem(position);
            }
        });
    }

    /**
     * Also called by the fragment to switch albums from code. The title is set from the album at
     * position, then the listener marks it selected through showAlbum, so the redraw that follows
     * shows the new highlight.
     */
    public void selectItem(int position) {
        showSelectedTitle(spinnerLayout.getContext(), position);
        Album album = albumAdapter.getAlbums().get(position);
        if (selectListener != null) {
            selectListener.onAlbumSelected(album);
        }
        albumAdapter.notifyDataSetChanged();
    }

    private void showSelectedTitle(Context context, int position) {
        String title = albumAdapter.getAlbums().get(position).getDisplayName();
        titleView.setText(title);
    }

    /**
     * Moves the list to position and shows that album's title without telling the listener.
     */
    public void scrollToItem(Context context, int position) {
        listView.setSelection(position);
        showSelectedTitle(context, position);
    }

    /**
     * Hides only the backdrop; the list's own visibility is unchanged.
     */
    public void hideBottomView() {
        this.bottomView.setVisibility(View.GONE);
    }

    // Event
    public static interface OnAlbumSelectedListener {
        void onAlbumSelected(Album album);
    }

    public void bindViews(ViewGroup container, TextView titleView, ImageView arrowView) {
        this.titleView = titleView;
        this.spinnerContainer = container;
        this.arrowView = arrowView;
        this.spinnerContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                expandList();
                // Each row is sized at 80 dp, with 8 dp of padding above and below the list. For
                // example, three albums at 2x density give 160 * 3 + 16 * 2 = 512 px.
                final int bottomHeight = 80;
                final int bottomMargin = 8;
                int listViewHeight;
                // at most five rows are shown at once
                if (albumAdapter.getCount() > 5) {
                    listViewHeight = DisplayUtils.dpToPx(bottomHeight) * 5 + DisplayUtils.dpToPx(bottomMargin) * 2;
                } else {
                    listViewHeight = DisplayUtils.dpToPx(bottomHeight) * albumAdapter.getCount() + DisplayUtils.dpToPx(bottomMargin) * 2;
                }
                listView.getLayoutParams().height = listViewHeight;
                listView.setLayoutParams(listView.getLayoutParams());
                listView.setPadding(0, DisplayUtils.dpToPx(bottomMargin), 0, DisplayUtils.dpToPx(bottomMargin));
                // With clipToPadding off, rows scroll through the padding instead of being cut off
                // at it.
                listView.setClipToPadding(false);
            }
        });
    }

    private void expandList() {
        bottomView.setOnClickListener(bottomClickListener);
        this.bottomView.setVisibility(View.VISIBLE);
        this.spinnerLayout.setVisibility(View.VISIBLE);

        // Rotates the arrow from 0 to 180 on open; collapse rotates it from 180 to 360, which
        // looks the same as the start.
        ObjectAnimator oa = ObjectAnimator.ofFloat(arrowView, "rotation", 0, 180);
        oa.start();
    }

    private void collapseList() {
        bottomView.setOnClickListener(null);
        this.bottomView.setVisibility(View.GONE);
        this.spinnerLayout.setVisibility(View.GONE);

        ObjectAnimator oa = ObjectAnimator.ofFloat(arrowView, "rotation", 180, 360);
        oa.start();
    }
}
