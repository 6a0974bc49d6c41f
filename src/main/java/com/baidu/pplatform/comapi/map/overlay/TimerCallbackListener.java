package com.baidu.pplatform.comapi.map.overlay;

/**
 * Told by a map view on its timer.
 */
public interface TimerCallbackListener {
}
