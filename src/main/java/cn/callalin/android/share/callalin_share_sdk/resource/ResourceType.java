/*
 * Tags a Resource's kind, which is read back through Resource.getType.
 */
package cn.callalin.android.share.callalin_share_sdk.resource;

import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public enum ResourceType {
    FILE, URL, BITMAP
}
