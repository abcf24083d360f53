/*
 * Pairs one zoom level with its tile keys and the size estimate computed for them.
 */
package cn.callalin.android.voyager.lib.business.map.tile;

import java.util.List;

public class TileLevel {
    public int zoom; // 缩放层级
    public long size; // 大小
    public List<TileKey> tiles; // 该层级的tile列表

    public TileLevel(int zoom, long size, List<TileKey> tiles) {
        this.zoom = zoom;
        this.size = size;
        this.tiles = tiles;
    }
}
