/*
 * Keeps one String map per thread, keyed by fixed names, holding tenant, ability, channel and
 * interaction values. Each getter returns null until the matching setter has run on the same
 * thread, and setting null stores null. Nothing here removes entries, so values remain for later
 * calls on that thread until set again. The tests rely on this, setting the tenant and ability
 * once per test before calling the proxy.
 */
package com.ai.bmg.engine.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * The calling service's context for the current thread: tenant, business ability, channel and
 * interaction, by id or by code.
 */
public class BmgContext {
    /**
     * withInitial gives each thread its own HashMap on first access, so no locking is needed and a
     * value set on one thread is never seen by another.
     */
    private static final ThreadLocal<Map<String, String>> CONTEXT = ThreadLocal.withInitial(HashMap::new);

    public static String getTenantId() {
        return CONTEXT.get().get("tenantId");
    }

    public static void setTenantId(String tenantId) {
        CONTEXT.get().put("tenantId", tenantId);
    }

    public static String getBizAbilityId() {
        return CONTEXT.get().get("bizAbilityId");
    }

    public static void setBizAbilityId(String bizAbilityId) {
        CONTEXT.get().put("bizAbilityId", bizAbilityId);
    }

    public static String getChannelId() {
        return CONTEXT.get().get("channelId");
    }

    public static void setChannelId(String channelId) {
        CONTEXT.get().put("channelId", channelId);
    }

    public static String getBizInteractionId() {
        return CONTEXT.get().get("bizInteractionId");
    }

    public static void setBizInteractionId(String bizInteractionId) {
        CONTEXT.get().put("bizInteractionId", bizInteractionId);
    }

    public static String getBizInteractionItemId() {
        return CONTEXT.get().get("bizInteractionItemId");
    }

    public static void setBizInteractionItemId(String bizInteractionItemId) {
        CONTEXT.get().put("bizInteractionItemId", bizInteractionItemId);
    }

    public static String getTenantCode() {
        return CONTEXT.get().get("tenantCode");
    }

    public static void setTenantCode(String tenantCode) {
        CONTEXT.get().put("tenantCode", tenantCode);
    }

    public static String getBizAbilityCode() {
        return CONTEXT.get().get("bizAbilityCode");
    }

    public static void setBizAbilityCode(String bizAbilityCode) {
        CONTEXT.get().put("bizAbilityCode", bizAbilityCode);
    }
}
