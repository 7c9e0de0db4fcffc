package com.ai.bmg.example;

import com.ai.bmg.common.extension.annotation.AIBizIdentity;

/**
 * Tenant T2's greeting for ability A1; it leaves the customer service as it is.
 */
@AIBizIdentity(code = "T2_A1")
public class TenantTwoExtension implements IGreetingExtension {

    /**
     * No interceptor names are set, so T2's customer queries reach the standard service.
     */
    @Override
    public String greet(String name) {
        return "Welcome, " + name;
    }
}
