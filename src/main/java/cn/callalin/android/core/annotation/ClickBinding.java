package cn.callalin.android.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A click handler bound by ViewInjector to views by ids or id names, else by its method name. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ClickBinding {
    int[] ids() default {};

    String[] resNames() default {};

    String[] value() default {};

    String[] idNames() default {};

    String[] names() default {};
}
