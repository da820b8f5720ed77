/*
 * Carries a run position from the engine to observers such as onSingleCasePreStart as plain fields
 * with getters and setters, with no logic or checks between them. Strings start null, counts start
 * at 0 and the finish flag starts false until a setter runs.
 */
package com.chinamobile.ots.engine.auto.model;

/**
 * Where a run stands: the case (its ID and type), its index among the run's cases, its repeat count.
 */
public class CaseExecuteStatusObject {
    private String execute_case_id;
    private String execute_case_type;
    /**
     * Nothing here ties the index to the total, so a caller that shows "index/total" must keep the
     * index within the count itself.
     */
    private int execute_case_index;
    private int total_case_count;
    private int execute_case_repeattime;
    /**
     * A separate flag from the counts: reaching the last index does not set it.
     */
    private boolean executeFinish;

    public String getExecute_case_id() {
        return execute_case_id;
    }

    public void setExecute_case_id(String execute_case_id) {
        this.execute_case_id = execute_case_id;
    }

    public String getExecute_case_type() {
        return execute_case_type;
    }

    public void setExecute_case_type(String execute_case_type) {
        this.execute_case_type = execute_case_type;
    }

    public int getExecute_case_index() {
        return execute_case_index;
    }

    public void setExecute_case_index(int execute_case_index) {
        this.execute_case_index = execute_case_index;
    }

    public int getTotal_case_count() {
        return total_case_count;
    }

    public void setTotal_case_count(int total_case_count) {
        this.total_case_count = total_case_count;
    }

    public int getExecute_case_repeattime() {
        return execute_case_repeattime;
    }

    public void setExecute_case_repeattime(int execute_case_repeattime) {
        this.execute_case_repeattime = execute_case_repeattime;
    }

    public boolean isExecuteFinish() {
        return executeFinish;
    }

    public void setExecuteFinish(boolean executeFinish) {
        this.executeFinish = executeFinish;
    }
}
