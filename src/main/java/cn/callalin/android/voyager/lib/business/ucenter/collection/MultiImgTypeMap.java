/*
 * Maps each MultiImgType constant, by its ordinal, to a case number from 1 to 7. The numbers sit
 * in one static int table that is filled once when the class is initialized. A lookup is written
 * as table[type.ordinal()].
 */
package cn.callalin.android.voyager.lib.business.ucenter.collection;

import cn.callalin.android.voyager.lib.business.circle.multiImg.MultiImgType;

public final class MultiImgTypeMap {
    /**
     * The table is sized to the enum's constant count, so every ordinal is a valid index. Any
     * constant not assigned below keeps the default 0, which matches none of the numbers 1 to 7.
     */
    public static final int[] $SwitchMap$cn$callalin$android$voyager$lib$business$circle$multiImg$MultiImgType = new int[MultiImgType.values().length];

    static {
        // The numbers follow the order of these lines, not the ordinals. For example,
        // SingleLandscape reads 1 whatever its ordinal is.
        $SwitchMap$cn$callalin$android$voyager$lib$business$circle$multiImg$MultiImgType[MultiImgType.SingleLandscape.ordinal()] = 1;
        $SwitchMap$cn$callalin$android$voyager$lib$business$circle$multiImg$MultiImgType[MultiImgType.SinglePortrait.ordinal()] = 2;
        $SwitchMap$cn$callalin$android$voyager$lib$business$circle$multiImg$MultiImgType[MultiImgType.ThreeLandscape.ordinal()] = 3;
        $SwitchMap$cn$callalin$android$voyager$lib$business$circle$multiImg$MultiImgType[MultiImgType.ThreePortrait.ordinal()] = 4;
        $SwitchMap$cn$callalin$android$voyager$lib$business$circle$multiImg$MultiImgType[MultiImgType.SixLandscape.ordinal()] = 5;
        $SwitchMap$cn$callalin$android$voyager$lib$business$circle$multiImg$MultiImgType[MultiImgType.LandscapePortrait.ordinal()] = 6;
        $SwitchMap$cn$callalin$android$voyager$lib$business$circle$multiImg$MultiImgType[MultiImgType.Landscape4Portrait.ordinal()] = 7;
    }
}
