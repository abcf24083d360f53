/*
 * Single-method callback receiving a keyword that may be null.
 */
package cn.callalin.android.voyager.lib.business.search;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

@Metadata
public interface KeywordCallback {
    void onKeyword(@Nullable String keyword);
}
