package com.solrabex.qdmsv2.helpers;

import java.lang.reflect.Field;

/**
 * Reads and writes a public field of a control chosen at run time.
 */
public final class ReflectionHelper {

    private ReflectionHelper() {
    }

    public static Object getFieldValue(Field field, Object target) {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    public static void setFieldValue(Field field, Object target, Object value) {
        try {
            field.set(target, value);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
