/*
 * Immutable event wrapping one NaviRunBase reference named loader. The reference may be null, both
 * when it is passed to the constructor and when getLoader reads it back.
 */
package cn.callalin.android.voyager.lib.framework.event;

import cn.callalin.android.voyager.lib.business.nav.run.base.NaviRunBase;

import org.jetbrains.annotations.Nullable;

public final class ImageLoaderEvent {

    public ImageLoaderEvent(@Nullable NaviRunBase loader) {
        this.loader = loader;
    }

    @Nullable
    public final NaviRunBase getLoader() {
        return this.loader;
    }

    @Nullable
    private final NaviRunBase loader;

}
