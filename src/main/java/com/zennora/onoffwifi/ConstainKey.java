/*
 * Holds the Bundle key under which the time picker receives its starting time.
 */
package com.zennora.onoffwifi;

public class ConstainKey {
    public static final String DATA = "DATA";
}
