package com.sf.flat.support.utils;

import java.lang.reflect.Field;

public class ReflectUtils {
    /** The value of a field declared on the object's class or a superclass; null when absent. */
    public static Object getObjectField(Object obj, String name) {
        // Walks up to Object, so private fields of superclasses are found. The match nearest the
        // object's own class wins.
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(obj);
            } catch (NoSuchFieldException e) {
                // look further up
            } catch (Throwable e) {
                // Any other failure gives null, the same as an absent field or one whose value is
                // null.
                return null;
            }
        }
        return null;
    }
}
