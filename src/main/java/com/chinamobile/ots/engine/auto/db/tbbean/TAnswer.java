/*
 * ReportDBSqliteDAO reads and writes these fields directly by reflection, as lower-cased columns
 * such as teststate. id is a boxed Long so it can stay null before insert; SQLite then assigns the
 * row ID and the DAO writes it back.
 */
package com.chinamobile.ots.engine.auto.db.tbbean;

/**
 * A row of t_answer: an answer test's KPIs.
 */
public class TAnswer {
    private Long id;
    private long time;
    private double duration;
    private String testState;
    private double successRate;
    private double counts;

    public void setTime(long time) {
        this.time = time;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setTestState(String testState) {
        this.testState = testState;
    }

    public void setSuccessRate(double successRate) {
        this.successRate = successRate;
    }

    public void setCounts(double counts) {
        this.counts = counts;
    }
}
