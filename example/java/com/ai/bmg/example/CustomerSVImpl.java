package com.ai.bmg.example;

import java.util.Map;

/**
 * The standard customer service, called through the proxy.
 */
public class CustomerSVImpl implements ICustomerSV {

    /**
     * Returns "customer 7" for id 7; a missing id prints as "customer null".
     */
    @Override
    public String queryCustomer(Map<String, Object> query) {
        return "customer " + query.get("id");
    }

    @Override
    public String describeCustomer(Map<String, Object> query) {
        return "standard customer " + query.get("id");
    }
}
