package com.ai.bmg.common.extension.bean;

/**
 * The class and method name an interceptor runs for an extension point.
 */
public class ExtensionInterface {
    /**
     * existReplaceInterceptor returns one of these, or null when there is no replacement method.
     */
    private Class implClass;
    private String methodName;

    public Class getImplClass() {
        return this.implClass;
    }

    public String getMethodName() {
        return this.methodName;
    }

    public void setImplClass(Class implClass) {
        this.implClass = implClass;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }
}
