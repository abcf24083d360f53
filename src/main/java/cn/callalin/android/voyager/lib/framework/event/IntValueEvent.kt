package cn.callalin.android.voyager.lib.framework.event

/**
 * A number the article page's H5 sends (the scroll offset to go to, in dp).
 */
class IntValueEvent(val value: Int)
