package com.ai.bmg.engine.util;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClassPathGettingUtil {

    /**
     * The classpath entries (jar files or class folders) with the given names, as a map from the
     * folder that holds them to their names. Entries come from java.class.path and from the URL
     * class loaders of the current thread, so that a program started by a launcher with its own
     * class loader is covered too.
     */
    public static Map<String, List<String>> getClassPathByFileNames(List<String> fileNames) {
        // Absolute files in a set, so an entry found by both sources counts once, in first-seen
        // order.
        Set<File> entries = new LinkedHashSet<>();
        // The entries the JVM was started with, split on the platform's separator (':' or ';').
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            entries.add(new File(entry).getAbsoluteFile());
        }
        // Only URLClassLoaders expose their URLs; others, such as the application loader on Java 9
        // and later, add nothing here.
        for (ClassLoader loader = Thread.currentThread().getContextClassLoader(); loader != null; loader = loader.getParent()) {
            if (loader instanceof URLClassLoader) {
                for (URL url : ((URLClassLoader) loader).getURLs()) {
                    if ("file".equals(url.getProtocol())) {
                        entries.add(new File(url.getPath()).getAbsoluteFile());
                    }
                }
            }
        }
        // E.g. /lib/a.jar and /lib/b.jar give {"/lib": ["a.jar", "b.jar"]}.
        Map<String, List<String>> classPathMap = new LinkedHashMap<>();
        for (File entry : entries) {
            // Matched on the bare file name; entries that do not exist are dropped.
            if (fileNames.contains(entry.getName()) && entry.exists()) {
                classPathMap.computeIfAbsent(entry.getParent(), key -> new ArrayList<>()).add(entry.getName());
            }
        }
        return classPathMap;
    }
}
