package cn.callalin.android.voyager.lib.business.search;

import kotlin.h;

import org.jetbrains.annotations.Nullable;

/**
 * Receives a keyword, which may be null.
 */
@h
public interface KeywordCallback {
    void onKeyword(@Nullable String keyword);
}
