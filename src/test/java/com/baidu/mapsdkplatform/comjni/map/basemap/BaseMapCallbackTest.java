/*
 * Checks the static layer-data registry in BaseMapCallback. Providers are registered under int
 * keys, and ReqLayerData asks them whether they accept a layer id. It returns the answer of the
 * first provider that does, or 0 when none does. The registry is shared static state, so the test
 * removes its keys at the end.
 */
package com.baidu.mapsdkplatform.comjni.map.basemap;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseMapCallbackTest {

    static LayerDataProvider provider(final long accepted, final int answer) {
        return new LayerDataProvider() {
            public boolean acceptsLayer(long layerId) {
                return layerId == accepted;
            }

            public int requestLayerData(Bundle param, long layerId, int reason, Bundle bundle) {
                // Writes the layer id into the caller's bundle so the test can see which request
                // was answered.
                bundle.putLong("answered", layerId);
                return answer;
            }
        };
    }

    @Test
    public void layerDataGoesToFirstProviderThatAcceptsTheLayer() {
        // Keys 1 and 2 both accept layer 7; the provider under key 1 answers with 11 while it is
        // registered.
        BaseMapCallback.addLayerDataInterface(1, provider(7, 11));
        BaseMapCallback.addLayerDataInterface(2, provider(7, 22));
        BaseMapCallback.addLayerDataInterface(3, provider(8, 33));
        Bundle out = new Bundle();
        assertEquals(11, BaseMapCallback.ReqLayerData(new Bundle(), 7, 0, out));
        assertEquals(7, out.getLong("answered"));
        assertEquals(33, BaseMapCallback.ReqLayerData(new Bundle(), 8, 0, new Bundle()));
        assertEquals("no provider accepts it", 0, BaseMapCallback.ReqLayerData(new Bundle(), 9, 0, new Bundle()));
        BaseMapCallback.removeLayerDataInterface(1);
        assertEquals(22, BaseMapCallback.ReqLayerData(new Bundle(), 7, 0, new Bundle()));
        // Registering key 2 again replaces its provider with one that accepts only layer 5, so
        // layer 7 now gets 0.
        BaseMapCallback.addLayerDataInterface(2, provider(5, 44)); // replaces
        assertEquals(0, BaseMapCallback.ReqLayerData(new Bundle(), 7, 0, new Bundle()));
        BaseMapCallback.removeLayerDataInterface(2);
        BaseMapCallback.removeLayerDataInterface(3);
    }
}
