package rtsf.root.com.rtmaster.util;

import android.webkit.JavascriptInterface;

/**
 * Bridge that the map page (assets/baidumap.html) reaches as "BaiduView": the destination and the
 * map key given by BaiDuFragment, and the technician's current position (BD09) that HomeActivity
 * keeps up to date. The current position is "" until the first location arrives.
 */
public class JsInteface {
    /**
     * Static and volatile: putLocation writes from the location callback while the WebView's
     * JavaScript thread reads, and every bridge instance shares them.
     */
    private static volatile String currentLatitude = "";
    private static volatile String currentLongitude = "";

    private String latitude;
    private String longitude;
    private String apiKey;

    public JsInteface(String latitude, String longitude, String apiKey) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.apiKey = apiKey;
    }

    public static void putLocation(double latitude, double longitude) {
        currentLatitude = String.valueOf(latitude);
        currentLongitude = String.valueOf(longitude);
    }

    @JavascriptInterface
    public String getLatitude() {
        return latitude;
    }

    @JavascriptInterface
    public String getLongitude() {
        return longitude;
    }

    @JavascriptInterface
    public String getApiKey() {
        return apiKey;
    }

    @JavascriptInterface
    public String getCurrentLatitude() {
        return currentLatitude;
    }

    @JavascriptInterface
    public String getCurrentLongitude() {
        return currentLongitude;
    }

    /**
     * Origin of the route: the current position.
     */
    public String getFromLatitude() {
        // Not annotated, so only Java code can call this and getFromLongitude.
        return currentLatitude;
    }

    public String getFromLongitude() {
        return currentLongitude;
    }
}
