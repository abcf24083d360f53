/*
 * Empty public class with no members, open to subclassing.
 */
package cn.callalin.android.voyager.lib.business.nav.run.base;

import kotlin.Metadata;

@Metadata
public class NaviRunBase {
}
