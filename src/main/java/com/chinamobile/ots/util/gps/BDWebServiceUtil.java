/*
 * Looks up the address for a coordinate pair through an asynchronous HTTP GET on the shared client
 * from OTSHttpClientManager. The request URL is built from a base URL constant and the caller's
 * values. The response body, or a formatted error text, is handed to an optional
 * InverseGeocoderListener when the request finishes.
 */
package com.chinamobile.ots.util.gps;

import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.http.AsyncHttpResponseHandler;
import com.chinamobile.ots.util.http.manager.OTSHttpClientManager;

import org.apache.http.HttpResponse;

/**
 * gps地址信息反编码工具
 */
public class BDWebServiceUtil {

    /**
     * Strings that can be passed as coodetype; they are copied into the coordtype query parameter
     * unchanged.
     */
    public final static String BD09LL = "bd09ll";//百度坐标系
    public final static String WGS84LL = "wgs84ll";//wgs84坐标系
    public final static String GCJ02LL = "gcj02ll";//国测局坐标系

    /**
     * Receives the raw response body on success, or a single text combining the error message and
     * body on failure.
     */
    public interface InverseGeocoderListener {

        void onSuccess(String result);

        void onFailure(String result);

    }

    /**
     * 根据经纬度获取对应地址信息
     *
     * @param longitude
     * @param latitude
     * @param coodetype
     * @param listener
     */
    public static void obtainAddressInfoByCoordinate(String longitude, String latitude, String coodetype, final InverseGeocoderListener listener) {
        // Latitude goes before longitude, and no value is URL-encoded; for example, longitude
        // "116.3", latitude "39.9" and WGS84LL give base + "39.9,116.3&coordtype=wgs84ll".
        String url = SagaUrl.BAUDU_WEB_API_URL + latitude + "," + longitude
                + "&coordtype=" + coodetype;
        OTSHttpClientManager.getAsyncHttpClient().get(url, new AsyncHttpResponseHandler() {

            @Override
            protected void sendResponseMessage(HttpResponse response) {
                response.getStatusLine().getStatusCode();
                super.sendResponseMessage(response);
            }

            @Override
            public void onSuccess(String content) {
                // The listener may be null, in which case the response is dropped.
                if (listener != null) {
                    listener.onSuccess(content);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // For example, an error with message "timeout" and a null body gives "failure:
                // timeout, content: null".
                String result = "failure: " + error.getMessage() + ", content: " + content;
                if (listener != null) {
                    listener.onFailure(result);
                }
            }
        });
    }
}
