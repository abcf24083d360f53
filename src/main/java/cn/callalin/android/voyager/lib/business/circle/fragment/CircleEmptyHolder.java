/*
 * Empty final class with no members, marked only with Kotlin metadata.
 */
package cn.callalin.android.voyager.lib.business.circle.fragment;

@kotlin.Metadata
public final class CircleEmptyHolder {
}
