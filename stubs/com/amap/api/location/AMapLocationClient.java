// Stand-in for com.amap.api.location.AMapLocationClient (AMap location SDK; no location provider here): reports one result per start.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    /** Error code reported when no location was set through setStandInLocation. */
    public static final int ERROR_NO_LOCATION = 13;

    private static AMapLocation standInLocation;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private Runnable pending;

    /** Not in the real SDK: the location every later startLocation reports (null: report a failure). */
    public static void setStandInLocation(AMapLocation location) {
        standInLocation = location;
    }

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        stopLocation();
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                AMapLocation location = standInLocation;
                if (location == null) {
                    location = new AMapLocation("lbs");
                    location.setErrorCode(ERROR_NO_LOCATION);
                }
                if (listener != null) listener.onLocationChanged(location);
            }
        };
        handler.post(pending);
    }

    public void stopLocation() {
        if (pending != null) handler.removeCallbacks(pending);
        pending = null;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
