/*
 * A callback that takes a location and a distance, in the same shape as BDNotifyListener.onNotify.
 */
package com.baidu.location.FixForDelphi;

import com.baidu.location.BDLocation;

public interface onBDNotifyListenerNotify {
    void onNotify(BDLocation location, float distance);
}
