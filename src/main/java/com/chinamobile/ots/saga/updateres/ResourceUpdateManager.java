package com.chinamobile.ots.saga.updateres;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.http.manager.OTSHttpClientManager;

/**
 * Resources that the CTP server gives, kept in the preferences: the facts it knows of this
 * device model (a JSON array, e.g. its voice standby mode).
 */
public class ResourceUpdateManager {
    private static final String SP_NAME = "OTSResourceUpdate";
    private static final String KEY_DEVICE_LIST = "deviceList";
    private static final ResourceUpdateManager instance = new ResourceUpdateManager();

    private Context context;

    public static ResourceUpdateManager getInstance() {
        return instance;
    }

    public ResourceUpdateManager init(Context context) {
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
            String json = OTSHttpClientManager.getSyncHttpClient()
                    .get(SagaUrl.ResourceUpdateUrl.DEVICESERVER_PREFIXURL + Uri.encode(Build.MODEL));
            if (json != null && !json.startsWith("error")) {
                sp.edit().putString(KEY_DEVICE_LIST, json).apply();
            }
        }
        return sp.getString(KEY_DEVICE_LIST, "");
    }
}
