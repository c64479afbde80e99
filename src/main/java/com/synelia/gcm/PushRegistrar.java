package com.synelia.gcm;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.inject.Inject;
import com.synelia.entity.GcmRegistration;

import java.io.IOException;
import java.util.Random;

import roboguice.activity.event.OnDestroyEvent;
import roboguice.event.Observes;
import roboguice.inject.ContextSingleton;
import roboguice.util.RoboAsyncTask;

/**
 * Handles registration with Google Cloud Messaging (GCM) and with the app server.
 */
@ContextSingleton
public class PushRegistrar {


    private static final String TAG = "GCM";    // Debuging tag
    private static final int MAX_ATTEMPTS = 5;  // Number of attempts to register with the app server
    
    private static final int BACKOFF_MILLI_SECONDS = 2000;	// Initial backoff delay
    /**
     * While this is true, the server registration repeats on every register call that finds a
     * stored id, whatever isRegisteredOnServer says.
     */
    private static final boolean ALWAYS_REGISTER_ON_SERVER = true;
    /**
     * Request code handed to the error dialog; the resolution result comes back to the activity
     * under this code.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Sends the GCM registration id to the app server. IOException is the only failure the retry
     * loop in registerOnServer handles.
     */
    public interface ServerRegistrar {
        boolean register(GcmRegistration registration) throws IOException;
        boolean unregister(GcmRegistration registration) throws IOException;
    }

    @Inject
    private Context context;

    @Inject
    private ServerRegistrar server;

    @Inject
    private Random random;


    /**
     * Does nothing when Play Services is unavailable. Without a stored id this only starts the GCM
     * registration, and the id arrives later. With one, the server registration runs on a
     * background task.
     */
    public void register(Activity mActivity) {
    	if(checkPlayServices(mActivity))
    	{
	        GCMRegistrar.checkDevice(context);
	        GCMRegistrar.checkManifest(context);
	        final String regId = GCMRegistrar.getRegistrationId(context);
	        if (TextUtils.isEmpty(regId)) {
	            // First time to register in the GCM service on this device:
	            // call GCMRegistrar.register() and wait for the registration id in a response intent
	            GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
	        }
	        else if (ALWAYS_REGISTER_ON_SERVER ||
	        		!GCMRegistrar.isRegisteredOnServer(context)) {
	            // Device is already registered on GCM, re register to the app server,
	            // but not on the UI thread. The task is cancelled when the activity is destroyed.
	            RoboAsyncTask<Void> task = new RoboAsyncTask<Void>(context){
	                @Override
	                public Void call() {
	                    boolean registered = registerOnServer(context, regId);
	                    // All attempts to register with the app server failed,
	                    // so unregister the device from GCM.
	                    if (!registered) {
	                        GCMRegistrar.unregister(context);
	                    }
	                    return null;
	                }
	
	                @SuppressWarnings("UnusedDeclaration")
	                protected void onActivityDestroy(@Observes OnDestroyEvent ignored) {
	                    Log.v(TAG, "Killing background thread %s");
	                    cancel(true);
	                }
	            };
	            task.execute();
	        }
    	}
    }

    public void unregister(){
        GCMRegistrar.unregister(context);
    }

    /**
     * Register this account/device pair within the app server using an exponential backoff
     * where we start by sleeping a moment at first and double the sleep time after every failure.
     *
     * @param context
     * @param registrationId
     * @return whether the registration succeeded or not.
     */
    protected boolean registerOnServer(Context context, String registrationId) {
        Log.i(TAG, "registering device (registrationId = "
                + registrationId + ")");
        // The first wait is 2000 to 2999 ms and doubles after each failure. With 5 attempts there
        // are at most 4 waits, e.g. 2500 + 5000 + 10000 + 20000 = 37500 ms. The random part keeps
        // devices that fail together from retrying in step.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            Log.d(TAG, "Attempt #" + i + " to register");
            try {
                server.register(new GcmRegistration(registrationId));
                GCMRegistrar.setRegisteredOnServer(context, true);
                return true;
            } catch (IOException e) {
                Log.e(TAG, "Failed to register on attempt " + i, e);
                // No wait after the final attempt; the loop ends and false is returned.
                if (i == MAX_ATTEMPTS) {
                    break;
                }
                try {
                    Log.d(TAG, "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    Log.d(TAG, "Thread interrupted: abort remaining retries!");
                    // Restores the interrupt flag and gives up. An interrupt, such as cancel(true)
                    // when the activity is destroyed, yields false, and call() then unregisters
                    // from GCM.
                    Thread.currentThread().interrupt();
                    return false;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }
        return false;
    }

    /**
     * Logs the unregistration of this account/device pair.
     */
    protected void unregisterOnServer(Context context, String registrationId) {
        Log.i(TAG, "unregistering device (regId = " + registrationId + ")");
    }
    
    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't and the error is recoverable, display the Google Play Services
     * error dialog.
     */
    private boolean checkPlayServices(Activity mActivity) {
        // Any status other than SUCCESS returns false, even when the error dialog is shown. With a
        // null activity the user sees no dialog.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (status != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
            	if(mActivity != null)
            		GooglePlayServicesUtil.getErrorDialog(status, mActivity,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.e(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

}
