package com.baidu.location;

/**
 * Told when a location comes within the watched distance.
 */
public abstract class BDNotifyListener {

    /**
     * Implementations receive the location together with the distance the caller reports for it.
     */
    public abstract void onNotify(BDLocation location, float distance);
}
