package com.baidu.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.network.NetworkMonitor;

/**
 * The location service: while it runs it is serving, gives its context to the location parts and
 * runs the network monitor.
 */
public class LocationService extends Service {

    public static boolean isServing = false;

    private static Context serviceContext = null;

    public static Context getServiceContext() {
        return serviceContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        serviceContext = this;
        isServing = true;
        // Must come after the two lines above: start() returns at once unless isServing is true,
        // and registers its receiver through the service context.
        NetworkMonitor.getInstance().start();
    }

    @Override
    public void onDestroy() {
        // Runs before the context is cleared, since stop() unregisters its receiver through that
        // context.
        NetworkMonitor.getInstance().stop();
        LocationCollector.release();
        isServing = false;
        serviceContext = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
