// Stand-in for the GCM client library: registration happens on this device. register() makes a
// registration id and delivers it like the real service, as a REGISTRATION broadcast to the app
// (GCMBroadcastReceiver passes it to <package>.GCMIntentService). deliverMessage() is the
// backend stand-in's way to push a message to the app holding an id. Ids and the on-server flag
// are kept in the app's SharedPreferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.UUID;

public final class GCMRegistrar {

    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_UNREGISTERED = "unregistered";

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    /** The application context last seen, kept so deliverMessage can broadcast. */
    private static Context appContext;

    private GCMRegistrar() {
    }

    /** Nothing to check: the stand-in service is always there. */
    public static void checkDevice(Context context) {
        remember(context);
    }

    /** Nothing to check: the receiver and service are declared by the app's manifest. */
    public static void checkManifest(Context context) {
        remember(context);
    }

    public static void register(Context context, String... senderIds) {
        remember(context);
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.putExtra(EXTRA_REGISTRATION_ID, "standin-" + UUID.randomUUID());
        send(intent);
    }

    public static void unregister(Context context) {
        remember(context);
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.putExtra(EXTRA_UNREGISTERED, context.getPackageName());
        send(intent);
    }

    /** The stored registration id, or "" when there is none. */
    public static String getRegistrationId(Context context) {
        remember(context);
        return prefs(context).getString(PROPERTY_REG_ID, "");
    }

    public static boolean isRegisteredOnServer(Context context) {
        remember(context);
        return prefs(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        remember(context);
        prefs(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    /**
     * Pushes a message: sends RECEIVE with the data as String extras to the app holding the
     * registration id. Returns false when no app here holds it.
     */
    public static boolean deliverMessage(String registrationId, Map<String, String> data) {
        Context context;
        synchronized (GCMRegistrar.class) {
            context = appContext;
        }
        if (context == null || registrationId == null || !registrationId.equals(getRegistrationId(context))) {
            return false;
        }
        Intent intent = new Intent(ACTION_RECEIVE);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        send(intent);
        return true;
    }

    /** Called by GCMBaseIntentService when an id arrives (or goes: null). */
    static void setRegistrationId(Context context, String registrationId) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (registrationId == null) {
            editor.remove(PROPERTY_REG_ID);
        } else {
            editor.putString(PROPERTY_REG_ID, registrationId);
        }
        editor.putBoolean(PROPERTY_ON_SERVER, false).commit();
    }

    private static synchronized void remember(Context context) {
        appContext = context.getApplicationContext();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Broadcasts to the app's own package from the main thread, as the system would. */
    private static void send(final Intent intent) {
        final Context context;
        synchronized (GCMRegistrar.class) {
            context = appContext;
        }
        intent.setPackage(context.getPackageName());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
    }
}
