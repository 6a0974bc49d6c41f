/*
 * A callback that receives a result query string.
 */
package com.baidu.location;

public interface ResultListener {
    void onResult(String query);
}
