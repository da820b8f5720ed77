/*
 * Tracks the phone through Android's network location provider and keeps the latest fix in a
 * volatile field that any thread can read. startLocate seeds the field from the last known
 * location, then registers this object for updates at least ten seconds apart, delivered on the
 * main looper; stopLocate unregisters it. Each fix is stored at once with coordinates only, and a
 * reverse-geocoding request through BDWebServiceUtil fills in its addrStr later, so a reader may
 * see a fix whose address is still null.
 */
package com.chinamobile.ots.util.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Locates the phone through Android's network location provider, and looks up each fix's
 * address (addrStr) through the geocoder at SagaUrl.BAUDU_WEB_API_URL. Without the location
 * permission or the provider it keeps no fix.
 */
public class AndroidLocationUtil implements LocationListener {
    /**
     * The minimum time between updates; with a minimum distance of 0, only time throttles them.
     */
    private static final long MIN_TIME_MS = 10 * 1000;

    private final LocationManager locationManager;
    /**
     * Volatile so a fix written on the main looper is visible to readers on other threads; each
     * fix is a new object whose only later change is addrStr.
     */
    private volatile LocationData locationData = null;

    public AndroidLocationUtil(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Takes the last known fix at once, then each update, on the main looper. */
    public void startLocate() {
        try {
            // A cached fix is passed to onLocationChanged at once, on the calling thread, so
            // callers have data before the first update arrives.
            Location last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (last != null) {
                onLocationChanged(last);
            }
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_MS, 0, this,
                    Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // A missing permission (SecurityException) or an absent provider
            // (IllegalArgumentException) leaves updates unregistered.
            e.printStackTrace();
        }
    }

    public void stopLocate() {
        // A fix already stored stays readable after updates stop.
        locationManager.removeUpdates(this);
    }

    /** The latest fix, or null before the first one. */
    public LocationData getLocationData() {
        return locationData;
    }

    @Override
    public void onLocationChanged(Location location) {
        // A fresh object per fix means the geocoder callback fills the address of the fix it was
        // asked about, even after newer fixes have replaced locationData.
        final LocationData data = new LocationData();
        data.latitude = location.getLatitude();
        data.longitude = location.getLongitude();
        locationData = data;
        // Longitude goes before latitude in this call, and the coordinates are tagged WGS84LL
        // because Android's fixes are WGS-84.
        BDWebServiceUtil.obtainAddressInfoByCoordinate(String.valueOf(data.longitude), String.valueOf(data.latitude),
                BDWebServiceUtil.WGS84LL, new BDWebServiceUtil.InverseGeocoderListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            // The address is read from result.formatted_address in the JSON reply;
                            // a reply without it is printed and leaves addrStr null.
                            data.addrStr = new JSONObject(result).getJSONObject("result").getString("formatted_address");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // A failed lookup leaves addrStr null; the coordinates stay.
                    @Override
                    public void onFailure(String result) {
                    }
                });
    }

    /**
     * Status and provider changes are not acted on; the last fix stays as it was.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
