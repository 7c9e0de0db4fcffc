/*
 * Plain data holder for one extension point, filled through setters and read through getters, with
 * the found or not-found flag and age inherited from CachedResultObject. The interface class name,
 * method name and parameter list together pick out the Java method that an implementation must
 * provide. The type field says which of method, enum code or document content describes the point.
 * Several descriptive fields have setters only, so they can be recorded but not read back through
 * this class.
 */
package com.ai.bmg.common.extension.bean;

/**
 * An extension point as stored: its interface class and method with the "Type name,Type name"
 * parameter list, its type (1 method, 2 enum, 3 document), the default implementation class name,
 * and the enum code or document content.
 */
public class SimpleExtensionPointBean extends CachedResultObject {
    private String extensionCode;
    private String extensionName;
    private String extensionDescription;
    private String groupCode;
    private String need;
    private String extensionClassName;
    private String methodName;
    /**
     * Comma-separated pairs such as "Map query" for queryCustomer;
     * ExtensionMethodUtil.getClassMethod compares only the type part of each pair with parameter
     * simple names, so the names here need not match the code's parameter names.
     */
    private String paramString;
    /**
     * Boxed, so it stays null until set; comparing it with an int unboxes it and throws
     * NullPointerException while it is unset.
     */
    private Integer extensionType;
    private String deFaultImplClass;
    private String extensionEnumCode;
    private String extensionDocumentContent;
    private String defaultValue;

    public String getExtensionClassName() {
        return this.extensionClassName;
    }

    public String getMethodName() {
        return this.methodName;
    }

    public String getParamString() {
        return this.paramString;
    }

    public Integer getExtensionType() {
        return this.extensionType;
    }

    public String getDeFaultImplClass() {
        return this.deFaultImplClass;
    }

    public String getExtensionEnumCode() {
        return this.extensionEnumCode;
    }

    public String getExtensionDocumentContent() {
        return this.extensionDocumentContent;
    }

    public void setExtensionCode(String extensionCode) {
        this.extensionCode = extensionCode;
    }

    public void setExtensionName(String extensionName) {
        this.extensionName = extensionName;
    }

    public void setExtensionDescription(String extensionDescription) {
        this.extensionDescription = extensionDescription;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public void setNeed(String need) {
        this.need = need;
    }

    public void setExtensionClassName(String extensionClassName) {
        this.extensionClassName = extensionClassName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void setParamString(String paramString) {
        this.paramString = paramString;
    }

    public void setExtensionType(Integer extensionType) {
        this.extensionType = extensionType;
    }

    public void setDeFaultImplClass(String deFaultImplClass) {
        this.deFaultImplClass = deFaultImplClass;
    }

    public void setExtensionEnumCode(String extensionEnumCode) {
        this.extensionEnumCode = extensionEnumCode;
    }

    public void setExtensionDocumentContent(String extensionDocumentContent) {
        this.extensionDocumentContent = extensionDocumentContent;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
}
