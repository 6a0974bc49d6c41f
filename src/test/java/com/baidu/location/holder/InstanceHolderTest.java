/*
 * Checks that InstanceHolder.cachedValue is a UUID string, differs from a new
 * ValueProvider.provideValue() result, and stays the same when read a second time.
 */
package com.baidu.location.holder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.UUID;

import org.junit.Test;

public class InstanceHolderTest {

    @Test
    public void holdsTheValueMadeOnceAtClassLoad() {
        String value = InstanceHolder.cachedValue;
        assertEquals(value, UUID.fromString(value).toString());
        assertNotEquals("a value made per process, not a constant", value, ValueProvider.provideValue());
        assertEquals(value, InstanceHolder.cachedValue);
    }
}
