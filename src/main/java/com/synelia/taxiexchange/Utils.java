/*
 * Gives app code one static entry point that passes the connectivity check to IsNetworkConnected.
 */
package com.synelia.taxiexchange;

import android.content.Context;

import com.synelia.utils.IsNetworkConnected;

/**
 * App-wide static helpers.
 */
public class Utils {

    public static boolean checkInternetConnection(Context context) {
        return IsNetworkConnected.isConnectedToInternet(context);
    }
}
