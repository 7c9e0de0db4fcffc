/*
 * Thin static wrapper over one Camunda DMN engine, built with the default configuration when the
 * class loads and shared by all callers; decision XML is parsed once into a DmnDecision, which is
 * then evaluated against a map of input variables.
 */
package com.ai.bmg.engine.executer;

import java.io.InputStream;
import java.util.Map;

import org.camunda.bpm.dmn.engine.DmnDecision;
import org.camunda.bpm.dmn.engine.DmnDecisionTableResult;
import org.camunda.bpm.dmn.engine.DmnEngine;
import org.camunda.bpm.dmn.engine.DmnEngineConfiguration;

/**
 * Parses and evaluates DMN decision tables.
 */
public class DecisionTableHelper {
    private static final DmnEngine dmnEngine = DmnEngineConfiguration.createDefaultDmnEngineConfiguration().buildEngine();

    public static DmnDecision parseDecision(String decisionKey, InputStream inputStream) {
        return dmnEngine.parseDecision(decisionKey, inputStream);
    }

    public static DmnDecisionTableResult evaluateDecisionTable(DmnDecision decision, Map<String, Object> variables) {
        return dmnEngine.evaluateDecisionTable(decision, variables);
    }
}
