package com.ai.bmg.engine.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Settings from application.properties on the classpath; a system property of the same name takes
 * precedence.
 */
public class PropertyUtil {
    /**
     * Loaded once when the class loads; a missing file leaves it empty.
     */
    private static final Properties applicationProperties = load("application.properties");

    public static String getProperty(String key, String defaultValue) {
        // System property first, then the file, then defaultValue; system properties are read on
        // each call, so ones set at runtime apply at once.
        return System.getProperty(key, applicationProperties.getProperty(key, defaultValue));
    }

    /**
     * The annotation scanner's settings: fileName, the comma-separated jar files or class folders on
     * the classpath to scan.
     */
    public static Properties loadAntoScannerProperties() {
        // Read anew on each call, unlike application.properties.
        return load("extension-scanner.properties");
    }

    private static Properties load(String resource) {
        Properties properties = new Properties();
        try (InputStream is = PropertyUtil.class.getClassLoader().getResourceAsStream(resource)) {
            // A missing resource gives a null stream and an empty result rather than an error.
            if (is != null) {
                properties.load(is);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return properties;
    }
}
