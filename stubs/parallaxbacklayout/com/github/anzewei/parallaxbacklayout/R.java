/*
 * Stand-in for ParallaxBackLayout (not served): the view id that marks its layout in a window.
 */
package com.github.anzewei.parallaxbacklayout;

public final class R {
    public static final class id {
        public static final int pllayout = 0x0fab0001;
    }
}
