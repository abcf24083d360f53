/*
 * Pairs a reflected method with its annotation instance, so ViewInjector can read the annotation's
 * settings and invoke the method later.
 */
package cn.callalin.android.core.inject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public class AnnotatedMethod<T extends Annotation> {

    private Method method;
    private T annotation;

    public AnnotatedMethod(Method method, T annotation) {
        this.method = method;
        this.annotation = annotation;
    }

    public Method getMethod() {
        return method;
    }

    public T getAnnotation() {
        return annotation;
    }
}
