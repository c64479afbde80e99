// Stand-in for the Facebook SDK 3.x: app-event analytics. Nothing is sent anywhere.
package com.facebook;

import android.content.Context;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Context context, String applicationId) {
    }
}
