/*
 * Mutable wrapper that carries one VygRoute in its public field.
 */
package cn.callalin.android.voyager.lib.business.trace;

import cn.callalin.android.voyager.lib.framework.model.VygRoute;

public class RouteHolder {
    public VygRoute route;

    public RouteHolder(VygRoute route) {
        this.route = route;
    }
}
