/*
 * Reports whether the device currently has an active network that is connected, as seen by
 * ConnectivityManager.
 */
package com.ZendaNo.eNotebook.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    /**
     * Whether the active network is connected.
     */
    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network the info is null, so the result is false.
        return network != null && network.isConnected();
    }
}
