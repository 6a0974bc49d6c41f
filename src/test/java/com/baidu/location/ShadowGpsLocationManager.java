/*
 * A Robolectric shadow of LocationManager that keeps the old GpsStatus listener API working for
 * apps that target SDK 30 or lower. It stores the registered GpsStatus listeners and the last
 * GnssStatus passed to sendSatellites. sendSatellites tells each listener that the satellite
 * status changed, and a listener can then read the stored satellites through getGpsStatus, which
 * builds a new GpsStatus or fills in the one passed to it.
 */
package com.baidu.location;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The GpsStatus APIs as a device gives them: kept for an app that targets SDK 30 or lower, refused
 * above that. Robolectric refuses them by the device's SDK instead of the app's target.
 */
@Implements(LocationManager.class)
public class ShadowGpsLocationManager extends ShadowLocationManager {

    private final List<GpsStatus.Listener> gpsListeners = new ArrayList<GpsStatus.Listener>();
    /**
     * Starts out empty, so getGpsStatus called before any sendSatellites reports no satellites.
     */
    private GnssStatus satellites = new GnssStatus.Builder().build();

    private static void refuseAboveR() {
        // Compares the app's targetSdkVersion rather than the device SDK, and throws only above R.
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.R) {
            throw new UnsupportedOperationException("GpsStatus APIs not supported, please use GnssStatus APIs instead");
        }
    }

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        refuseAboveR();
        gpsListeners.add(listener);
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        refuseAboveR();
        gpsListeners.remove(listener);
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        refuseAboveR();
        if (status == null) {
            // With no GpsStatus given, a new one is built from the stored satellites with a time
            // to first fix of 0.
            return GpsStatus.create(satellites, 0);
        }
        // Otherwise the caller's object is refilled through its non-public setStatus method and
        // returned.
        ReflectionHelpers.callInstanceMethod(status, "setStatus", ClassParameter.from(GnssStatus.class, satellites),
                ClassParameter.from(int.class, 0));
        return status;
    }

    /** The satellites now in view, told to the GpsStatus listeners. */
    public void sendSatellites(GnssStatus status) {
        satellites = status;
        // Iterates over a copy, so a listener can remove itself during the callback without a
        // ConcurrentModificationException.
        for (GpsStatus.Listener listener : new ArrayList<GpsStatus.Listener>(gpsListeners)) {
            listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
        }
    }
}
