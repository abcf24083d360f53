/*
 * Empty final event class that carries no data, so only its type carries meaning.
 */
package cn.callalin.android.voyager.lib.framework.event;

public final class CloseEvent {
}
