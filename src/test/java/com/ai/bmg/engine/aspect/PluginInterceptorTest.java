/*
 * JUnit makes a new instance for each test, so each test gets a fresh proxy and a fresh query map
 * with id 7. @Before then puts the thread's BmgContext in tenant T1 with ability A1.
 */
package com.ai.bmg.engine.aspect;

import com.ai.bmg.engine.bean.BmgContext;
import com.ai.bmg.example.CustomerSVImpl;
import com.ai.bmg.example.ExtensionExample;
import com.ai.bmg.example.ICustomerSV;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * PluginInterceptorImpl called around the example's customer service by the example's proxy.
 */
public class PluginInterceptorTest {
    private final ICustomerSV customerSV = ExtensionExample.proxy(new CustomerSVImpl());
    /**
     * Map.of is immutable, so it is copied into a HashMap that the tenant's before and after
     * methods can add keys to.
     */
    private final Map<String, Object> query = new HashMap<>(Map.of("id", 7));

    @Before
    public void tenantOne() {
        BmgContext.setTenantCode("T1");
        BmgContext.setBizAbilityCode("A1");
    }

    @Test
    public void tenantMethodsRunBeforeInsteadOfAndAfter() {
        assertEquals("VIP customer 7", customerSV.queryCustomer(query));
        // checkQuery and auditQuery each stored the id under their own key, which shows that both
        // ran around the replacement.
        assertEquals(Map.of("id", 7, "checked", 7, "audited", 7), query);
    }

    @Test
    public void serviceMethodRunsAloneWithoutExtensionOrTenantMethods() {
        assertEquals("standard customer 7", customerSV.describeCustomer(query));
        BmgContext.setTenantCode("T2");
        // T2's annotation names no before, replace or after method, so the plain service method
        // runs and the map is left as it was.
        assertEquals("customer 7", customerSV.queryCustomer(query));
        assertEquals(Map.of("id", 7), query);
    }

    @Test
    public void mockSwitchesCallTheStandInServices() {
        // System properties are JVM-wide, so each is cleared in finally, keeping other tests on
        // the normal path even when an assertion fails.
        System.setProperty("plugin.before.interceptor.mock.enable", "true");
        System.setProperty("plugin.after.interceptor.mock.enable", "true");
        try {
            assertEquals("VIP customer 7", customerSV.queryCustomer(query));
            assertEquals(Map.of("id", 7, "individual", "individual 7", "individualDetail", "individual detail 7"), query);
        } finally {
            System.clearProperty("plugin.before.interceptor.mock.enable");
            System.clearProperty("plugin.after.interceptor.mock.enable");
        }
        System.setProperty("plugin.replace.interceptor.mock.enable", "true");
        try {
            assertEquals("party 7", customerSV.queryCustomer(query));
        } finally {
            System.clearProperty("plugin.replace.interceptor.mock.enable");
        }
    }

    @Test
    public void tenantAbilityMissingFromDatabaseFails() {
        // With the code cleared and only ids set, the test expects the lookup by ids to find no
        // tenant ability and the call to fail with an error-code message.
        BmgContext.setTenantCode(null);
        BmgContext.setTenantId("100");
        BmgContext.setBizAbilityId("9");
        Exception e = assertThrows(IllegalStateException.class, () -> customerSV.queryCustomer(query));
        assertTrue(e.getMessage().startsWith("bizAbilityIdNotFound"));
    }
}
