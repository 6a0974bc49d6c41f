/*
 * Builds b from a Wi-Fi NetworkInfo in each of four coarse states and expects its typeName, type
 * and state fields to follow that info.
 */
package com.baidu.vi;

import static org.junit.Assert.assertEquals;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BTest {

    private static b of(NetworkInfo.State state) {
        // Arguments: detailed state IDLE, type Wi-Fi, subtype 0, available true, then the given
        // coarse state. Only the coarse state changes between cases.
        NetworkInfo info = ShadowNetworkInfo.newInstance(DetailedState.IDLE,
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        // The type name is written directly into NetworkInfo's field by reflection.
        ReflectionHelpers.setField(info, "mTypeName", "WIFI");
        return new b(info);
    }

    @Test
    public void takesTypeNameTypeAndStateCode() {
        b connected = of(NetworkInfo.State.CONNECTED);
        assertEquals("WIFI", connected.typeName);
        assertEquals(ConnectivityManager.TYPE_WIFI, connected.type);
        // Expected state codes: CONNECTED gives 2, CONNECTING gives 1, and DISCONNECTED and
        // SUSPENDED both give 0.
        assertEquals(2, connected.state);
        assertEquals(1, of(NetworkInfo.State.CONNECTING).state);
        assertEquals(0, of(NetworkInfo.State.DISCONNECTED).state);
        assertEquals(0, of(NetworkInfo.State.SUSPENDED).state);
    }
}
