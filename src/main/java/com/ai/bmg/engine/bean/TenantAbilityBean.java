/*
 * Result of the tenant and ability lookup, carrying the business identity code read from the
 * bmg_tenant_ability row.
 */
package com.ai.bmg.engine.bean;

import com.ai.bmg.common.extension.bean.CachedResultObject;

/**
 * The business identity code of one tenant ability.
 */
public class TenantAbilityBean extends CachedResultObject {
    private String bizIdentifyCode;

    public String getBizIdentifyCode() {
        return this.bizIdentifyCode;
    }

    public void setBizIdentifyCode(String bizIdentifyCode) {
        this.bizIdentifyCode = bizIdentifyCode;
    }
}
