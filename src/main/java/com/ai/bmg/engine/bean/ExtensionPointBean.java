/*
 * Describes an extension point for reflective execution. The extension method's name and parameter
 * types select the method to call on whichever implementation class is chosen, and the default
 * class is used when no tenant-specific class applies.
 */
package com.ai.bmg.engine.bean;

import com.ai.bmg.common.extension.bean.SimpleExtensionPointBean;

import java.lang.reflect.Method;

public class ExtensionPointBean extends SimpleExtensionPointBean {
    private Class extensionClass;
    private Method extensionMethod;
    private Class defaultImplClass;

    public ExtensionPointBean() {
    }

    public Class getExtensionClass() {
        return this.extensionClass;
    }

    public Method getExtensionMethod() {
        return this.extensionMethod;
    }

    public Class getDefaultImplClass() {
        return this.defaultImplClass;
    }

    public void setExtensionClass(Class extensionClass) {
        this.extensionClass = extensionClass;
    }

    public void setExtensionMethod(Method extensionMethod) {
        this.extensionMethod = extensionMethod;
    }

    public void setDefaultImplClass(Class defaultImplClass) {
        this.defaultImplClass = defaultImplClass;
    }
}
