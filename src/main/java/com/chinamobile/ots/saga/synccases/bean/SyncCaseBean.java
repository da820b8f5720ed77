/*
 * Immutable record of one case from the server's list, as SyncCaseXMLParser builds it.
 */
package com.chinamobile.ots.saga.synccases.bean;

/**
 * A case of the CTP server's case list: its ID, name, type ("0", "1" or "2") and zip address.
 */
public class SyncCaseBean {
    private final String id;
    private final String name;
    private final String type;
    private final String url;

    public SyncCaseBean(String id, String name, String type, String url) {
        this.id = id;
        this.name = name;
        // A null type becomes "", so getType() can be compared without a null check. The other
        // fields keep whatever they are given, null included.
        this.type = type == null ? "" : type;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
