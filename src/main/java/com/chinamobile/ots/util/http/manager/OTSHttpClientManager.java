/*
 * Hands out one lazily created AsyncHttpClient shared by all callers and a fresh SyncHttpClient
 * per call. The async client runs requests whose handler is the library's AsyncHttpResponseHandler
 * on its own cached thread pool, by calling the handler's execute. All other handlers go to loopj
 * unchanged. The sync client's post turns loopj's callbacks into a return value by handling each
 * message on the posting thread and collecting either the body or a failure text.
 */
package com.chinamobile.ots.util.http.manager;

import android.content.Context;
import android.os.Message;

import com.chinamobile.ots.util.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The library's HTTP clients, on loopj android-async-http 1.4.3: one shared asynchronous client
 * and a new synchronous client for each caller.
 */
public class OTSHttpClientManager {
    private static AsyncHttpClient asyncHttpClient;

    /**
     * Synchronized so threads racing on first use still share one client and one pool.
     */
    public static synchronized AsyncHttpClient getAsyncHttpClient() {
        if (asyncHttpClient == null) {
            asyncHttpClient = new AsyncHttpClient();
        }
        return asyncHttpClient;
    }

    public static SyncHttpClient getSyncHttpClient() {
        // Each call builds a new client; nothing is shared between them.
        return new SyncHttpClient();
    }

    /**
     * loopj's client, which hands each response of a library handler to that handler's
     * sendResponseMessage.
     */
    public static class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
        /**
         * A cached pool starts a thread for each concurrent request and reuses idle ones.
         */
        private final ExecutorService pool = Executors.newCachedThreadPool();

        @Override
        protected void sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest request,
                String contentType, com.loopj.android.http.AsyncHttpResponseHandler handler, Context context) {
            // Handlers of any other type keep loopj's own request path.
            if (!(handler instanceof AsyncHttpResponseHandler)) {
                super.sendRequest(client, httpContext, request, contentType, handler, context);
                return;
            }
            if (contentType != null) {
                // The content type is added as a header here because this path does not go through
                // super.sendRequest.
                request.addHeader("Content-Type", contentType);
            }
            // The request runs on a pool thread; the handler's messages reach its callbacks
            // through loopj's message delivery.
            pool.execute(() -> ((AsyncHttpResponseHandler) handler).execute(client, httpContext, request));
        }
    }

    /**
     * loopj's synchronous client: a request returns the body, or on failure a text that contains
     * "error".
     */
    public static class SyncHttpClient extends com.loopj.android.http.SyncHttpClient {
        @Override
        public String onRequestFailed(Throwable error, String content) {
            // Trace: a time-out with message "Read timed out" and no content gives "error: Read
            // timed out, content: null"; a throwable without a message gives "error: null".
            return "error: " + error.getMessage() + ", content: " + content;
        }

        /** Posts the entity and returns the body, or the failure text. */
        public String post(Context context, String url, Header[] headers, HttpEntity entity, String contentType) {
            // A one-element array lets the anonymous handler store the result that this method
            // returns; it starts empty.
            final String[] result = {""};
            post(context, url, headers, entity, contentType, new com.loopj.android.http.AsyncHttpResponseHandler() {
                @Override
                protected void sendMessage(Message msg) {
                    handleMessage(msg);
                }

                @Override
                public void onSuccess(String content) {
                    result[0] = content;
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    result[0] = onRequestFailed(error, content);
                }
            });
            // If neither callback fired, the empty string is returned.
            return result[0];
        }
    }
}
