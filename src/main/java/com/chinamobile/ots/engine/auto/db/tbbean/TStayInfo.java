/*
 * One day's camp times, with a getter and setter for each field. There is no id field, so
 * ReportDBSqlFactory makes date the primary key of t_stayinfo, and a date string can appear in
 * only one row.
 */
package com.chinamobile.ots.engine.auto.db.tbbean;

/**
 * A row of t_stayinfo: one day's time camped on each network, in ms.
 */
public class TStayInfo {
    private String date;
    /**
     * A long, so its column is INTEGER; the name stay2G becomes the column stay2g.
     */
    private long stay2G;
    private long stay3G;
    private long stayLTE;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getStay2G() {
        return stay2G;
    }

    public void setStay2G(long stay2G) {
        this.stay2G = stay2G;
    }

    public long getStay3G() {
        return stay3G;
    }

    public void setStay3G(long stay3G) {
        this.stay3G = stay3G;
    }

    public long getStayLTE() {
        return stayLTE;
    }

    public void setStayLTE(long stayLTE) {
        this.stayLTE = stayLTE;
    }
}
