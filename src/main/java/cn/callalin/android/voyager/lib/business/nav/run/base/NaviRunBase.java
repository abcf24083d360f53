package cn.callalin.android.voyager.lib.business.nav.run.base;

import kotlin.h;

/**
 * Empty, non-final class with no members; it only provides a type.
 */
@h
public class NaviRunBase {
}
