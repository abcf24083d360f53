/*
 * Serializable holder of three optional text values, h1, h2 and align. Each has a plain getter and
 * setter with no checks, so any of them may be null, including after deserialization.
 */
package cn.callalin.android.voyager.lib.business.challenge;

import java.io.Serializable;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

@Metadata
public final class Info implements Serializable {
    /**
     * Stored and returned exactly as set; no default alignment is applied.
     */
    @Nullable
    private String align;
    @Nullable
    private String h1;
    @Nullable
    private String h2;

    @Nullable
    public final String getH1() {
        return this.h1;
    }

    public final void setH1(@Nullable String h1) {
        this.h1 = h1;
    }

    @Nullable
    public final String getH2() {
        return this.h2;
    }

    public final void setH2(@Nullable String h2) {
        this.h2 = h2;
    }

    @Nullable
    public final String getAlign() {
        return this.align;
    }

    public final void setAlign(@Nullable String align) {
        this.align = align;
    }
}
