/*
 * Lookup contract for extension points, tenant implementations and tenant abilities; the database
 * implementation marks a missing point or implementation by a flag and a missing ability by null.
 */
package com.ai.bmg.engine.executer.interfaces;

import com.ai.bmg.engine.bean.ExtensionImplementBean;
import com.ai.bmg.engine.bean.ExtensionPointBean;
import com.ai.bmg.engine.bean.TenantAbilityBean;

/**
 * A source of extension metadata.
 */
public interface IMetaDataQuerySV {
    ExtensionPointBean getExtensionPoint(String extensionCode) throws Exception;

    ExtensionImplementBean getExtensionImplement(String bizIdentifyCode, String extensionCode) throws Exception;

    TenantAbilityBean getTenantAbility(Long tenantId, Long abilityId) throws Exception;
}
