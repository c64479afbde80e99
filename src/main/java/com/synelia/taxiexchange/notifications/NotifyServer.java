/*
 * Runs as an IntentService each time it is started, for example by the daily alarm in
 * AliveNotification. It sends a PUT to the devices/alive endpoint with a JSON body such as
 * {"device_id": "<android id>"}. Errors are logged and not rethrown, so a failed call simply waits
 * for the next start.
 */
package com.synelia.taxiexchange.notifications;

import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.google.inject.Inject;
import com.synelia.http.HttpHandler;
import com.synelia.taxiexchange.api.ApiConnector;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.service.RoboIntentService;

/**
 * This service does a HTTP call telling the server that this device is alive.
 */
public class NotifyServer extends RoboIntentService {

	public static final String SERVICE_NAME = "com.synelia.taxiexchange.ALIVE_NOTIFICATION";

	@Inject
	private HttpHandler httpHandler;

	public NotifyServer() {
		// The name given here names the service's worker thread.
		super(SERVICE_NAME);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		String android_id;

		try {
			android_id = Settings.Secure.getString(getBaseContext().getContentResolver(),
					Settings.Secure.ANDROID_ID);

			JSONObject jsonObject = new JSONObject();

			jsonObject.put("device_id", android_id);

			// onHandleIntent runs on the IntentService worker thread, so a blocking HTTP call is
			// allowed here.
			httpHandler.executePut(ApiConnector.API_URL + "devices/alive", jsonObject.toString());

		} catch(JSONException e) {
			Log.e("Parsing Error", e.getMessage());
		} catch (Exception connectionException) {
			Log.e("Failed in alive update", connectionException.getMessage());
		}

	}

}
