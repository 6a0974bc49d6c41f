package com.baidu.location.network;

import android.content.Context;
import android.net.ConnectivityManager;

import com.baidu.location.LocationService;

/**
 * Decides from the current connection whether the location parts may use the network: only an
 * unmetered one.
 */
public class ConnectionPolicy {

    private static final ConnectionPolicy instance = new ConnectionPolicy();

    public static ConnectionPolicy getInstance() {
        return instance;
    }

    /**
     * False without a running service, without an active network, or when that network is metered;
     * true only for an active unmetered one.
     */
    public boolean isAllowed() {
        Context context = LocationService.getServiceContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.getActiveNetworkInfo() != null && !cm.isActiveNetworkMetered();
    }
}
