/*
 * Loads every class entry of each named jar or folder under one path and keeps the classes
 * annotated with AIBizIdentity. It then walks the methods of the interfaces those classes declare
 * themselves. Each AIExtension method yields one map for the tenant implementation, which nests a
 * map for the extension point method. Classes are loaded through the context class loader, so the
 * scanned files must already be on that loader's classpath.
 */
package com.ai.bmg.extension.scanner.api.outer;

import com.ai.bmg.common.extension.annotation.AIBizIdentity;
import com.ai.bmg.common.extension.annotation.AIExtension;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * Scans jar files and class folders for tenant implementations of extension points: classes with
 * {@link AIBizIdentity} that implement interfaces whose methods carry {@link AIExtension}.
 */
public class ExtensionScannerAPI {

    /**
     * One map per business identity and extension code found in the named jars or folders of path.
     */
    public static List<Map> tenantScanner(String path, List<String> fileNames) throws Exception {
        List<Map> result = new ArrayList<>();
        for (String fileName : fileNames) {
            // Each name is resolved under path; a name that is neither a folder nor a readable jar
            // makes JarFile throw, which ends the whole scan.
            for (String className : classNames(new File(path, fileName))) {
                Class<?> implClass = Class.forName(className, false, Thread.currentThread().getContextClassLoader());
                AIBizIdentity bizIdentity = implClass.getAnnotation(AIBizIdentity.class);
                if (bizIdentity == null) {
                    continue;
                }
                // getInterfaces lists only the class's own implements clause, so interfaces
                // reached only through a superclass are not scanned.
                for (Class<?> extensionClass : implClass.getInterfaces()) {
                    // getMethods also returns methods inherited from superinterfaces; such a
                    // method is recorded with the interface that declares it in EXT_CLASS_PATH.
                    for (Method method : extensionClass.getMethods()) {
                        AIExtension extension = method.getAnnotation(AIExtension.class);
                        if (extension != null) {
                            result.add(tenantImplement(bizIdentity, implClass, extension.code(), method));
                        }
                    }
                }
            }
        }
        return result;
    }

    private static Map<String, Object> tenantImplement(AIBizIdentity bizIdentity, Class<?> implClass, String extensionCode, Method method) {
        List<String> paramPairs = new ArrayList<>();
        for (Parameter parameter : method.getParameters()) {
            // Parameter names are the source names only when compiled with -parameters, otherwise
            // arg0, arg1 and so on, giving "Map query" or "Map arg0"; method matching compares
            // only the type part.
            paramPairs.add(parameter.getType().getSimpleName() + " " + parameter.getName());
        }
        Map<String, Object> extensionMap = new HashMap<>();
        extensionMap.put("EXT_CODE", extensionCode);
        extensionMap.put("METHOD", method);
        extensionMap.put("METHOD_NAME", method.getName());
        extensionMap.put("EXT_CLASS_PATH", method.getDeclaringClass().getName());
        extensionMap.put("EXT_PARAM_STRING", String.join(",", paramPairs));
        extensionMap.put("TYPE", 1);

        Map<String, Object> tenantImpMap = new HashMap<>();
        tenantImpMap.put("BUSI_IDE_CODE", bizIdentity.code());
        tenantImpMap.put("BUSI_IMPL_CLASS_PATH", implClass.getName());
        tenantImpMap.put("EXT_CODE", extensionCode);
        // Annotation attributes default to empty strings, so a key is left out for each
        // interceptor method the tenant did not name; TenantTwoExtension yields none of the three
        // keys.
        putIfSet(tenantImpMap, "BEFORE_METHOD_NAME", bizIdentity.beforeMethodName());
        putIfSet(tenantImpMap, "AFTER_METHOD_NAME", bizIdentity.afterMethodName());
        putIfSet(tenantImpMap, "REPLACE_METHOD_NAME", bizIdentity.replaceMethodName());
        tenantImpMap.put("EXT_INFO_MAP", extensionMap);
        return tenantImpMap;
    }

    private static void putIfSet(Map<String, Object> map, String key, String value) {
        if (!value.isEmpty()) {
            map.put(key, value);
        }
    }

    private static List<String> classNames(File file) throws Exception {
        List<String> entryNames = new ArrayList<>();
        // Folder entries are made relative to the folder with forward slashes, so folders and jars
        // give names in the same form.
        if (file.isDirectory()) {
            Path root = file.toPath();
            try (Stream<Path> paths = Files.walk(root)) {
                paths.forEach(p -> entryNames.add(root.relativize(p).toString().replace(File.separatorChar, '/')));
            }
        } else {
            try (JarFile jarFile = new JarFile(file)) {
                for (Enumeration<JarEntry> entries = jarFile.entries(); entries.hasMoreElements(); ) {
                    entryNames.add(entries.nextElement().getName());
                }
            }
        }
        List<String> classNames = new ArrayList<>();
        for (String entryName : entryNames) {
            // package-info and module-info name no class
            if (entryName.endsWith(".class") && !entryName.contains("-")) {
                // Strip the suffix and turn slashes into dots:
                // com/ai/bmg/example/TenantOneExtension.class becomes
                // com.ai.bmg.example.TenantOneExtension.
                classNames.add(entryName.substring(0, entryName.length() - ".class".length()).replace('/', '.'));
            }
        }
        return classNames;
    }
}
