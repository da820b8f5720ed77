/*
 * Pairs two raw JSON texts for one case in a plain bean; neither is parsed or checked here, and
 * each stays null until its setter runs.
 */
package com.chinamobile.ots.engine.auto.model;

/**
 * A case given as text: its case.json and its parameter JSON.
 */
public class CaseJsonBean {
    private String caseJson;
    private String caseParamJson;

    public String getCaseJson() {
        return caseJson;
    }

    public void setCaseJson(String caseJson) {
        this.caseJson = caseJson;
    }

    public String getCaseParamJson() {
        return caseParamJson;
    }

    public void setCaseParamJson(String caseParamJson) {
        this.caseParamJson = caseParamJson;
    }
}
