package com.ai.bmg.common.extension.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a tenant's implementation of extension point interfaces with its business identity code
 * and, where set, the methods the interceptor runs before, instead of and after the service method.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AIBizIdentity {
    /**
     * RUNTIME retention lets the scanner read this through getAnnotation.
     */
    String code();

    /**
     * An empty name means unset; the scanner leaves empty names out of its map.
     */
    String beforeMethodName() default "";

    String afterMethodName() default "";

    String replaceMethodName() default "";
}
