/*
 * Writes a ParcelItem that holds a Bundle into a Parcel, rewinds the parcel, rebuilds the item
 * through its CREATOR, and expects the rebuilt bundle to have the same keys and values.
 */
package com.baidu.nplatform.comjni.tools;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelItemTest {

    @Test
    public void bundleSurvivesParcel() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("name", "route");
        bundle.putInt("distance", 1200);
        ParcelItem item = new ParcelItem();
        item.setBundle(bundle);

        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 before reading, because the read starts where
        // writing ended.
        parcel.setDataPosition(0);
        ParcelItem back = ParcelItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // The rebuilt bundle is read from the field named bundle by reflection, with access checks
        // turned off.
        Field field = ParcelItem.class.getDeclaredField("bundle");
        field.setAccessible(true);
        Bundle read = (Bundle) field.get(back);
        assertEquals(bundle.keySet(), read.keySet());
        assertEquals("route", read.getString("name"));
        assertEquals(1200, read.getInt("distance"));
    }
}
