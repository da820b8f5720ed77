// Stand-in for the Baidu reverse geocoder (loopback HTTP, data file stubs/server/geocoder-data.json).
package stub.geocoder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the reverse geocoder: answers GET /geocoder/v2/?ak=..&output=json&location=lat,lng
 * on loopback with the province and city of the data file's place nearest to the location, in
 * the reply format {"status":0,"result":{"location":..,"formatted_address":..,"addressComponent":
 * {"province":..,"city":..}}}. Without a key the status is 101, with a bad location 2.
 */
public class GeocoderServer {
	public static final String PATH = "/geocoder/v2/";

	private final JSONArray mPlaces;
	private HttpServer mServer;

	public GeocoderServer(File dataFile) throws IOException, JSONException {
		mPlaces = new JSONArray(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
	}

	/** Starts on 127.0.0.1 (port 0: any free port) and returns the URL that ends in "location=". */
	public String start(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext(PATH, this::handle);
		mServer.start();
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + PATH + "?ak=YOUR_BAIDU_AK&output=json&location=";
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		System.out.println("geocoder stub: " + query);
		String reply;
		try {
			reply = answer(query).toString();
		} catch (JSONException | RuntimeException e) {
			reply = "{\"status\":2,\"message\":\"Parameter Invalid\"}";
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JSONObject answer(Map<String, String> query) throws JSONException {
		// Any non-empty ak passes in this stub, unlike Baidu's service, which checks the key it is
		// given.
		if (query.getOrDefault("ak", "").isEmpty()) {
			return new JSONObject().put("status", 101).put("message", "AK参数不存在");
		}
		String[] location = query.get("location").split(",");
		double lat = Double.parseDouble(location[0]);
		double lng = Double.parseDouble(location[1]);
		JSONObject nearest = null;
		double best = Double.MAX_VALUE;
		for (int i = 0; i < mPlaces.length(); i++) {
			JSONObject place = mPlaces.getJSONObject(i);
			double dLat = place.getDouble("lat") - lat;
			double dLng = place.getDouble("lng") - lng;
			if (dLat * dLat + dLng * dLng < best) {
				best = dLat * dLat + dLng * dLng;
				nearest = place;
			}
		}
		// Only province and city are filled in this stub, taken from the nearest listed place
		// however far away it is, while Baidu's addressComponent also carries fields such as
		// district and street.
		JSONObject component = new JSONObject().put("province", nearest.getString("province")).put("city", nearest.getString("city"));
		JSONObject result = new JSONObject().put("location", new JSONObject().put("lng", lng).put("lat", lat))
				.put("formatted_address", nearest.getString("province") + nearest.getString("city"))
				.put("addressComponent", component);
		return new JSONObject().put("status", 0).put("result", result);
	}
}
