package com.synelia.taxiexchange.gcm;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

public abstract class GcmMessageHandler {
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
