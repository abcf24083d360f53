/*
 * Backs the album dropdown list. Each row shows an album's name, its count in parentheses and a
 * cover image loaded from the album's path. The row whose display name equals the selected album's
 * is drawn in the highlight color. Neither setter refreshes the list, so callers must call
 * notifyDataSetChanged after changing the albums or the selection.
 */
package cn.callalin.android.voyager.lib.business.album.content;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.business.album.internal.entity.Album;
import cn.callalin.android.voyager.lib.framework.imageload.AsImage;

import java.io.File;
import java.util.List;

public class AlbumListAdapter extends BaseAdapter {

    protected Context context;
    private List<Album> albums;

    /**
     * Must be set before any row is bound. Rows compare against its display name, so albums
     * sharing a name are highlighted together.
     */
    private Album selectedAlbum;
    private int selectedColor;
    private int normalColor;

    public void setSelectedAlbum(Album selected) {
        this.selectedAlbum = selected;
    }

    public AlbumListAdapter(Context context, List<Album> items) {
        this.context = context;
        albums = items;

        selectedColor = 0xFFFF3140;
        normalColor = context.getResources().getColor(R.color.vyg__font_333);
    }

    public View inflateItemView(Context context, ViewGroup parent) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.vyg__album_list_item, parent, false);
        return itemView;
    }

    public void bindItemView(View itemView, int position) {
        Album album = albums.get(position);
        if (album.getDisplayName().equals(selectedAlbum.getDisplayName())) {
            ((TextView) itemView.findViewById(R.id.album_name)).setTextColor(selectedColor);
            ((TextView) itemView.findViewById(R.id.album_media_count)).setTextColor(selectedColor);
        } else {
            ((TextView) itemView.findViewById(R.id.album_name)).setTextColor(normalColor);
            ((TextView) itemView.findViewById(R.id.album_media_count)).setTextColor(normalColor);
        }
        ((TextView) itemView.findViewById(R.id.album_name)).setText(album.getDisplayName());
        ((TextView) itemView.findViewById(R.id.album_media_count)).setText("(" + String.valueOf(album.getCount()) + ")");
        // Placeholder and error share one shape, so a missing cover file looks the same as one
        // still loading.
        AsImage.ofBitmap(Uri.fromFile(new File(album.getPath()))).setPlaceholder(R.drawable.vyg__shape_dee3ea_r6).setError(R.drawable.vyg__shape_dee3ea_r6).into((ImageView) itemView.findViewById(R.id.img_album_cover));
    }

    public int getCount() {
        // A null list reports zero rows, so no row is bound.
        return albums == null ? 0 : albums.size();
    }

    public Object getItem(int position) {
        return albums.get(position);
    }

    public long getItemId(int position) {
        // Ids are positions, so they change when the list is replaced.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are rebound in full, including both text colors, so no highlight carries
        // over from an earlier album.
        if (convertView == null) {
            convertView = inflateItemView(context, parent);
        }
        bindItemView(convertView, position);
        return convertView;
    }

    public void setAlbums(List<Album> albums) {
        this.albums = albums;
    }

    public List<Album> getAlbums() {
        return albums;
    }
}
