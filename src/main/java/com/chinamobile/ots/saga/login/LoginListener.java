/*
 * Two callbacks: onSuccess gets the raw reply text, and onFailuer gets a reason string.
 */
package com.chinamobile.ots.saga.login;

/**
 * Told how a sign-in to the CTP server went: its reply, or why it failed.
 */
public interface LoginListener {

    void onSuccess(String response);

    void onFailuer(String reason);
}
