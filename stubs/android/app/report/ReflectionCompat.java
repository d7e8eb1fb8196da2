/* Stand-in for the device-profiling SDK (not served by any registry here): reflection helpers that answer null instead of throwing. */
package app.report;

import java.lang.reflect.Method;

public class ReflectionCompat {
    public static Class<?> findClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    public static Method findMethod(Class<?> owner, String name, Class<?>... types) {
        if (owner == null) return null;
        try {
            return owner.getMethod(name, types);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public static Object newInstance(Class<?> owner, Class<?>[] types, Object[] args) {
        try {
            return owner.getConstructor(types).newInstance(args);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    public static Object invoke(Object target, Method method, Object... args) {
        if (target == null || method == null) return null;
        try {
            return method.invoke(target, args);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
