/*
 * The example proxy calls these in this order: beforeInterceptor, then replaceInterceptor when
 * existReplaceInterceptor returns non-null or else the real method, then afterInterceptor, each
 * receiving the service instance and the call's arguments.
 */
package com.ai.bmg.engine.aspect;

import com.ai.bmg.common.extension.bean.ExtensionInterface;

import java.lang.reflect.Method;

/**
 * Called by the service proxy around each service method.
 */
public interface AroundMethodInterceptorExt {
    void beforeInterceptor(Object instance, String methodName, Object[] args) throws Exception;

    void afterInterceptor(Object instance, String methodName, Object[] args) throws Exception;

    void exceptionInterceptor(Object instance, String methodName, Object[] args) throws Exception;

    Object replaceInterceptor(Object instance, Method method, Object[] args) throws Exception;

    ExtensionInterface existReplaceInterceptor(Object instance, Method method, Object[] args) throws Exception;
}
