/*
 * Item view model for the occupier row, tagged PLACE_DETAIL_OCCUPIER, which maps to 2 in both
 * PlaceDetailSwitchMap tables. It keeps the place detail model and occupier info it was built
 * with; both may be null and neither can be replaced afterwards.
 */
package cn.callalin.android.voyager.lib.business.place.detail.item.viewmodel;

import cn.callalin.android.voyager.lib.base.item.model.VygBaseItemViewModel;
import cn.callalin.android.voyager.lib.business.place.detail.OccupierInfo;
import cn.callalin.android.voyager.lib.business.place.detail.PlaceDetailModel;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

@Metadata
public final class PlaceOccupierViewModel extends VygBaseItemViewModel {
    @Nullable
    private final PlaceDetailModel placeDetailModel;
    @Nullable
    private final OccupierInfo occupierInfo;

    public PlaceOccupierViewModel(@Nullable PlaceDetailModel placeDetailModel, @Nullable OccupierInfo occupierInfo) {
        super(VygBaseItemViewModel.Type.PLACE_DETAIL_OCCUPIER);
        this.placeDetailModel = placeDetailModel;
        this.occupierInfo = occupierInfo;
    }

    @Nullable
    public final OccupierInfo getOccupierInfo() {
        return this.occupierInfo;
    }

    @Nullable
    public final PlaceDetailModel getPlaceDetailModel() {
        return this.placeDetailModel;
    }
}
