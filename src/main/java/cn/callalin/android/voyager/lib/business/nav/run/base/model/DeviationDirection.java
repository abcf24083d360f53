/*
 * Side of a deviation; Default comes first, ordinal 0.
 */
package cn.callalin.android.voyager.lib.business.nav.run.base.model;

import kotlin.Metadata;

@Metadata
public enum DeviationDirection {
    Default,
    /**
     * 偏离在左边
     */
    Left,
    /**
     * 偏离在右边
     */
    Right;
}
