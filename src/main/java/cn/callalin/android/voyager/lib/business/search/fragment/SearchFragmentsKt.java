/*
 * Returns a new LatLngSearchFragment with no arguments set, as the default search fragment.
 */
package cn.callalin.android.voyager.lib.business.search.fragment;

import org.jetbrains.annotations.NotNull;

@kotlin.Metadata
public final class SearchFragmentsKt {
    @NotNull
    public static final LatLngSearchFragment createDefaultFragment() {
        return new LatLngSearchFragment();
    }
}
