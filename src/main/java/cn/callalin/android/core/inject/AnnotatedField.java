/*
 * Pairs a reflected field with the annotation instance read from it, so ViewInjector keeps both
 * together in its per-annotation lists.
 */
package cn.callalin.android.core.inject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

public class AnnotatedField<T extends Annotation> {

    private Field field;
    private T annotation;

    public AnnotatedField(Field field, T annotation) {
        this.field = field;
        this.annotation = annotation;
    }

    public Field getField() {
        return field;
    }

    public T getAnnotation() {
        return annotation;
    }
}
