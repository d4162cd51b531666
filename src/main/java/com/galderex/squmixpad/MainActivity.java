/*
 * Hosts the Qt app on Android and gives it static entry points for the Wi-Fi network name, the
 * device name, an in-app connection help page and sharing a zip file. onCreate binds the process
 * to Wi-Fi on API 26 and up, holds screen and Wi-Fi locks, and registers a WifiReceiver whose
 * updates come back through refreshWifiNetworkName. A static self reference lets the static
 * methods reach the instance. Calls into native code (appPaused, wifiNetworkName) are held back
 * until notifyMainActivityReady sets the shared ready flag, which onCreate clears.
 */
package com.galderex.squmixpad;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.content.FileProvider;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.List;

public class MainActivity extends org.qtproject.qt5.android.bindings.QtActivity
{
    /**
     * Set by the constructor so the static methods can reach the running instance; the most
     * recently constructed activity wins.
     */
    private static MainActivity self;
    private PowerManager.WakeLock mWakeLock;
    private WifiManager.WifiLock mWifiLock;
    private ConnectivityManager.NetworkCallback mNetworkCallback;
    private WebView connectionHelpWebView;
    /**
     * Gates every Java-to-native call in this class; false until notifyMainActivityReady runs, and
     * reset to false in each onCreate.
     */
    private static boolean mainActivityReady;
    private WifiReceiver wifiReceiver;


    public MainActivity() {
        MainActivity.self = this;
        // The receiver keeps this instance and reports back through refreshWifiNetworkName.
        wifiReceiver  =  new WifiReceiver(this);
    }

    // Passes the new network name to the native side once it has signalled it is ready.
    public void refreshWifiNetworkName(String WifiName) {
        if(mainActivityReady)
           this.wifiNetworkName(WifiName);
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // bind the process to the Wi-Fi network on Android API 26 and up
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            final ConnectivityManager connection_manager = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkRequest.Builder request          = new NetworkRequest.Builder();

            request.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

            // The callback is kept in the field so onDestroy can unregister it; below API 26 it
            // stays null and that step is skipped.
            connection_manager.registerNetworkCallback(request.build(), this.mNetworkCallback = new ConnectivityManager.NetworkCallback() {
                @Override public void onAvailable(Network network) {
                    // Each time a Wi-Fi network becomes available, the process's network traffic
                    // is routed over it instead of the system's default network.
                    connection_manager.bindProcessToNetwork(network);
                }
            });
        }

        // keep display and wifi on always
        this.mWakeLock = ((PowerManager) getSystemService(android.content.Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "sQu-MixPad");
        // Both locks are acquired once here and released in onDestroy, so they last for the
        // activity's lifetime.
        this.mWakeLock.acquire();
        this.mWifiLock = ((WifiManager) getSystemService(android.content.Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "sQu-MixPad");
        this.mWifiLock.acquire();


        // setup a receiver to know when the wifi/network connection changes so we can update the connection message
        IntentFilter ifilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        this.registerReceiver(wifiReceiver, ifilter);

        // Wi-Fi broadcasts that arrive before notifyMainActivityReady are dropped in
        // refreshWifiNetworkName.
        mainActivityReady = false;
        loadHelp();
    }


    /**
     * Builds the help WebView only once and returns early while the field is set; if construction
     * throws, the field goes back to null so a later call retries and openHelp shows nothing.
     */
    public void loadHelp() {
        if (connectionHelpWebView == null) {
            try {
                connectionHelpWebView = new WebView(MainActivity.self);
                WebSettings webSettings = connectionHelpWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setBuiltInZoomControls(true);
                connectionHelpWebView.loadUrl("file:///android_asset/Connection_Help.html");
            }
            catch (Exception e) {
                connectionHelpWebView = null;
            }
        }
    }

    @Override public void onDestroy ()
    {
        // Undoes, in turn, the receiver, locks and network callback set up in onCreate.
        this.unregisterReceiver(wifiReceiver);
        this.mWifiLock.release();
        this.mWakeLock.release();
        if (this.mNetworkCallback != null)
            ((ConnectivityManager) getApplication().getSystemService(CONNECTIVITY_SERVICE)).unregisterNetworkCallback(this.mNetworkCallback);
        super.onDestroy();
    }

    @Override public void onPause ()
    {
        super.onPause();
        // The native side hears about pause and resume only after it has been marked ready.
        if (mainActivityReady )
           appPaused(true);
    }

    @Override public void onResume ()
    {
        super.onResume();
        if (mainActivityReady)
            appPaused(false);
    }

    native void appPaused(boolean paused);

    native void wifiNetworkName(String WifiName);


    /**
     * Returns the active network's extra info only when it is a connected Wi-Fi network, otherwise
     * the literal "Not Connected", the same test and fallback WifiReceiver uses.
     */
    public static String getWifiNetworkName() {
        ConnectivityManager connectivityManager = (ConnectivityManager) self.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
           return networkInfo.getExtraInfo();
        }
        else {
            return "Not Connected";
        }
    }

    public static String getDeviceName() {
        return android.provider.Settings.Global.getString(self.getContentResolver(), android.provider.Settings.Global.DEVICE_NAME);
    }

    /**
     * The work is posted to the UI thread because views may only be attached there; the try guards
     * only the posting, not the Runnable body.
     */
    public static void openHelp(final int x , final int y , final int width , final int height) {
        try {
            self.runOnUiThread(new Runnable() {
                public void run() {

                    self.loadHelp();
                    if (self.connectionHelpWebView  != null ){
                        // The view is sized width+x by height+y and offset by margins x and y; for
                        // example x=20, width=300 gives a 320-pixel-wide view starting 20 pixels
                        // in.
                        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width+x, height+y);

                        final ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(layoutParams);
                        marginParams.setMargins(x, y, 0, 0);
                        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(marginParams);
                        // Adding a view that already has a parent throws, so closeHelp has to run
                        // between two openHelp calls.
                        self.addContentView(self.connectionHelpWebView,lp);
                    }
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void closeHelp() {
        try {
            self.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (self.connectionHelpWebView != null) {
                        // The view is detached but kept, so the next openHelp reattaches the same
                        // loaded page.
                        ViewGroup vg =  (ViewGroup) self.connectionHelpWebView.getParent();
                        vg.removeView(self.connectionHelpWebView);
                    }
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void notifyMainActivityReady() {
        // Opens the gate checked by refreshWifiNetworkName, onPause and onResume.
        mainActivityReady = true;
    }


    /**
     * Shares a zip file through a chooser intent.
     * @param FilePath The complete filename and path of the file for sharing.
     * @param Description - Description of file being shared
     */
    public static void shareFile(String FilePath, String Description) {
        try {
            Context context = MainActivity.self.getApplicationContext();
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("application/zip");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Description);

            // Attach file to email through the app's FileProvider
            File attachedFile = new File(FilePath);
            if (attachedFile.exists())
            {
                // The authority is the package name plus ".provider", which has to match the app's
                // FileProvider; a path outside its configured roots throws, and the outer catch
                // logs it.
                Uri fileUri = FileProvider.getUriForFile(context,context.getApplicationContext().getPackageName() + ".provider",attachedFile);

                emailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try
                {
                    Intent chooser = Intent.createChooser(emailIntent, "Send mail...");
                    // NEW_TASK is needed because the chooser is started from the application
                    // context rather than from an activity.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);

                    // Read and write access to the file's URI is granted to each package that
                    // resolves the chooser, on top of the read flag carried by the intents.
                    for (ResolveInfo resolveInfo : resInfoList)
                    {

                        final String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }


                    context.startActivity(chooser);
                }
                catch (android.content.ActivityNotFoundException ex)
                {
                    android.util.Log.d("Email Failed", String.valueOf(ex.getMessage()));
                    return;
                }
            }
            else
            {
                // A missing file is only logged; no chooser is shown.
                android.util.Log.d("Email Failed","Attachment Failed");

            }
        } catch (Exception ex)
        {
            android.util.Log.d("Email failed with exception:",String.valueOf(ex.getMessage()));
        }
    }


}
