package com.synelia.taxiexchange.gcm;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

public abstract class GcmMessageHandler {
    /**
     * The receivers of the order broadcasts these handlers send take them only from a sender that
     * holds this signature permission, that is from this app.
     */
    public static final String ORDER_BROADCAST_PERMISSION = "com.synelia.taxiexchange.permission.ORDER_BROADCAST";

    @Inject
    private Context context;

    /**
     * Returns the injected context, which may differ from handleMessage's argument.
     */
    public Context getContext() {
        return context;
    }

    public abstract void handleMessage(Intent intent, Context context) throws Exception;
}
