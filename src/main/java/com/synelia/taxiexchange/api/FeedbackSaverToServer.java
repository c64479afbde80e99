/*
 * Posts feedback JSON to the customers/feedback endpoints through HttpHandler and parses the reply
 * with FeedbackJsonParser. saveToServer creates a feedback record, and updateToServer sends a
 * phone number for an existing record id. Both return the Feedback parsed from the server's
 * answer.
 */
package com.synelia.taxiexchange.api;

import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.synelia.entity.Feedback;
import com.synelia.http.HttpHandler;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

@Singleton
public class FeedbackSaverToServer {

	@Inject
	private HttpHandler httpHandler;

	@Inject
	private FeedbackJsonParser feedJsonParser;

	public Feedback saveToServer(float rating, String factor, String suggestion)
			throws IOException, JSONException {
		// The rating goes out as a JSON string, not a number, so 4.5f is sent as "4.5".
		JSONStringer json = new JSONStringer().object().key("rating")
				.value(Float.toString(rating)).key("important_factor")
				.value(factor).key("additional_info").value(suggestion)
				.endObject();
		String body = json.toString();
		String resultFromWebservice = httpHandler.executePost(ApiConnector.API_URL
				+ "customers/feedback", body);
		Log.d("FEED", resultFromWebservice);
		// The reply must be a single JSON object carrying "_id" and "phone"; any other body throws
		// JSONException to the caller.
		JSONObject jsonArray = new JSONObject(resultFromWebservice);
		Feedback feedback = feedJsonParser.parse(jsonArray);

		return feedback;
	}

	public Feedback updateToServer(String id, String phone) throws IOException,
			JSONException {
		JSONStringer json = new JSONStringer().object().key("id").value(id)
				.key("phone_no").value(phone).endObject();
		String body = json.toString();
		String resultFromWebservice = httpHandler.executePost(ApiConnector.API_URL
				+ "customers/feedback_call_back", body);
		Log.d("FEED", resultFromWebservice);
		JSONObject jsonArray = new JSONObject(resultFromWebservice);
		Feedback feedback = feedJsonParser.parse(jsonArray);

		return feedback;

	}
}
