/*
 * Stand-in for the business platform's party query service, which is not available here. The
 * interceptor's mock switch creates it with newInstance(), so it is a class.
 */
package com.ai.bss.individual.query.service.interfaces;

import java.util.Map;

public class IPartyQuerySV {

    /**
     * The party named by the query's "id" entry.
     */
    public String loadParty(Map<String, Object> query) {
        return "party " + query.get("id");
    }
}
