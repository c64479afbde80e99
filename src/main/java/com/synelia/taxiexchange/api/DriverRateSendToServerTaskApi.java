/*
 * Sends a driver rating and comments for one order to the server in a dialog-backed async task. On
 * success it notifies the listener; on failure it shows a long toast after the base class has
 * handled the exception.
 */
package com.synelia.taxiexchange.api;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.inject.Inject;
import com.synelia.api.DialogApiAsyncTask;
import com.synelia.entity.Feedback;
import com.synelia.http.HttpHandler;

import org.json.JSONStringer;

public class DriverRateSendToServerTaskApi extends DialogApiAsyncTask<String>{

	@Inject
	private String rating;
	@Inject
	private String suggestion;
	@Inject
	private String orderId;
	@Inject
	private HttpHandler httpHandler;
	private FeedbackChangedListener feedListener;
	private Context context;

	public DriverRateSendToServerTaskApi(Context context, String rating, String suggestion, String orderId, FeedbackChangedListener feedListener) {
		super(context);
		this.context = context;
		this.suggestion = suggestion;
		this.rating = rating;
		this.orderId = orderId;
		this.feedListener = feedListener;
	}

	@Override
	public String call() throws Exception {
		// All three values are sent as JSON strings, including the rating.
		JSONStringer json = new JSONStringer().object()
				 .key("order_id")
				 .value(orderId)
				 .key("rating")
				 .value(rating)
				 .key("comments")
				 .value(suggestion)
				 .endObject();
		String body = json.toString();

		String resultFromWebservice = httpHandler.executePost(ApiConnector.API_URL + "driver_ratings/save", body);
		Log.d("response",resultFromWebservice);
		return resultFromWebservice;
	}

	@Override
	protected void onSuccess(String s) throws Exception {
		// The listener receives a new, empty Feedback; the server reply is not parsed into it.
		Feedback feed = new Feedback();
		feedListener.onFeedbackChanged(feed);
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		// The base handling runs first, then the toast uses the stored context.
		super.onException(e);
		Toast.makeText(context,"Error happens while uploading feedback",Toast.LENGTH_LONG).show();
	}
}
