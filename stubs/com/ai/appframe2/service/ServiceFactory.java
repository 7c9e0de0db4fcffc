/*
 * Stand-in for the application framework's service locator, which is not available here.
 * getService creates, once, the implementation class configured for an interface name in
 * services.properties on the classpath; a system property of the same name overrides it.
 */
package com.ai.appframe2.service;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceFactory {
    private static final Map<String, Object> services = new ConcurrentHashMap<>();
    private static Properties properties;

    public static Object getService(String interfaceName) throws Exception {
        if (properties == null) {
            Properties loaded = new Properties();
            try (InputStream is = ServiceFactory.class.getClassLoader().getResourceAsStream("services.properties")) {
                if (is != null) {
                    loaded.load(is);
                }
            }
            properties = loaded;
        }
        String implClassName = System.getProperty(interfaceName, properties.getProperty(interfaceName));
        Object service = services.get(implClassName);
        if (service == null) {
            service = Class.forName(implClassName).getDeclaredConstructor().newInstance();
            services.put(implClassName, service);
        }
        return service;
    }
}
