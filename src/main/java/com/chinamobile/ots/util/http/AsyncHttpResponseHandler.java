/*
 * Extends loopj's handler so the library's own client can drive it directly. execute performs the
 * request on the calling thread and turns the outcome into loopj's start, success or failure, and
 * finish messages, which loopj then routes to the callbacks. OTSHttpClientManager.AsyncHttpClient
 * calls execute from its thread pool. The order is always start, then exactly one success or
 * failure, then finish.
 */
package com.chinamobile.ots.util.http;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * The library's response handler: loopj 1.4.3's String callbacks (onSuccess(String),
 * onFailure(Throwable, String)), delivered on the creating thread's Looper when it has one, plus
 * the response hook sendResponseMessage that the library's handlers override.
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

    /**
     * Reads the body as UTF-8 and reports it: a status under 300 is a success, any other status
     * a failure with an HttpResponseException and the body.
     */
    protected void sendResponseMessage(HttpResponse response) {
        StatusLine status = response.getStatusLine();
        String body;
        try {
            // UTF-8 applies when the entity names no charset; a response without an entity reports
            // a null body.
            body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (IOException e) {
            // A body that can't be read counts as a failure, even with a 200 status.
            sendFailureMessage(e, (String) null);
            return;
        }
        // Trace: 204 is a success with a null body; 302 is a failure; 404 gives
        // HttpResponseException(404, reason) with the error page as content.
        if (status.getStatusCode() >= 300) {
            sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), body);
        } else {
            sendSuccessMessage(status.getStatusCode(), body);
        }
    }

    /**
     * Runs the request on the calling thread. A host that can't be reached is reported as
     * "can't resolve host" and a time-out as "socket time out", as loopj 1.4.3 reports them.
     */
    public void execute(HttpClient client, HttpContext context, HttpUriRequest request) {
        sendStartMessage();
        try {
            sendResponseMessage(client.execute(request, context));
        } catch (UnknownHostException | SocketException e) {
            sendFailureMessage(e, "can't resolve host");
        } catch (SocketTimeoutException e) {
            sendFailureMessage(e, "socket time out");
        } catch (IOException | RuntimeException e) {
            // Any other failure reports null content, and the request is not retried.
            sendFailureMessage(e, (String) null);
        }
        // The finish message follows every path, whether the request succeeded or failed.
        sendFinishMessage();
    }
}
