/*
 * Robolectric tests that drive MainActivity through its lifecycle and static entry points, then
 * check the Android state it leaves behind: held locks, registered receivers, the process network
 * binding, the help WebView and share intents. Calls into the native side are caught by
 * ShadowMainActivity, whose static fields keep the last paused flag and Wi-Fi name received.
 * Several tests show that these native calls only start once MainActivity.notifyMainActivityReady
 * has been called.
 */
package com.galderex.squmixpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * Each test gets a fresh controller that has already run create, start and resume, so tests
     * can move it on to pause, stop or destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        // The shadow's fields are static and outlive a test, so they are cleared before launch;
        // otherwise a later null check could see a value left by an earlier test.
        ShadowMainActivity.lastPaused = null;
        ShadowMainActivity.lastWifiNetworkName = null;
        controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        activity = controller.get();
    }

    /**
     * Reads the private WebView field by name, so renaming connectionHelpWebView in MainActivity
     * breaks these tests at run time, not at compile time.
     */
    private WebView helpView() {
        return ReflectionHelpers.getField(activity, "connectionHelpWebView");
    }

    /**
     * Builds Wi-Fi NetworkInfo whose detailed and plain states agree, with the network name
     * carried as extra info, which is where the tests expect MainActivity to read it.
     */
    private static NetworkInfo wifiInfo(boolean connected, String name) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // The name is passed through unchanged, so quoted names like "\"Studio\"" keep their
        // quotes in the expected results.
        shadowOf(info).setExtraInfo(name);
        return info;
    }

    @Test
    public void start() {
        Application application = RuntimeEnvironment.getApplication();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(((WifiManager.WifiLock) ReflectionHelpers.getField(activity, "mWifiLock")).isHeld());
        // A receiver for NETWORK_STATE_CHANGED_ACTION must already exist after launch, before any
        // ready notification.
        assertTrue(shadowOf(application).hasReceiverForIntent(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)));
        assertEquals("file:///android_asset/Connection_Help.html", shadowOf(helpView()).getLastLoadedUrl());
    }

    @Test
    public void wifiBinding() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = ShadowNetwork.newInstance(7);
        // Every callback registered on the connectivity manager is told the network is available,
        // so the test does not depend on which request MainActivity made.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks())
            callback.onAvailable(network);
        assertEquals(network, manager.getBoundNetworkForProcess());
    }

    @Test
    public void close() {
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        WifiManager.WifiLock wifiLock = ReflectionHelpers.getField(activity, "mWifiLock");
        controller.pause().stop().destroy();
        assertFalse(wakeLock.isHeld());
        assertFalse(wifiLock.isHeld());
    }

    @Test
    public void pauseAndResume() {
        // Before the ready notification, pausing and resuming must not reach the native appPaused.
        controller.pause().resume();
        assertNull(ShadowMainActivity.lastPaused);
        MainActivity.notifyMainActivityReady();
        controller.pause();
        // After notifyMainActivityReady, pause sends true and resume sends false.
        assertEquals(Boolean.TRUE, ShadowMainActivity.lastPaused);
        controller.resume();
        assertEquals(Boolean.FALSE, ShadowMainActivity.lastPaused);
    }

    @Test
    public void wifiChange() {
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, wifiInfo(true, "\"Studio\""));
        activity.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so it is idled before each check.
        shadowOf(Looper.getMainLooper()).idle();
        // A connected network still yields no name here, because the ready notification has not
        // been sent yet.
        assertNull(ShadowMainActivity.lastWifiNetworkName);

        MainActivity.notifyMainActivityReady();
        activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\"Studio\"", ShadowMainActivity.lastWifiNetworkName);

        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, wifiInfo(false, "\"Studio\""));
        activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // Once disconnected, the fixed text "Not Connected" is sent in place of the network name,
        // even though the extra info still holds "\"Studio\"".
        assertEquals("Not Connected", ShadowMainActivity.lastWifiNetworkName);
    }

    @Test
    public void getWifiNetworkName() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(wifiInfo(true, "\"Studio\""));
        assertEquals("\"Studio\"", MainActivity.getWifiNetworkName());
        shadowOf(manager).setActiveNetworkInfo(wifiInfo(false, "\"Studio\""));
        assertEquals("Not Connected", MainActivity.getWifiNetworkName());
        // A missing active network also yields "Not Connected" rather than null.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals("Not Connected", MainActivity.getWifiNetworkName());
    }

    @Test
    public void getDeviceName() {
        Settings.Global.putString(activity.getContentResolver(), Settings.Global.DEVICE_NAME, "Stage Pad");
        assertEquals("Stage Pad", MainActivity.getDeviceName());
    }

    @Test
    public void openAndCloseHelp() throws Exception {
        MainActivity.openHelp(10, 20, 300, 200);
        WebView help = helpView();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) help.getLayoutParams();
        assertSame(activity.findViewById(android.R.id.content), help.getParent());
        // Size is expected to be each extent plus its margin: 300 + 10 = 310 wide and 200 + 20 =
        // 220 high, with the margins set to the first two arguments.
        assertEquals(310, params.width);
        assertEquals(220, params.height);
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals("file:///android_asset/Connection_Help.html", shadowOf(help).getLastLoadedUrl());
        // Checks that the bundled asset really exists and holds the page text, since loading the
        // URL alone would not read the file.
        try (InputStream page = activity.getAssets().open("Connection_Help.html")) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("Connection Help"));
        }

        // Closing only detaches the view; opening again must reuse the same WebView instance and
        // attach it again.
        MainActivity.closeHelp();
        assertNull(help.getParent());
        MainActivity.openHelp(10, 20, 300, 200);
        assertSame(help, helpView());
        assertNotNull(help.getParent());
    }

    @Test
    public void shareFile() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        File zip = new File(activity.getFilesDir(), "mix.zip");
        try (FileOutputStream out = new FileOutputStream(zip)) {
            out.write(new byte[] {'P', 'K', 5, 6});
        }
        // The file is written under getFilesDir first, because the share path maps that folder to
        // the provider's files path.
        MainActivity.shareFile(zip.getPath(), "Mix settings");

        Intent chooser = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/zip", send.getType());
        assertEquals("Mix settings", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Uri.parse("content://com.galderex.squmixpad.provider/files/mix.zip"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A path with no file behind it must start no activity at all.
        MainActivity.shareFile(new File(activity.getFilesDir(), "missing.zip").getPath(), "Mix settings");
        assertNull(shadowOf(application).getNextStartedActivity());
    }
}
