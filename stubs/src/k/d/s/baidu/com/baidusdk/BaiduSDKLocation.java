// Stand-in for the app maker's Baidu location wrapper (k.d.s.baidu.com.baidusdk), which no
// registry serves.
package k.d.s.baidu.com.baidusdk;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

public class BaiduSDKLocation {

    /**
     * Builds a client that reports to the listener; the caller sets its options and starts it.
     */
    public static LocationClient createClient(Context context, BDLocationListener listener) {
        LocationClient client = new LocationClient(context);
        client.registerLocationListener(listener);
        return client;
    }
}
