/*
 * Holds one tenant's implementation of an extension point: a custom flag, an optional
 * implementation class, a DMN decision and the point it belongs to. AIExtensioinExecuter reads
 * them in order: a custom bean uses its class, or else the class name produced by the decision,
 * and any bean left without a class falls back to the point's default implementation.
 */
package com.ai.bmg.engine.bean;

import com.ai.bmg.common.extension.bean.SimpleExtensionImplementBean;

import org.camunda.bpm.dmn.engine.DmnDecision;

public class ExtensionImplementBean extends SimpleExtensionImplementBean {
    /**
     * Defaults to false, in which case the executer ignores both the class and the decision and
     * uses the point's default class.
     */
    private boolean isCustom = false;
    private Class extensionImplClass;
    private DmnDecision decision;
    private ExtensionPointBean extensionPointBean;

    public ExtensionImplementBean() {
    }

    public boolean isCustom() {
        return this.isCustom;
    }

    public Class getExtensionImplClass() {
        return this.extensionImplClass;
    }

    public DmnDecision getDecision() {
        return this.decision;
    }

    public ExtensionPointBean getExtensionPointBean() {
        return this.extensionPointBean;
    }

    public void setCustom(boolean isCustom) {
        this.isCustom = isCustom;
    }

    public void setExtensionImplClass(Class extensionImplClass) {
        this.extensionImplClass = extensionImplClass;
    }

    public void setDecision(DmnDecision decision) {
        this.decision = decision;
    }

    public void setExtensionPointBean(ExtensionPointBean extensionPointBean) {
        this.extensionPointBean = extensionPointBean;
    }
}
