/*
 * A plain holder with four public fields and no checks; each field is null until a caller assigns
 * it.
 */
package com.chinamobile.ots.proxy;

/**
 * A third-party app that works with the library: its ID, name, version and language.
 */
public class ThirdPartyAppInfo {
    public String appid;
    public String appname;
    public String appversion;
    public String applanguage;
}
