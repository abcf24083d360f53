/*
 * Builds a SearchInputFragment with an arguments Bundle. The keyword and hint are written only
 * when StringUtils.isNotEmpty accepts them, and the auto-search flag is always written.
 */
package cn.callalin.android.voyager.lib.business.search.fragment;

import android.os.Bundle;

import cn.callalin.android.core.utils.StringUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@kotlin.Metadata
public final class SearchFragmentArgsKt {
    @NotNull
    public static final SearchInputFragment newSearchFragment(@Nullable String defaultKeyword, boolean autoSearch, @Nullable String searchHint) {
        SearchInputFragment searchFragment = new SearchInputFragment();
        Bundle bundle = new Bundle();
        // A rejected keyword is turned into null, so the bundle lacks key_keyword instead of
        // holding that value.
        if (!StringUtils.isNotEmpty(defaultKeyword)) {
            defaultKeyword = null;
        }
        if (defaultKeyword != null) {
            bundle.putString("key_keyword", defaultKeyword);
        }
        if (!StringUtils.isNotEmpty(searchHint)) {
            searchHint = null;
        }
        if (searchHint != null) {
            bundle.putString("key_search_hint", searchHint);
        }
        // Always written, so the flag is present whether it is true or false.
        bundle.putBoolean("key_auto_search", autoSearch);
        searchFragment.setArguments(bundle);
        return searchFragment;
    }
}
