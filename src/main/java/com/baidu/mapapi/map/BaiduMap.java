package com.baidu.mapapi.map;

/**
 * mapStatusReason is static, so every map in the process shares it.
 */
public class BaiduMap {

    /** Why the map status changed: bit 1 marks a change made by a gesture. */
    public static int mapStatusReason = 0;
}
