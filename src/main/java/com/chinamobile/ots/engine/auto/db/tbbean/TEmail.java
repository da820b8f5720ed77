/*
 * sendAddress is the only text field and is written through String.valueOf. A null value is left
 * out on a selective insert or update, while the primitive KPIs always carry a value, 0 when never
 * set.
 */
package com.chinamobile.ots.engine.auto.db.tbbean;

/**
 * A row of t_email: an e-mail test's KPIs.
 */
public class TEmail {
    private Long id;
    private long time;
    private String sendAddress;
    private double successRate;
    private double mailSize;
    private double avgSpeed;

    public void setTime(long time) {
        this.time = time;
    }

    public void setSendAddress(String sendAddress) {
        this.sendAddress = sendAddress;
    }

    public void setSuccessRate(double successRate) {
        this.successRate = successRate;
    }

    public void setMailSize(double mailSize) {
        this.mailSize = mailSize;
    }

    public void setAvgSpeed(double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }
}
