/*
 * Supplies a page's statistics name, and optional extra properties, to the activity and fragment
 * delegates.
 */
package cn.callalin.android.core.config;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;

public interface StatInfoProvider {

    @NonNull
    String getStatName();

    @Nullable
    Map<String, Object> getProperties();
}
