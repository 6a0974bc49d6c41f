package com.velvalia.ejtts;

/**
 * Bytes passed between the native engine and its callbacks.
 */
public class ByteBuffer {
    /**
     * Unrelated to java.nio.ByteBuffer; it only holds one array, null until set.
     */
    public byte[] arrBytes;
}
