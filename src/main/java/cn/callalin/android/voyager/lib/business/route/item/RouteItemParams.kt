/*
 * Holds the display options and callbacks that RouteItemPresenter reads each time it binds a row.
 * The click and long-click handlers are fixed at construction. The other options start as null,
 * false or 0 and change only through setters that return this same instance, so one chained
 * expression can configure it. A single instance can then be shared by every presenter an adapter
 * creates.
 */
package cn.callalin.android.voyager.lib.business.route.item

import cn.callalin.android.voyager.lib.framework.model.VygRoute

class RouteItemParams(
    private val onClick: ((route: VygRoute, position: Int) -> Unit)? = null,
    private val onLongClick: ((route: VygRoute, position: Int) -> Unit)? = null
) {
    private var rightIconRes: Int? = null
    private var rightText: String? = null
    private var onRightClick: ((route: VygRoute) -> Unit)? = null

    private var showUser: Boolean = false
    private var showSecret: Boolean = false

    /**
     * Selects the badge logic in RouteItemPresenter.bindRouteType: 1 shows a source badge, 2 shows
     * download state, and any other value hides the badge.
     */
    private var type: Int = 0
    private var showDesc: Boolean = false

    fun getRightIconRes(): Int? {
        return rightIconRes
    }

    fun getRightText(): String? {
        return rightText
    }

    fun getOnRightClick(): ((route: VygRoute) -> Unit)? {
        return onRightClick
    }

    fun isShowUser(): Boolean {
        return showUser
    }

    fun isShowSecret(): Boolean {
        return showSecret
    }

    fun getType(): Int {
        return type
    }

    fun isShowDesc(): Boolean {
        return showDesc
    }

    fun getOnClick(): ((route: VygRoute, position: Int) -> Unit)? {
        return onClick
    }

    fun getOnLongClick(): ((route: VygRoute, position: Int) -> Unit)? {
        return onLongClick
    }

    // Set right menu function
    fun setRightFunction(
        iconRes: Int,
        text: String,
        onRightClick: ((route: VygRoute) -> Unit)
    ): RouteItemParams {
        // This setter is the only way to set these three fields, so they are either all null or
        // all set. The presenter shows the right-hand action only when all three are non-null.
        this.rightIconRes = iconRes
        this.rightText = text
        this.onRightClick = onRightClick
        return this
    }

    fun setShowUser(showUser: Boolean): RouteItemParams {
        this.showUser = showUser
        return this
    }

    fun setShowSecret(showSecret: Boolean): RouteItemParams {
        this.showSecret = showSecret
        return this
    }

    fun setType(type: Int): RouteItemParams {
        this.type = type
        return this
    }

    fun setShowDesc(showDesc: Boolean): RouteItemParams {
        this.showDesc = showDesc
        return this
    }

}
