/*
 * Stand-in for ParallaxBackLayout (not served): ITransform, how the activity below moves while
 * swiping; the stand-in keeps it still.
 */
package com.github.anzewei.parallaxbacklayout.transform;

public interface ITransform {
}
