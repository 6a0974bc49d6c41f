/*
 * Checks that BDNotifyLister passes onNotify to the callback registered first, with the same
 * BDLocation and the same distance. A notify sent before any registration is dropped, and a second
 * registerListener call does not add a receiver.
 */
package com.baidu.location.FixForDelphi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.baidu.location.BDLocation;
import com.baidu.location.BDNotifyListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BDNotifyListerTest {

    @Test
    public void passesNotifyToFirstRegisteredListener() {
        final List<Object> first = new ArrayList<Object>();
        final List<Object> second = new ArrayList<Object>();
        BDNotifyListener lister = new BDNotifyLister();
        BDLocation location = new BDLocation();
        lister.onNotify(location, 1f); // before registration: dropped
        ((BDNotifyLister) lister).registerListener(new onBDNotifyListenerNotify() {
            @Override
            public void onNotify(BDLocation l, float distance) {
                first.add(l);
                first.add(distance);
            }
        });
        ((BDNotifyLister) lister).registerListener(new onBDNotifyListenerNotify() {
            @Override
            public void onNotify(BDLocation l, float distance) {
                second.add(l);
            }
        });
        // Only the first registered callback gets this call, so first holds the location and 250,
        // and second stays empty.
        lister.onNotify(location, 250f);
        assertEquals(2, first.size());
        assertSame(location, first.get(0));
        assertEquals(250f, (Float) first.get(1), 0f);
        assertEquals(0, second.size());
    }
}
