/*
 * Mutable integer x/y pair with value equality, so two points with the same coordinates compare
 * equal and hash alike.
 */
package cn.callalin.android.voyager.lib.business.route.share.video;

import org.jetbrains.annotations.Nullable;

@kotlin.Metadata
public final class PixelPoint {

    private int x;
    private int y;

    public final int getX() {
        return this.x;
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final int getY() {
        return this.y;
    }

    public final void setY(int y) {
        this.y = y;
    }

    /**
     * The no-argument form delegates to the two-argument constructor and starts at the origin (0,
     * 0).
     */
    public PixelPoint() {
        this(0, 0);
    }

    public PixelPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null || !(obj instanceof PixelPoint)) {
            return false;
        }
        return this.x == ((PixelPoint) obj).x && this.y == ((PixelPoint) obj).y;
    }

    @Override
    public int hashCode() {
        // The hash is 31 * x + y, so (2, 5) gives 67; changing x or y after storing a point in a
        // hash set or map changes its hash.
        return (this.x * 31) + this.y;
    }
}
