package com.baidu.location;

/**
 * A location result handed to notify listeners.
 */
public class BDLocation {
}
