// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves.
package com.baidu.location;

/**
 * One position fix: coordinates, the kind of fix and the address.
 */
public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    /**
     * Only coordinates, fix type and address are held here; the Baidu SDK class also reports
     * radius, speed, time and more.
     */
    private double latitude;
    private double longitude;
    private int locType;
    private String addrStr;

    public BDLocation() {
    }

    public BDLocation(BDLocation location) {
        this.latitude = location.latitude;
        this.longitude = location.longitude;
        this.locType = location.locType;
        this.addrStr = location.addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }
}
