/*
 * Holds one fix as mutable public fields: AndroidLocationUtil sets the coordinates at once and
 * addrStr later, or never.
 */
package com.chinamobile.ots.util.gps;

/**
 * A location fix: latitude and longitude in degrees, and the street address when one is known.
 */
public class LocationData {
    public double latitude;
    public double longitude;
    public String addrStr;
}
