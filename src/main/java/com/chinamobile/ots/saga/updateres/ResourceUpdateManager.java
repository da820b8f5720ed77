/*
 * Singleton that fetches two JSON resources from the CTP server with a blocking HTTP client and
 * keeps the last good copy of each in the private preferences file. init must be called first,
 * because every method reads the stored context. A fetch that returns null or text beginning with
 * "error" is dropped, so readers keep the previous copy, or "" before any fetch has worked.
 * queryServerObjects then filters a kept server list by type.
 */
package com.chinamobile.ots.saga.updateres;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.http.manager.OTSHttpClientManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Resources that the CTP server gives, kept in the preferences: the facts it knows of this
 * device model (a JSON array, e.g. its voice standby mode) and its list of servers.
 */
public class ResourceUpdateManager {
    private static final String SP_NAME = "OTSResourceUpdate";
    private static final String KEY_DEVICE_LIST = "deviceList";
    private static final String KEY_SERVER_LIST = "serverList";
    private static final ResourceUpdateManager instance = new ResourceUpdateManager();

    private Context context;

    public static ResourceUpdateManager getInstance() {
        return instance;
    }

    public ResourceUpdateManager init(Context context) {
        // The application context is kept so the singleton never holds on to an activity.
        this.context = context.getApplicationContext();
        return this;
    }

    /**
     * The device list JSON: the kept one when fromCache, else fetched anew for this model and
     * kept ("" when there is none).
     */
    public String getDeviceListJsonStr(boolean fromCache) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        if (!fromCache) {
            // The model name is escaped and appended to the prefix, so the server answers for this
            // device model only.
            String json = OTSHttpClientManager.getSyncHttpClient()
                    .get(SagaUrl.ResourceUpdateUrl.DEVICESERVER_PREFIXURL + Uri.encode(Build.MODEL));
            if (json != null && !json.startsWith("error")) {
                // apply() writes to disk later but updates the in-memory preferences at once, so
                // the getString below already sees the new JSON.
                sp.edit().putString(KEY_DEVICE_LIST, json).apply();
            }
        }
        return sp.getString(KEY_DEVICE_LIST, "");
    }

    /** Fetches the device list anew and keeps it. */
    public void updateDeviceListJsonStr() {
        getDeviceListJsonStr(false);
    }

    /** Fetches the CTP server list anew and keeps it; the kept one when the server can't be had. */
    public String updateCloudServerJsonStr() {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String json = OTSHttpClientManager.getSyncHttpClient().get(SagaUrl.ResourceUpdateUrl.TESTANDCTPSERVER_PREFIXURL + "ctp");
        if (json != null && !json.startsWith("error")) {
            sp.edit().putString(KEY_SERVER_LIST, json).apply();
        }
        return sp.getString(KEY_SERVER_LIST, "");
    }

    /** The servers of the type in a server list; none for a list that can't be read. */
    public List<ServerObject> queryServerObjects(String json, String type) {
        List<ServerObject> servers = new ArrayList<ServerObject>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject server = array.getJSONObject(i);
                // optString gives "" for a missing type, so such entries match only when type is
                // "".
                if (type.equals(server.optString("type"))) {
                    ServerObject so = new ServerObject();
                    // A matching entry without value throws, and the catch then empties the whole
                    // result. For example, [{type ctp, value h:80}, {type ctp}] queried for "ctp"
                    // gives no servers.
                    so.value = server.getString("value");
                    servers.add(so);
                }
            }
        } catch (JSONException e) {
            servers.clear();
        }
        return servers;
    }

    /** A server: "host[:port]". */
    public static class ServerObject {
        public String value;
    }
}
