package com.baidu.location.core;

/**
 * Holds constants only. POLL_INTERVAL is 30 * 1000 = 30,000 ms, one poll every 30 seconds.
 */
public final class LocationConfig {

    /** How often the network monitor polls while Wi-Fi is connected, in ms. */
    public static final long POLL_INTERVAL = 30 * 1000;

    private LocationConfig() {
    }
}
