/*
 * A plain holder of three strings, all null until set and stored without checks; the score stays
 * text, so any numeric use needs the caller to parse it.
 */
package com.chinamobile.ots.saga.moscheck;

/**
 * The voice-quality (MOS) score of one recording, by its tag and time.
 */
public class MosBean {
    private String mosTag;
    private String mosTime;
    private String mosScore;

    public String getMosTag() {
        return mosTag;
    }

    public void setMosTag(String mosTag) {
        this.mosTag = mosTag;
    }

    public String getMosTime() {
        return mosTime;
    }

    public void setMosTime(String mosTime) {
        this.mosTime = mosTime;
    }

    public String getMosScore() {
        return mosScore;
    }

    public void setMosScore(String mosScore) {
        this.mosScore = mosScore;
    }
}
