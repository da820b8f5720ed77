/*
 * Both callbacks get the shared heartbeat object along with the raw reply text, so a listener can
 * read the session and interval in use.
 */
package com.chinamobile.ots.saga.heartbeat;

/**
 * Told of each heartbeat reply: a success, or a failure that ends the session.
 */
public interface IHeartbeatListener {

    void onHeartbeatSuccess(HeartbeatBean heartbeatBean, String response);

    void onHeartbeatFailure(HeartbeatBean heartbeatBean, String response);
}
