/*
 * Takes a snapshot of an Android NetworkInfo, copying its type name, numeric type and connection
 * state into plain public fields.
 */
package com.baidu.vi;

import android.net.NetworkInfo;

public class b {

    public String typeName;

    public int type;

    /**
     * Current state, see {@link NetworkInfo.State}
     */
    public int state;

    public b(NetworkInfo networkInfo) {
        this.typeName = networkInfo.getTypeName();
        this.type = networkInfo.getType();
        // CONNECTING becomes 1, CONNECTED becomes 2, and any other state becomes 0.
        switch (networkInfo.getState()) {
            case CONNECTING:
                this.state = 1;
                break;
            case CONNECTED:
                this.state = 2;
                break;
            default:
                this.state = 0;
                break;
        }
    }

}
