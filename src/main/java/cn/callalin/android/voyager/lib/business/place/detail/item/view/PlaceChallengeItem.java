/*
 * View holder for the place detail challenge row; it supplies only its layout resource and hands
 * the nullable parent ViewGroup to BaseViewHolder.
 */
package cn.callalin.android.voyager.lib.business.place.detail.item.view;

import android.view.ViewGroup;

import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.item.holder.BaseViewHolder;

import kotlin.Metadata;

import org.jetbrains.annotations.Nullable;

@Metadata
public final class PlaceChallengeItem extends BaseViewHolder {
    public PlaceChallengeItem(@Nullable ViewGroup viewGroup) {
        super(viewGroup);
    }

    @Override
    public int getLayoutId() {
        return R.layout.vyg__place_detail_challenge_item;
    }
}
