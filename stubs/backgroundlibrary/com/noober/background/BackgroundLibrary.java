/*
 * Stand-in for BackgroundLibrary (com.noober.background, not served here). The library builds
 * background drawables from bl_* attributes in layouts through a LayoutInflater factory; the app's
 * layouts use no bl_* attribute, so inject installs nothing.
 */
package com.noober.background;

import android.content.Context;

public class BackgroundLibrary {

    public static void inject(Context context) {
    }
}
