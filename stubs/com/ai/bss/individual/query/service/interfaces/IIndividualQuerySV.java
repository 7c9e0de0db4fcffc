/*
 * Stand-in for the business platform's individual query service, which is not available here.
 * The interceptor's mock switches create it with newInstance(), so it is a class. Each method
 * loads into the query map the individual named by its "id" entry.
 */
package com.ai.bss.individual.query.service.interfaces;

import java.util.Map;

public class IIndividualQuerySV {

    public Map<String, Object> loadIndividual2(Map<String, Object> query) {
        query.put("individual", "individual " + query.get("id"));
        return query;
    }

    public Map<String, Object> loadIndividual3(Map<String, Object> query) {
        query.put("individualDetail", "individual detail " + query.get("id"));
        return query;
    }
}
