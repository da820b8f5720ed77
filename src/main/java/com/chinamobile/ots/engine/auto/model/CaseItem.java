/*
 * Mirrors the keys of one case description as a plain bean, one private field per key with a
 * matching getter and setter. Nothing here parses JSON or checks values; the fields are only as
 * good as whatever sets them.
 */
package com.chinamobile.ots.engine.auto.model;

/**
 * One case as its case.json describes it. Values not given stay null.
 */
public class CaseItem {
    private String baseStandardNum;
    private String childFileName;
    /**
     * Unlike the other fields this is a primitive boolean, so an absent value reads as false
     * rather than null.
     */
    private boolean configflag;
    /**
     * Kept as text; no date format is parsed or enforced here.
     */
    private String createtime;
    private String taskitemname;
    private String testDomain;
    private String version;
    /**
     * A string rather than a number, so leading zeros or letters in it survive as given.
     */
    private String casenumber;
    /**
     * Both paths are stored as given; nothing here checks that the files exist or resolves
     * relative paths.
     */
    private String caseParamPath;
    private String caseScriptPath;
    /**
     * Held apart from caseParamPath, so a holder may carry the parameter text, its path, both or
     * neither.
     */
    private String caseParam;

    public String getBaseStandardNum() {
        return baseStandardNum;
    }

    public void setBaseStandardNum(String baseStandardNum) {
        this.baseStandardNum = baseStandardNum;
    }

    public String getChildFileName() {
        return childFileName;
    }

    public void setChildFileName(String childFileName) {
        this.childFileName = childFileName;
    }

    public boolean isConfigflag() {
        return configflag;
    }

    public void setConfigflag(boolean configflag) {
        this.configflag = configflag;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getTaskitemname() {
        return taskitemname;
    }

    public void setTaskitemname(String taskitemname) {
        this.taskitemname = taskitemname;
    }

    public String getTestDomain() {
        return testDomain;
    }

    public void setTestDomain(String testDomain) {
        this.testDomain = testDomain;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCasenumber() {
        return casenumber;
    }

    public void setCasenumber(String casenumber) {
        this.casenumber = casenumber;
    }

    public String getCaseParamPath() {
        return caseParamPath;
    }

    public void setCaseParamPath(String caseParamPath) {
        this.caseParamPath = caseParamPath;
    }

    public String getCaseScriptPath() {
        return caseScriptPath;
    }

    public void setCaseScriptPath(String caseScriptPath) {
        this.caseScriptPath = caseScriptPath;
    }

    public String getCaseParam() {
        return caseParam;
    }

    public void setCaseParam(String caseParam) {
        this.caseParam = caseParam;
    }
}
