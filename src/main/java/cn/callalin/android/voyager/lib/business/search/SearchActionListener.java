/*
 * Receives search screen events: clearing, keyword edits, starting and submitting a search, and
 * choosing a place or a POI, each choice passed with a boolean flag.
 */
package cn.callalin.android.voyager.lib.business.search;

import cn.callalin.android.voyager.lib.business.place.list.PlaceModel;
import cn.callalin.android.voyager.lib.business.search.model.PoiAddress;

import kotlin.Metadata;

import org.jetbrains.annotations.NotNull;

@Metadata
public interface SearchActionListener {
    void onClear();

    void onKeywordChanged(@NotNull String keyword);

    void onPlaceSelected(@NotNull PlaceModel placeModel, boolean selected);

    void onPoiSelected(@NotNull PoiAddress poiAddress, boolean selected);

    void onSearchStart();

    void onSearchSubmit(@NotNull String keyword);
}
