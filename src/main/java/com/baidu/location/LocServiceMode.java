package com.baidu.location;

/**
 * Background collects on a timer; Immediat answers each requestImmediate once.
 */
public enum LocServiceMode {
    /**
     * A new collector defaults to Background. getInstance switches its shared collector to
     * Immediat.
     */
    Background, Immediat
}
