// Stand-in for the Zopim chat SDK: the service behind the floating chat widget. It shows
// nothing; it only runs while started.
package com.zopim.android.sdk.widget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ChatWidgetService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
