package cn.callalin.android.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The layout of an Activity or Fragment, read by ViewInjector: an id, or a layout name (written several ways). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PageLayout {
    int id() default 0;

    String resName() default "";

    String layoutName() default "";

    String name() default "";

    String value() default "";
}
