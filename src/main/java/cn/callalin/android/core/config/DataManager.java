package cn.callalin.android.core.config;

/** Process-wide data that CallalinConfig holds. */
public interface DataManager {
}
