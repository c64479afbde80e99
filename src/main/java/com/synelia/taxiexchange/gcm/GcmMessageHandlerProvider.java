/*
 * Maps each push action string to a handler class and builds a fresh, member-injected handler for
 * every incoming intent. The static table is filled once, when the class loads.
 * getHandlerForIntent reads the intent's action extra, instantiates the matching class
 * reflectively and injects it through RoboGuice when the injected context allows. Callers get null
 * for an action the table lacks or for any failure during creation.
 */
package com.synelia.taxiexchange.gcm;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.HashMap;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;
import roboguice.util.RoboContext;

/**
 * Creates the handler matching the "action" extra of an incoming GCM intent.
 */

public class GcmMessageHandlerProvider {
    /**
     * Keys must equal the action extra exactly. Putting the same key twice in the static block
     * would replace the earlier class.
     */
    private static Map<String, Class<? extends GcmMessageHandler>> handlers = new HashMap<>();

    static {
        handlers.put("com.synelia.customer.ACCEPTED", OrderAcceptedHandler.class);
        handlers.put("com.synelia.customer.STARTED", OrderStartedHandler.class);
        handlers.put("com.synelia.customer.FINISHED", OrderFinishedHandler.class);
        handlers.put("com.synelia.customer.ELAPSE", OrderElapsedHandler.class);
        handlers.put("com.synelia.customer.REPUBLISH", OrderRepublishedHandler.class);
        handlers.put("com.synelia.customer.NOSERVICE", NoServiceHandler.class);
        handlers.put("com.synelia.customer.GENERIC_MESSAGE", GenericMessageHandler.class);
        handlers.put("com.synelia.customer.MARKETING", MarketingMessageHandler.class);
        handlers.put("com.synelia.customer.DOWNLOAD_APP", DownloadMessageHandler.class);
        handlers.put("com.synelia.customer.CANCELED", OrderCanceledHandler.class);
    }

    @Inject
    private Context context;
    private RoboInjector roboInjector;

    public void setInjectionProvider(Provider<RoboInjector> injectionProvider) {
    }

    public GcmMessageHandler getHandlerForIntent(Intent intent) {
        GcmMessageHandler gcmMessageHandler = null;

        Class<? extends GcmMessageHandler> handlerClass = handlers.get(intent.getStringExtra("action"));

        try {
            // Requires a public no-argument constructor on the handler. For an unknown or missing
            // action, handlerClass is null and this throws NullPointerException, which the catch
            // turns into a null result. For example, the action "com.synelia.customer.FOO" returns
            // null.
            gcmMessageHandler = handlerClass.newInstance();

            // Without a RoboContext no injection takes place, and the handler's @Inject fields,
            // including its context, stay null.
            if (context instanceof RoboContext) {
               RoboGuice.injectMembers(context, gcmMessageHandler);
            }

        } catch (Exception e) {
            e.printStackTrace();
            gcmMessageHandler = null;
        }
        // May be null, so callers must check before calling handleMessage.
        return gcmMessageHandler;
    }
}
