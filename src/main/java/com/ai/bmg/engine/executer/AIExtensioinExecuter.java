/*
 * Resolves and runs a tenant's extension by its code. execute matches the current business
 * identity code, looks up the implementation bean for that identity and extension code, and then,
 * by the point's extension type, invokes a class method or returns the stored enum code or
 * document content. doExecute picks the class to run: a custom class, else the class named by a
 * DMN decision fed with context and parameter variables, else the point's default implementation.
 */
package com.ai.bmg.engine.executer;

import com.ai.bmg.common.exception.AIExtensionExceptionUtils;
import com.ai.bmg.engine.bean.ExtensionImplementBean;
import com.ai.bmg.engine.exception.ExecuterException;
import com.alibaba.fastjson.JSON;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.camunda.bpm.dmn.engine.DmnDecision;

public class AIExtensioinExecuter {
    private static final Log log = LogFactory.getLog(AIExtensioinExecuter.class);

    public AIExtensioinExecuter() {
    }

    /**
     * R is inferred at the call site and the casts are unchecked, so a wrong type only surfaces as
     * a ClassCastException where the caller assigns the result.
     */
    public static <L, R> R execute(String extensionCode, L... businessParas) throws Exception {
        String bizIdentifyCode = ExtensionMetadataHelper.matchBizIdentifyCode();
        ExtensionImplementBean extensionImplementBean = ExtensionMetadataHelper.inquiryBizIdentifyCodeExtensionPoint(bizIdentifyCode, extensionCode);
        if (extensionImplementBean == null) {
            log.error("In execute, extensionPoint information not found! + extensionCode:" + extensionCode);
            AIExtensionExceptionUtils.throwException(ExecuterException.tenantAbilityExtensionNotFound);
        }

        log.debug("extensionImplement:" + JSON.toJSONString(extensionImplementBean));
        // 1: implementation class, 2: enum code, 3: document content
        Integer extensionType = extensionImplementBean.getExtensionPointBean().getExtensionType();
        // extensionType is an Integer, so the comparison unboxes it and a null type throws
        // NullPointerException.
        if (extensionType == 1) {
            return doExecute(extensionImplementBean, businessParas);
        } else if (extensionType == 2) {
            return extensionImplementBean != null ? (R) extensionImplementBean.getExtensionEnumCode() : null;
        } else {
            // Any type other than 1, 2 or 3 yields null.
            return extensionType == 3 ? (extensionImplementBean != null ? (R) extensionImplementBean.getExtensionDocumentContent() : null) : null;
        }
    }

    private static <L, R> R doExecute(ExtensionImplementBean extensionImplement, L... businessParas) throws ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        Class exeClass = null;
        // Non-custom beans skip both the configured class and the decision.
        if (extensionImplement.isCustom()) {
            exeClass = extensionImplement.getExtensionImplClass();
            if (null == exeClass) {
                // Without a configured class, the implementation class name comes from the decision table
                DmnDecision decision = extensionImplement.getDecision();
                Map<String, Object> variables = new HashMap<>();
                // Context variables are added first, and business parameter variables after them.
                ExtensionMetadataHelper.variablesFromBmgContext(variables);
                String paramString = extensionImplement.getExtensionPointBean().getParamString();
                // With a null or blank parameter string the decision sees only context variables.
                if (null != paramString && !paramString.trim().isEmpty()) {
                    ExtensionMetadataHelper.variablesFromBizParas(variables, paramString, businessParas);
                }

                // Expects at most one matching rule with a single output column; no match leaves
                // the point's default implementation class.
                String implClassName = (String) DecisionTableHelper.evaluateDecisionTable(decision, variables).getSingleEntry();
                if (null != implClassName) {
                    // The decision output must be a fully qualified class name; an unknown name
                    // throws ClassNotFoundException.
                    exeClass = Class.forName(implClassName);
                }
            }
        }

        if (null == exeClass) {
            exeClass = extensionImplement.getExtensionPointBean().getDefaultImplClass();
        }

        // A new instance is built on every call, which requires a no-argument constructor.
        Object exeInstance = exeClass.newInstance();
        Method extensionMethod = extensionImplement.getExtensionPointBean().getExtensionMethod();
        if (null != extensionMethod) {
            Class[] args = extensionMethod.getParameterTypes();
            // getMethod finds public methods, inherited ones included, by the point method's name
            // and parameter types; for example foo(String, Integer) on the point looks up
            // foo(String, Integer) on the chosen class.
            Method exeMethod = exeClass.getMethod(extensionMethod.getName(), args);
            // The business parameters are passed as the argument array, so their count and types
            // must fit the method's parameters or invoke throws IllegalArgumentException.
            return (R) exeMethod.invoke(exeInstance, businessParas);
        }

        // Returns null when the point has no extension method, after the class has already been
        // instantiated.
        return null;
    }
}
