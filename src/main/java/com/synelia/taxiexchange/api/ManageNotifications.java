/*
 * Wraps the notification and feedback endpoints as blocking calls on the injected HttpHandler,
 * building each URL from ApiConnector.API_URL. The getters fetch JSON but discard it. The two POST
 * methods send fixed bodies and only log the reply. Callers therefore learn only whether an
 * IOException or JSONException escaped.
 */
package com.synelia.taxiexchange.api;

import android.util.Log;

import com.google.inject.Inject;
import com.synelia.http.HttpHandler;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageNotifications {

	@Inject private HttpHandler httpHandler;

	public ManageNotifications() {
	}

	/**
	 * The id goes into the query string as a plain int, so no encoding is needed.
	 */
	public void removeNotification(int i) throws IOException, JSONException {
		httpHandler.executeDelete(ApiConnector.API_URL
				+ "notifications/delete_message?notification_id="+i);
	}

	public void removeAllNotification() throws IOException, JSONException {
		httpHandler.executeDelete(ApiConnector.API_URL
				+ "notifications/delete_all_messages");
	}

	public void getNotification(int i) throws IOException, JSONException {
		httpHandler
				.getJSONFromWebservice(ApiConnector.API_URL
						+ "notifications/get_message?notification_id="+i);
	}

	public void getAllNotifications() throws IOException, JSONException {
		httpHandler.getJSONArrayFromWebservice(ApiConnector.API_URL
				+ "notifications/get_all_messages");
	}

	/**
	 * Posts a fixed feedback body (rating 1 plus the two texts shown) to customers/feedback and
	 * only logs the raw reply.
	 */
	public void createFeedback() throws IOException, JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("rating", 1);
		jsonObject.put("important_factor", "Mobile App");
		jsonObject.put("additional_info", "Nice UI and simple to use");

		String jsonString = httpHandler.executePost(ApiConnector.API_URL
				+ "customers/feedback", jsonObject.toString());
		Log.d("ManageNotifications: createFeedback: ", jsonString);
	}

	/**
	 * Posts a fixed id and phone number to customers/feedback_call_back; the reply is logged, not
	 * parsed.
	 */
	public void callBack() throws IOException, JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", 2);
		jsonObject.put("phone_no", "5550100123");

		String jsonString = httpHandler.executePost(ApiConnector.API_URL
				+ "customers/feedback_call_back", jsonObject.toString());
		Log.d("ManageNotifications: callBack: ", jsonString);

	}

}
