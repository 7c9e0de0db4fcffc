/*
 * Plain data holder filled field by field through setters. A new instance counts as an empty
 * lookup result until setHasResult, inherited from CachedResultObject, is called. The business
 * identity and extension code can only be set here and act as the key the bean was looked up by.
 * The getters expose what is needed to run the implementation. Nothing enforces any field, so each
 * may stay null, including when a result was found.
 */
package com.ai.bmg.common.extension.bean;

/**
 * A tenant's implementation of an extension point as stored: by business identity and extension
 * code, the implementation class name or DMN decision XML, the interceptor method names, and the
 * enum code or document content.
 */
public class SimpleExtensionImplementBean extends CachedResultObject {
    private String businessIdentityCode;
    private String extensionCode;
    /**
     * Fully qualified class name of a code implementation; decisionContent holds the decision
     * table text for the other kind, and either or both may be null.
     */
    private String extensionImplClassName;
    private String decisionContent;
    /**
     * Names of methods on the implementation class for the interceptor to run before, after or in
     * place of the service method; each is set independently and may be null.
     */
    private String beforeMethodName;
    private String afterMethodName;
    private String replaceMethodName;
    private String extensionEnumCode;
    private String extensionDocumentContent;

    public String getExtensionImplClassName() {
        return this.extensionImplClassName;
    }

    public String getDecisionContent() {
        return this.decisionContent;
    }

    public String getBeforeMethodName() {
        return this.beforeMethodName;
    }

    public String getAfterMethodName() {
        return this.afterMethodName;
    }

    public String getReplaceMethodName() {
        return this.replaceMethodName;
    }

    public String getExtensionEnumCode() {
        return this.extensionEnumCode;
    }

    public String getExtensionDocumentContent() {
        return this.extensionDocumentContent;
    }

    public void setBusinessIdentityCode(String businessIdentityCode) {
        this.businessIdentityCode = businessIdentityCode;
    }

    public void setExtensionCode(String extensionCode) {
        this.extensionCode = extensionCode;
    }

    public void setExtensionImplClassName(String extensionImplClassName) {
        this.extensionImplClassName = extensionImplClassName;
    }

    public void setDecisionContent(String decisionContent) {
        this.decisionContent = decisionContent;
    }

    public void setBeforeMethodName(String beforeMethodName) {
        this.beforeMethodName = beforeMethodName;
    }

    public void setAfterMethodName(String afterMethodName) {
        this.afterMethodName = afterMethodName;
    }

    public void setReplaceMethodName(String replaceMethodName) {
        this.replaceMethodName = replaceMethodName;
    }

    public void setExtensionEnumCode(String extensionEnumCode) {
        this.extensionEnumCode = extensionEnumCode;
    }

    public void setExtensionDocumentContent(String extensionDocumentContent) {
        this.extensionDocumentContent = extensionDocumentContent;
    }
}
