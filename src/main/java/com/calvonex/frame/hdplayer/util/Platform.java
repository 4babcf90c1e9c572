/*
 * Holds a single eagerly created Platform, and get() returns it.
 */
package com.calvonex.frame.hdplayer.util;

public class Platform {
    private static final Platform PLATFORM = new Platform();

    public static Platform get() {
        return PLATFORM;
    }
}
