package cn.callalin.android.voyager.lib.framework.route;

/**
 * Represents a range of long values.
 */
@kotlin.Metadata
public final class LongRange {
    public LongRange(long start, long end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Start value of the range
     */
    private final long start;


    public final long getStart() {
        return this.start;
    }


    /**
     * End value of the range
     */
    private final long end;


    public final long getEnd() {
        return this.end;
    }
}
