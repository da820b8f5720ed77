/*
 * Four strings name a created case and the capability it exercises. They are set and read without
 * checks, and each is null until set.
 */
package com.chinamobile.ots.engine.auto.casefilecreator;

/**
 * What a created case is: its capability (ID and name, e.g. 04002 PING) and its ID and name.
 */
public class CaseJsonDescriptor {
    private String capacityID;
    private String capacityName;
    /**
     * The case's own ID and name are kept apart from the capability's, so two cases of one
     * capability differ only here.
     */
    private String caseID;
    private String caseName;

    public String getCapacityID() {
        return capacityID;
    }

    public void setCapacityID(String capacityID) {
        this.capacityID = capacityID;
    }

    public String getCapacityName() {
        return capacityName;
    }

    public void setCapacityName(String capacityName) {
        this.capacityName = capacityName;
    }

    public String getCaseID() {
        return caseID;
    }

    public void setCaseID(String caseID) {
        this.caseID = caseID;
    }

    public String getCaseName() {
        return caseName;
    }

    public void setCaseName(String caseName) {
        this.caseName = caseName;
    }
}
