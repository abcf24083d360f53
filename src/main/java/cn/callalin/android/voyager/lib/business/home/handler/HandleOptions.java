/*
 * Empty base type for the optional settings passed to BaseStatusHandler.
 */
package cn.callalin.android.voyager.lib.business.home.handler;

public abstract class HandleOptions {
}
