/*
 * Error definitions for extension execution, each pairing a code string with a Chinese message for
 * the user. Interface fields are implicitly public, static and final, so each definition is a
 * shared constant. AIExtensioinExecuter raises tenantAbilityExtensionNotFound when no
 * implementation is found for a business identity code and extension code.
 */
package com.ai.bmg.engine.exception;

import com.ai.bmg.common.exception.AIExceptionDef;

public interface ExecuterException {
    AIExceptionDef tenantIdNotFound = new AIExceptionDef("tenantIdNotFound", "未找到租户信息!");
    AIExceptionDef bizAbilityIdNotFound = new AIExceptionDef("bizAbilityIdNotFound", "未找到商业能力编号!");
    AIExceptionDef tenantAbilityExtensionNotFound = new AIExceptionDef("tenantAbilityExtensionNotFound", "未查询到该租户该业务能力的扩展点信息，包括扩展点的缺省实现!");
    AIExceptionDef findExtensionFromRedisFailed = new AIExceptionDef("findExtensionFromRedisFailed", "从Redis查询扩展点数据失败!");
    AIExceptionDef findExtensionImplFromRedisFailed = new AIExceptionDef("findExtensionImplFromRedisFailed", "从Redis查询租户实现扩展点数据失败!");
    AIExceptionDef findBusinessIdentifyCodeFromRedisFailed = new AIExceptionDef("findBusinessIdentifyCodeFromRedisFailed", "从Redis查询租户关联的商业能力失败!");
    AIExceptionDef businessIdentifyCodeNotFound = new AIExceptionDef("businessIdentifyCodeNotFound", "未匹配到业务身份编码!");
}
