/*
 * Builds a table indexed by MultiImgType ordinal that maps each of the seven listed layouts to a
 * case number from 1 to 7 in listing order, filled once when the class initializes; unlisted
 * constants keep 0.
 */
package cn.callalin.android.voyager.lib.business.feedlist;

import cn.callalin.android.voyager.lib.business.circle.multiImg.MultiImgType;

import kotlin.Metadata;

/**
 * Ordinal lookup table for when-expressions over {@link MultiImgType}.
 */
@Metadata
public final class MultiImgTypeSwitchMap {
    /**
     * Length comes from values().length so any ordinal is in range; for example, the slot at
     * SixLandscape.ordinal() holds 5.
     */
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$business$circle$multiImg$MultiImgType = new int[MultiImgType.values().length];

    static {
        $SwitchMap$cn$callalin$android$voyager$lib$business$circle$multiImg$MultiImgType[MultiImgType.SingleLandscape.ordinal()] = 1;
        $SwitchMap$cn$callalin$android$voyager$lib$business$circle$multiImg$MultiImgType[MultiImgType.SinglePortrait.ordinal()] = 2;
        $SwitchMap$cn$callalin$android$voyager$lib$business$circle$multiImg$MultiImgType[MultiImgType.ThreeLandscape.ordinal()] = 3;
        $SwitchMap$cn$callalin$android$voyager$lib$business$circle$multiImg$MultiImgType[MultiImgType.ThreePortrait.ordinal()] = 4;
        $SwitchMap$cn$callalin$android$voyager$lib$business$circle$multiImg$MultiImgType[MultiImgType.SixLandscape.ordinal()] = 5;
        $SwitchMap$cn$callalin$android$voyager$lib$business$circle$multiImg$MultiImgType[MultiImgType.LandscapePortrait.ordinal()] = 6;
        $SwitchMap$cn$callalin$android$voyager$lib$business$circle$multiImg$MultiImgType[MultiImgType.Landscape4Portrait.ordinal()] = 7;
    }
}
