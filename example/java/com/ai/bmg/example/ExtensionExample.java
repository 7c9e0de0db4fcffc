package com.ai.bmg.example;

import com.ai.bmg.engine.aspect.PluginInterceptorImpl;
import com.ai.bmg.engine.bean.BmgContext;
import com.ai.bmg.engine.executer.AIExtensioinExecuter;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the annotation-scanned extension points for two tenants: the greeting through the executer,
 * and the customer service through a proxy that calls the interceptor.
 */
public class ExtensionExample {

    public static void main(String[] args) throws Exception {
        // One proxy serves both tenants; the tenant and ability are taken from this thread's
        // context at each call.
        ICustomerSV customerSV = proxy(new CustomerSVImpl());
        for (String tenantCode : new String[] {"T1", "T2"}) {
            BmgContext.setTenantCode(tenantCode);
            BmgContext.setBizAbilityCode("A1");
            System.out.println(tenantCode + " greeting: " + AIExtensioinExecuter.<String, String>execute("greeting", "Ann"));
            Map<String, Object> query = new HashMap<>();
            // A fresh map per tenant, so the printout shows only what that tenant's before and
            // after methods added.
            query.put("id", 7);
            System.out.println(tenantCode + " queryCustomer: " + customerSV.queryCustomer(query) + ", query after the call: " + query);
        }
    }

    /**
     * Does the service proxy's part: before, then the replacement where there is one or else the
     * service method, then after.
     */
    @SuppressWarnings("unchecked")
    public static <T> T proxy(T service) {
        PluginInterceptorImpl interceptor = new PluginInterceptorImpl();
        // Only interfaces the service class declares itself are proxied, here ICustomerSV.
        return (T) Proxy.newProxyInstance(service.getClass().getClassLoader(), service.getClass().getInterfaces(), (proxy, method, args) -> {
            interceptor.beforeInterceptor(service, method.getName(), args);
            // The replacement runs only when existReplaceInterceptor returns non-null; otherwise
            // the service method runs.
            Object result = interceptor.existReplaceInterceptor(service, method, args) != null
                    ? interceptor.replaceInterceptor(service, method, args) : method.invoke(service, args);
            // Runs only when the call returned normally; an exception from invoke arrives wrapped
            // in InvocationTargetException and skips this.
            interceptor.afterInterceptor(service, method.getName(), args);
            return result;
        });
    }
}
