/*
 * Example customer service; queryCustomer alone is an extension point, under code customer.query.
 */
package com.ai.bmg.example;

import com.ai.bmg.common.extension.annotation.AIExtension;

import java.util.Map;

public interface ICustomerSV {
    @AIExtension(code = "customer.query")
    String queryCustomer(Map<String, Object> query);

    String describeCustomer(Map<String, Object> query);
}
