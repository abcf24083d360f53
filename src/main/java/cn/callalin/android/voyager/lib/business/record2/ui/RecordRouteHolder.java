/*
 * Extends HandleOptions with two route slots, each paired with a boolean flag, held as public
 * fields that callers set and read directly.
 */
package cn.callalin.android.voyager.lib.business.record2.ui;

import cn.callalin.android.voyager.lib.business.home.handler.HandleOptions;
import cn.callalin.android.voyager.lib.framework.model.VygRoute;

public class RecordRouteHolder extends HandleOptions {
    public VygRoute firstRoute;
    public boolean firstFlag;
    public VygRoute secondRoute;
    public boolean secondFlag;
}
