package com.synelia.taxiexchange;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.inject.Inject;
import com.google.inject.Key;
import com.synelia.gcm.PushRegistrar;
import com.synelia.taxiexchange.gcm.GcmMessageHandler;
import com.synelia.taxiexchange.gcm.GcmMessageHandlerProvider;

import java.util.HashMap;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.util.RoboContext;

/**
 * GCM entry point (GCMBroadcastReceiver starts "<package>.GCMIntentService"). A new registration
 * id goes to the app server; each push goes to the handler for its "action" extra.
 * <p>
 * It is a RoboContext and injects itself, as RoboIntentService does, so that
 * GcmMessageHandlerProvider injects the handlers it creates.
 */
public class GCMIntentService extends GCMBaseIntentService implements RoboContext {

    private static final String TAG = "GCM";

    private final HashMap<Key<?>, Object> scopedObjects = new HashMap<Key<?>, Object>();

    @Inject
    private GcmMessageHandlerProvider handlerProvider;

    @Inject
    private ServerRegistration serverRegistration;

    @Override
    public void onCreate() {
        super.onCreate();
        RoboGuice.getInjector(this).injectMembers(this);
    }

    @Override
    public void onDestroy() {
        try {
            RoboGuice.destroyInjector(this);
        } finally {
            super.onDestroy();
        }
    }

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjects;
    }

    /**
     * The first id of this device: PushRegistrar.register only asked GCM for it, so it is sent to
     * the server here (with PushRegistrar's retries).
     */
    @Override
    protected void onRegistered(Context context, String registrationId) {
        if (!serverRegistration.registerOnServer(context, registrationId)) {
            Log.e(TAG, "could not register the id on the server");
        }
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        serverRegistration.unregisterOnServer(context, registrationId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        GcmMessageHandler handler = handlerProvider.getHandlerForIntent(intent);
        if (handler == null) {
            Log.w(TAG, "no handler for action " + intent.getStringExtra("action"));
            return;
        }
        try {
            handler.handleMessage(intent, context);
        } catch (Exception e) {
            Log.e(TAG, "push message not handled", e);
        }
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.e(TAG, "GCM error: " + errorId);
    }

    /**
     * Opens PushRegistrar's server registration (protected there) to this service.
     */
    static class ServerRegistration extends PushRegistrar {

        @Override
        protected boolean registerOnServer(Context context, String registrationId) {
            return super.registerOnServer(context, registrationId);
        }

        @Override
        protected void unregisterOnServer(Context context, String registrationId) {
            super.unregisterOnServer(context, registrationId);
        }
    }
}
