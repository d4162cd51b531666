/*
 * Receives the Wi-Fi network state broadcasts MainActivity registers for and forwards the current
 * network name, or "Not Connected", to that activity.
 */
package com.galderex.squmixpad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class WifiReceiver extends BroadcastReceiver  {
    private MainActivity mMainActivity;

    public WifiReceiver(MainActivity mainActivity){
        mMainActivity = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {


            // A missing extra or any state other than connected Wi-Fi leaves the "Not Connected"
            // default.
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            String  ssid = "Not Connected";
            if (networkInfo != null && networkInfo.isConnected()&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                ssid = networkInfo.getExtraInfo();
            }

            mMainActivity.refreshWifiNetworkName(ssid);
    }
}
