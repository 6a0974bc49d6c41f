package com.baidu.vi;

import android.net.NetworkInfo;

public class b {

    public String a;

    public int b_3;

    /**
     * Current state, see {@link NetworkInfo.State}
     */
    public int c;

    /**
     * A null networkInfo throws NullPointerException.
     */
    public b(NetworkInfo networkInfo) {
        this.a = networkInfo.getTypeName();
        this.b_3 = networkInfo.getType();
        // Stores codes 0, 1 and 2 rather than State ordinals, so DISCONNECTED, SUSPENDED and
        // UNKNOWN all become 0.
        switch (networkInfo.getState()) {
            case CONNECTING:
                this.c = 1;
                break;
            case CONNECTED:
                this.c = 2;
                break;
            default:
                this.c = 0;
                break;
        }
    }

}
