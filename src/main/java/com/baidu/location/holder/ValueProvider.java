package com.baidu.location.holder;

import java.util.UUID;

/**
 * Makes this process's instance id: a new random value on each call.
 */
final class ValueProvider {

    private ValueProvider() {
    }

    /**
     * Not cached: every call returns a new random 36-character UUID string.
     */
    static String provideValue() {
        return UUID.randomUUID().toString();
    }
}
