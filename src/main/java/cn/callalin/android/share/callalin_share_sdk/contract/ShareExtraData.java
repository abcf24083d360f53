package cn.callalin.android.share.callalin_share_sdk.contract;

import android.os.Parcelable;

/**
 * 个性化扩展数据, parcelled with the share data
 */
public interface ShareExtraData extends Parcelable {
}
