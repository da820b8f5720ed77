/*
 * Two callbacks: success carries the server's reply text, failure a reason string.
 */
package com.chinamobile.ots.saga.license;

/**
 * Told how a licence application went: the server's answer, or why it failed.
 */
public interface LiscenseApplyListener {

    void onSuccess(String response);

    void onFailure(String reason);
}
