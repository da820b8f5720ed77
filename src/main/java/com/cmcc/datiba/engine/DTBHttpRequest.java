/*
 * Sends a form as a POST body and turns the reply into a DTBHttpResponse. Each key and value is
 * URL-encoded in UTF-8 and joined as key=value pairs with '&', in the map's iteration order. Any
 * status other than 200, or any network failure, surfaces as an IOException from send.
 */
package com.cmcc.datiba.engine;

import com.cmcc.framework.task.BaseRequest;
import com.cmcc.framework.task.BaseResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A form POST (application/x-www-form-urlencoded) to the datiba server.
 */
public class DTBHttpRequest extends BaseRequest {
	/**
	 * Applies to both connecting and reading, so a stalled server fails the call after 15 seconds.
	 */
	private static final int TIMEOUT_MS = 15000;
	private String mUrl;
	private Map<String, String> mFormParam;

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setFormParam(Map<String, String> formParam) {
		mFormParam = formParam;
	}

	@Override
	public BaseResponse send() throws IOException {
		StringBuilder body = new StringBuilder();
		// A null form sends an empty body, and a null value is sent as an empty string, so {uid=7,
		// page=1} becomes "uid=7&page=1".
		if (mFormParam != null) {
			for (Map.Entry<String, String> entry : mFormParam.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				String value = entry.getValue() == null ? "" : entry.getValue();
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " from " + mUrl);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at end of stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return DTBHttpResponse.parse(bytes.toString("UTF-8"));
		} finally {
			// Runs on success, on an HTTP error and on an I/O failure alike.
			conn.disconnect();
		}
	}
}
