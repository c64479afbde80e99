/*
 * Groups calls to the booking web service: fetching one cab's location, adding the login token to
 * outgoing requests, registering for push notifications and registering the customer device. Each
 * nested class is injected on its own and builds its URLs from the shared API_URL base. An
 * HttpHandler does the HTTP work, and JSON parsers convert the replies.
 */
package com.synelia.taxiexchange.api;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.synelia.api.ApiConstants;
import com.synelia.entity.GcmRegistration;
import com.synelia.entity.SingleCabLocation;
import com.synelia.entity.json.CabLocationJsonParser;
import com.synelia.entity.json.GcmRegistrationJsonParser;
import com.synelia.entity.json.JsonArrayParser;
import com.synelia.entity.json.OrderJsonParser;
import com.synelia.gcm.PushRegistrar;
import com.synelia.http.HttpHandler;
import com.synelia.taxiexchange.LoginPreferences;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ApiConnector {

	public static final String API_URL = com.synelia.api.ApiConstants.API_URL;;

	private static final String TAG = "ApiConnector";
	@Inject
	private Context context;

	@Inject
	private HttpHandler httpHandler;

	@Inject
	private JsonArrayParser<SingleCabLocation> jsonArrayParser;

	@Inject
	private CabLocationJsonParser cabLocationJsonParser;

	@Inject
	private OrderJsonParser orderJsonParser;


	private static final java.lang.String APP_VERSION = "app_version";


	/**
	 * Reads cabs/<cabId> as one JSON object and converts it with the cab location parser; network
	 * and parse errors reach the caller.
	 */
	public SingleCabLocation getSingleCabLocation(long cabId) throws IOException, JSONException {
		JSONObject jsonObjectFromWebservice = httpHandler.getJSONFromWebservice(API_URL + "cabs/" + cabId);

		SingleCabLocation cab = cabLocationJsonParser.parse(jsonObjectFromWebservice);
		return cab;
	}


	/**
	 * OkHttp interceptor that reads the stored SSO token on every request, so a token saved after
	 * login applies to later calls without rebuilding the client.
	 */
	public static class TokenAuthorizator implements Interceptor {
		@Inject
		LoginPreferences preferences;

		@Override
		public Response intercept(Chain chain) throws IOException {
			String token = preferences.getSsoToken();
			Request originalRequest = chain.request();

			Timber.d("token %s", token);

			// With no token, the request goes on unchanged rather than with an empty Authorization
			// header.
			if (token != null) {
				Request authenticatedRequest = originalRequest.newBuilder()
						 .header("Authorization", token)
						 .build();
				return chain.proceed(authenticatedRequest);

			} else {
				return chain.proceed(originalRequest);
			}
		}
	}

	public static class ServerRegistrar implements PushRegistrar.ServerRegistrar {

		@Inject
		private HttpHandler httpHandler;
		@Inject
		private GcmRegistrationJsonParser gcmRegistrationJsonParser;

		@Override
		public boolean register(GcmRegistration registration) throws IOException {
			// Returns false only when the registration cannot be turned into JSON; an IOException
			// from the POST propagates instead of being reported as false.
			String serverUrl = API_URL + "notifications/customers";
			try {
				httpHandler.executePost(serverUrl, gcmRegistrationJsonParser.toJson(registration).toString());
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		public boolean unregister(GcmRegistration registration) throws IOException {
			// Reports failure without contacting the server.
			return false;
		}
	}

	public static class CustomerRegistrar {

		@Inject
		private HttpHandler httpHandler;

		@Inject
		private RegistrationResponseJsonParser parser;

		public RegistrationResponse register(@Nullable String deviceID, @Nullable String referralID) throws IOException {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put(APP_VERSION, ApiConstants.CURRENT_APP_VERSION);
				jsonObj.put("operating_system", "Android");
				// Optional fields are left out of the body entirely when null. A JSONException
				// while building is only logged, so the POST still goes out with whatever fields
				// were already set.
				if (deviceID != null)
					jsonObj.put("device_id", deviceID);
				if (referralID != null)
					jsonObj.put("referrer_code", referralID);

			}catch (JSONException e){
				Log.e("ApiConnecter:JSON Er", e.getMessage());
			}
			RegistrationResponse response = null;
			String reply = httpHandler.executePost(API_URL + "customers/register", jsonObj.toString());
			try {
				response = parser.parse(new JSONObject(reply));
			} catch (JSONException e) {
				Log.e(TAG, "Error when parsing JSON from registration: " + e.getMessage());
			}

			// Null when the reply is not valid JSON or the parser rejects it.
			return response;
		}
	}

}
