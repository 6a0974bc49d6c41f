package com.baidu.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each Wi-Fi scan's results to the collector it was made with.
 */
class WifiScanReceiver extends BroadcastReceiver {

    private final LocationCollector collector;

    WifiScanReceiver(LocationCollector collector) {
        this.collector = collector;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A collector without a WifiManager gets nothing; the broadcast is dropped instead of
        // failing.
        if (collector.wifiManager != null) {
            collector.onWifiResults(collector.wifiManager.getScanResults());
        }
    }
}
