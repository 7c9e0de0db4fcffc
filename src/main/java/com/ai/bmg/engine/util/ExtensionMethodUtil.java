package com.ai.bmg.engine.util;

import java.lang.reflect.Method;

public class ExtensionMethodUtil {

    /**
     * The public method of that name whose parameter types, by simple name, are those of the
     * "Type name,Type name" parameter list; null when there is none.
     */
    public static Method getClassMethod(Class clazz, String methodName, String paramString) {
        // Null or blank means no parameters; e.g. "Map query, String name" gives two pairs.
        String[] paramPairs = null == paramString || paramString.trim().isEmpty() ? new String[0] : paramString.split(",");
        for (Method method : clazz.getMethods()) {
            Class<?>[] paramTypes = method.getParameterTypes();
            // getMethods includes inherited public methods; name and count are checked before
            // types.
            if (!method.getName().equals(methodName) || paramTypes.length != paramPairs.length) {
                continue;
            }
            boolean matched = true;
            for (int i = 0; i < paramTypes.length; i++) {
                // Compares the text before the first space with the simple type name, e.g. "Map"
                // for java.util.Map.
                matched &= paramPairs[i].trim().split(" ")[0].equals(paramTypes[i].getSimpleName());
            }
            if (matched) {
                return method;
            }
        }
        return null;
    }
}
