package com.ai.bmg.example;

import com.ai.bmg.common.extension.annotation.AIBizIdentity;

import java.util.Map;

/**
 * Tenant T1's extensions for ability A1: its greeting, and its methods around the customer query.
 * It names ICustomerSV itself, as the scanner reads the interfaces that a class declares.
 */
@AIBizIdentity(code = "T1_A1", beforeMethodName = "checkQuery", replaceMethodName = "queryVipCustomer", afterMethodName = "auditQuery")
public class TenantOneExtension extends CustomerSVImpl implements IGreetingExtension, ICustomerSV {

    @Override
    public String greet(String name) {
        return "Hello, " + name;
    }

    /**
     * Named in beforeMethodName and given the caller's own map, so "checked" is visible to the
     * caller afterwards.
     */
    public void checkQuery(Map<String, Object> query) {
        query.put("checked", query.get("id"));
    }

    /**
     * Named in replaceMethodName; its result is returned in place of the service's.
     */
    public String queryVipCustomer(Map<String, Object> query) {
        return "VIP customer " + query.get("id");
    }

    /**
     * Named in afterMethodName; adds "audited" to the caller's map.
     */
    public void auditQuery(Map<String, Object> query) {
        query.put("audited", query.get("id"));
    }
}
