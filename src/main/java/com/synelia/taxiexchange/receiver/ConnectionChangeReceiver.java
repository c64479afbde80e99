/*
 * Reacts to each broadcast it receives by checking connectivity through
 * Utils.checkInternetConnection; when connected it sends a "SPLASH_RECEIVER" broadcast for any
 * receiver registered for that action, and otherwise only writes a debug log line.
 */
package com.synelia.taxiexchange.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.synelia.taxiexchange.Utils;

public class ConnectionChangeReceiver extends BroadcastReceiver {

  @Override public void onReceive(final Context context, final Intent intent) {

    boolean isConnected = Utils.checkInternetConnection(context);
    if (isConnected) {
      Intent intent1 = new Intent("SPLASH_RECEIVER");
      context.sendBroadcast(intent1);
    } else {
      Log.d("wificonnected", "unwificonnected");
    }
  }
}
