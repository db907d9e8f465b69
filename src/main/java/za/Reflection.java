/*
 * Wraps reflective class lookup, field reads, method lookup and invocation. Failures are logged
 * through Timber and come back as null or a caller-chosen fallback instead of thrown exceptions.
 */
package za;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import timber.log.Timber;

public abstract class Reflection {
    public static Class checkAvailable(String className) {
        try {
            return Class.forName(className);
        } catch (Exception ex) {
            Timber.e(ex);
            return null;
        }
    }

    public static Object getDeclaredField(Class<?> clazz, String fieldName, Object failureObject, Object object) {
        if (fieldName == null || fieldName.length() == 0) {
            return 0;
        }
        try {
            Field f = clazz.getDeclaredField(fieldName);
            // Pass null as object for a static field. A missing or inaccessible field, or a null
            // clazz, ends in the catch and returns failureObject.
            return f.get(object);
        } catch (Exception e) {
            Timber.e("Exception in getDeclaredIntField: " + e.getClass().getSimpleName());
            return failureObject;
        }
    }

    public static Method getMethod(Class<?> clazz, String name, Class<?>[] parameterTypes) {
        if (clazz == null || TextUtils.isEmpty(name)) {
            return null;
        }
        try {
            // Only public methods, inherited ones included, are found; a null result can be passed
            // straight to invoke, which then returns failureObject.
            return clazz.getMethod(name, parameterTypes);
        } catch (SecurityException e) {
            Timber.e(e.toString());
            return null;
        } catch (NoSuchMethodException e) {
            Timber.e(e.toString());
            return null;
        }
    }

    public static Object invoke(Object obj, Object failureObject, Method m, Object[] arguments) {
        if (m == null) {
            return failureObject;
        }
        try {
            // Exceptions thrown by the target method arrive wrapped and are caught here as well.
            return m.invoke(obj, arguments);
        } catch (Exception e) {
            Timber.e("Exception in invoke: " + e.getClass().getSimpleName());
            return failureObject;
        }
    }
}
