// Stand-in for the location SDK's client: reports Android's last known location on the main looper.
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.Place;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;
    private final Runnable once = this::report;
    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            report();
            if (option.scanSpan >= 1000) handler.postDelayed(this, option.scanSpan);
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (started) return;
        started = true;
        handler.post(scan);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(scan);
        handler.removeCallbacks(once);
    }

    public boolean isStarted() {
        return started;
    }

    /** One more fix, if started. */
    public void requestLocation() {
        if (started) handler.post(once);
    }

    private void report() {
        if (!started) return;
        BDLocation fix = fix();
        for (BDAbstractLocationListener l : listeners) l.onReceiveLocation(fix);
    }

    /** Last known location of gps, network, passive; needs a location permission. */
    private BDLocation fix() {
        Location loc = null;
        if (granted(Manifest.permission.ACCESS_FINE_LOCATION) || granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only a cached last known location is read; unlike the location SDK, no fresh fix is
            // ever requested from the providers.
            for (int i = 0; loc == null && lm != null && i < PROVIDERS.length; i++) {
                try {
                    loc = lm.getLastKnownLocation(PROVIDERS[i]);
                } catch (RuntimeException e) {
                    // no such provider, or refused
                }
            }
        }
        if (loc == null) return new BDLocation(BDLocation.TypeCriteriaException, 0, 0, "");
        double lat = loc.getLatitude(), lng = loc.getLongitude();
        // Every fix is labelled TypeGpsLocation, even one taken from the network or passive
        // provider, and its adcode comes from the nearest row of places.tsv; the location SDK
        // reports TypeNetWorkLocation for a network fix.
        return new BDLocation(BDLocation.TypeGpsLocation, lat, lng, option.needAddress ? nearest(lat, lng) : "");
    }

    private boolean granted(String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The adcode of the nearest city or place in places.tsv (a place gives its district's). */
    private static String nearest(double lat, double lng) {
        String code = "";
        double best = Double.MAX_VALUE, k = Math.cos(Math.toRadians(lat));
        for (Place p : Place.all()) {
            double dy = p.location.latitude - lat, dx = (p.location.longitude - lng) * k;
            if (dx * dx + dy * dy < best) {
                best = dx * dx + dy * dy;
                code = p.adCode;
            }
        }
        return code;
    }
}
