/*
 * Stand-in for ParallaxBackLayout (not served): the annotation's enums that the app uses, with
 * their values.
 */
package com.github.anzewei.parallaxbacklayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ParallaxBack {

    enum Edge {
        LEFT(1), RIGHT(2), TOP(4), BOTTOM(8);

        private final int value;

        Edge(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    enum EdgeMode {
        FULLSCREEN(0), EDGE(1);

        private final int value;

        EdgeMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    enum Layout {
        PARALLAX(0), COVER(1), SLIDE(2), CUSTOM(-1);

        private final int value;

        Layout(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
