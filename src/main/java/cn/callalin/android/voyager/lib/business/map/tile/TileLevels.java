/*
 * Gathers TileLevel entries for a zoom range; totalSize is left for the caller to accumulate as
 * levels are added.
 */
package cn.callalin.android.voyager.lib.business.map.tile;

import java.util.ArrayList;
import java.util.List;

public class TileLevels {
    public int totalSize; // 瓦片总大小
    public int minZoom; // 最小的zoom值
    public int maxZoom; // 最大的zoom值
    public List<TileLevel> levels;

    public TileLevels(int minZoom, int maxZoom) {
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        levels = new ArrayList<>();
    }

    public void addLevel(TileLevel level) {
        if (level != null) {
            // Recreates the list if the public field was set to null; null levels are ignored.
            if (levels == null) {
                levels = new ArrayList<>();
            }
            levels.add(level);
        }
    }
}
