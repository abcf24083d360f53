/*
 * Enum with exactly two constants, FOLLOW and UNFOLLOW.
 */
package cn.callalin.android.voyager.lib.framework.event;

public enum FollowType {
    FOLLOW,
    UNFOLLOW
}
