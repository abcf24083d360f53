package cn.callalin.android.voyager.lib.business.album.config;

/**
 * 照片选择个数限制模式
 */
public enum CountMode {
    ONLY_ONE,   // 只允许单选
    /**
     * Only this mode runs the per-section limit check when selecting a whole section.
     */
    MAX_COUNT,  // 选择个数受maxCount限制
    NO_LIMIT    // 选择个数无限制
}
