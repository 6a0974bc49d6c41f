package com.velvalia.ejtts;

/**
 * A long the native engine reads or fills in, such as a handle or a parameter value.
 */
public class LongInt {
    /**
     * Used as an out parameter, since Java passes a long only by value.
     */
    public long nValue;
}
