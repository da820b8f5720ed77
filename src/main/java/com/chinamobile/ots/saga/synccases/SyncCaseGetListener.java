/*
 * Callback for whether the case list fetch from the CTP server worked, with a reason when it did
 * not.
 */
package com.chinamobile.ots.saga.synccases;

/**
 * Told whether the case list could be had from the CTP server.
 */
public interface SyncCaseGetListener {

    void onSuccess();

    void onFailure(String reason);
}
