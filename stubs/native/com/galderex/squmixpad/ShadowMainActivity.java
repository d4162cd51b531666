/*
 * Stand-in for the Qt program's native library, which implements MainActivity's native methods.
 * A Robolectric shadow that keeps the last value each method received.
 */
package com.galderex.squmixpad;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(MainActivity.class)
public class ShadowMainActivity extends ShadowActivity
{
    public static Boolean lastPaused;
    public static String lastWifiNetworkName;

    @Implementation
    protected void appPaused(boolean paused) {
        lastPaused = paused;
    }

    @Implementation
    protected void wifiNetworkName(String WifiName) {
        lastWifiNetworkName = WifiName;
    }
}
