/*
 * Abstract callback: subclasses implement onRouteSelected, which receives an int i and a non-null
 * VygRoute.
 */
package cn.callalin.android.voyager.lib.business.place.detail;

import cn.callalin.android.voyager.lib.framework.model.VygRoute;

import kotlin.Metadata;

import org.jetbrains.annotations.NotNull;

@Metadata
public abstract class PlaceDetailRouteListener {
    public abstract void onRouteSelected(int i, @NotNull VygRoute route);
}
