package com.baidu.pplatform.comapi.map;

/**
 * Converts between screen pixels and map points; a map view that has none returns null.
 */
public interface Projection {
}
