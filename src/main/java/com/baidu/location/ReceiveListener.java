/*
 * A callback that receives a query string.
 */
package com.baidu.location;

public interface ReceiveListener {
    void onReceive(String query);
}
