/*
 * Identifies a map tile by column, row and zoom, with subclasses supplying its download URL, local
 * file path and expected file size.
 */
package cn.callalin.android.voyager.lib.business.map.tile;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Metadata;

@Metadata
public abstract class TileKey {

    private final int x;

    private final int y;

    private final int zoom;

    public TileKey(int x, int y, int zoom) {
        this.x = x;
        this.y = y;
        this.zoom = zoom;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final int getZoom() {
        return zoom;
    }

    @NotNull
    public abstract String getUrl();

    @NotNull
    public abstract String getFilePath();

    public abstract int getFileSize();

    @Override
    public boolean equals(@Nullable Object obj) {
        // Any TileKey subclass with the same x, y and zoom counts as equal, and hashCode uses the
        // same three values, so a HashSet keeps one key per tile position.
        if (obj instanceof TileKey) {
            return (((TileKey) obj).x == this.x
                    && ((TileKey) obj).y == this.y
                    && ((TileKey) obj).zoom == this.zoom);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(x, y, zoom);
        return result;
    }
}
