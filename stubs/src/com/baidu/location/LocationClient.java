// Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A location device without hardware: once started it reports, on the main looper, the position
 * given by the system properties "baidu.location.lat" and "baidu.location.lng" (bd09ll, default
 * Shenzhen) and the address in "baidu.location.addr", as a GPS fix. It reports at start and then
 * every scanSpan ms while the span is positive.
 */
public class LocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = currentLocation();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
            // Any positive span repeats here. The Baidu SDK repeats only when the span is 1000 ms
            // or more, and reports a single fix below that.
            if (started && option.scanSpan > 0) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    private BDLocation currentLocation() {
        BDLocation location = new BDLocation();
        location.setLatitude(Double.parseDouble(System.getProperty("baidu.location.lat", "22.5431")));
        location.setLongitude(Double.parseDouble(System.getProperty("baidu.location.lng", "114.0579")));
        location.setLocType(BDLocation.TypeGpsLocation);
        if (option.needAddress) {
            location.setAddrStr(System.getProperty("baidu.location.addr", "中国广东省深圳市福田区深南大道"));
        }
        return location;
    }
}
