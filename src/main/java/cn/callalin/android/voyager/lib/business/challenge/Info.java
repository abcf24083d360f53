package cn.callalin.android.voyager.lib.business.challenge;

import java.io.Serializable;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

/**
 * Serializable holder of h1, h2 and an align value; every field may be null, and each setter
 * stores exactly what it is given.
 */
@Metadata
public final class Info implements Serializable {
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

    public final void setH1(@Nullable String str) {
        this.h1 = str;
    }

    @Nullable
    public final String getH2() {
        return this.h2;
    }

    public final void setH2(@Nullable String str) {
        this.h2 = str;
    }

    @Nullable
    public final String getAlign() {
        return this.align;
    }

    public final void setAlign(@Nullable String str) {
        this.align = str;
    }
}
