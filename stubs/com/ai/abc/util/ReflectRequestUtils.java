/*
 * Stand-in for the reflection helper of the framework's utility library, which is not available
 * here: finds a declared method once, keeps it, and invokes it.
 */
package com.ai.abc.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReflectRequestUtils {
    private static final Map<String, Method> methods = new ConcurrentHashMap<>();

    public static Object cacheExecute(Object instance, Class clazz, String methodName, Object[] args, Class[] paramTypes) throws InvocationTargetException, IllegalAccessException {
        String key = clazz.getName() + "." + methodName + Arrays.toString(paramTypes);
        Method method = methods.get(key);
        if (method == null) {
            try {
                method = clazz.getDeclaredMethod(methodName, paramTypes);
            } catch (NoSuchMethodException e) {
                throw new IllegalArgumentException(e);
            }
            methods.put(key, method);
        }
        return method.invoke(instance, args);
    }
}
