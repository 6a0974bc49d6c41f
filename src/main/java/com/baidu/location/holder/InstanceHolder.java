/*
 * Caches a value obtained once when the class is initialized.
 */
package com.baidu.location.holder;

public final class InstanceHolder {
    private static volatile InstanceHolder instance = null;
    /**
     * Set during static initialization; not final, so other code may overwrite it.
     */
    public static String cachedValue = ValueProvider.provideValue();
}
