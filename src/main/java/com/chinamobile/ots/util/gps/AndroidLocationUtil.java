package com.chinamobile.ots.util.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Locates the phone through Android's network location provider. Without the location
 * permission or the provider it keeps no fix.
 */
public class AndroidLocationUtil implements LocationListener {
    private static final long MIN_TIME_MS = 10 * 1000;

    private final LocationManager locationManager;
    private volatile LocationData locationData = null;

    public AndroidLocationUtil(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Takes the last known fix at once, then each update, on the main looper. */
    public void startLocate() {
        try {
            Location last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (last != null) {
                onLocationChanged(last);
            }
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_MS, 0, this,
                    Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void stopLocate() {
        locationManager.removeUpdates(this);
    }

    /** The latest fix, or null before the first one. */
    public LocationData getLocationData() {
        return locationData;
    }

    @Override
    public void onLocationChanged(Location location) {
        LocationData data = new LocationData();
        data.latitude = location.getLatitude();
        data.longitude = location.getLongitude();
        locationData = data;
    }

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
