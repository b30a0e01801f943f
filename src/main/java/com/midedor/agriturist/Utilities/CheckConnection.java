/*
 * Returns true only when an active network exists and reports both connected and available; with
 * no active network it returns false.
 */
package com.midedor.agriturist.Utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckConnection {
    public static boolean checkConnection(Context cnt) {

        ConnectivityManager connectionManager =
                (ConnectivityManager) cnt.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
            return true;
        } else {
            return false;
        }
    }
}
