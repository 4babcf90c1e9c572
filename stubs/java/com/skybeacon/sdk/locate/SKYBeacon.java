// Stand-in for the SKYBeacon SDK (vendor jar, not served): only the beacon reading this app uses.
package com.skybeacon.sdk.locate;

public class SKYBeacon {
    private final String proximityUUID;
    private final int major;
    private final int minor;
    private final int rssi;
    private final double distance;

    public SKYBeacon(String proximityUUID, int major, int minor, int rssi, double distance) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
        this.distance = distance;
    }

    public String getProximityUUID() {
        return proximityUUID;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getRssi() {
        return rssi;
    }

    public double getDistance() {
        return distance;
    }
}
