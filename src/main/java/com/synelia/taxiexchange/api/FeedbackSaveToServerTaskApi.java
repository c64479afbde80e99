/*
 * Background task that sends customer feedback through FeedbackSaverToServer and reports the
 * server's answer to a FeedbackChangedListener. call chooses between creating new feedback from
 * rating, factor and suggestion, and attaching a phone number to existing feedback by id.
 * onSuccess forwards the returned Feedback, and onException shows a long toast after the base
 * handling.
 */
package com.synelia.taxiexchange.api;

import android.content.Context;
import android.widget.Toast;

import com.google.inject.Inject;
import com.synelia.api.DialogApiAsyncTask;
import com.synelia.entity.Feedback;
import com.synelia.http.HttpHandler;

public class FeedbackSaveToServerTaskApi extends DialogApiAsyncTask<Feedback> {

	@Inject
	private FeedbackSaverToServer feedSaver;

	@Inject
	private HttpHandler httpHandler;

	private float rating;
	private String id;
	private String phone;
	private String suggestion;
	private Context context;

	@Inject
	private String factor;

	private FeedbackChangedListener feedListener;

	public FeedbackSaveToServerTaskApi(Context context, float rating,
			String factor, String suggestion, String id, String phone,
			FeedbackChangedListener feedListener) {
		super(context);
		this.context = context;
		this.factor = factor;
		this.suggestion = suggestion;
		this.rating = rating;
		this.id = id;
		this.phone = phone;
		this.feedListener = feedListener;

	}

	@Override
	public Feedback call() throws Exception {
		// An empty id means no feedback record exists yet, so a new one is posted; otherwise only
		// the phone is sent for that id. A null id makes equals throw.
		if (id.equals("")) {
			Feedback feed = feedSaver.saveToServer(rating, factor, suggestion);
			return feed;
		} else {
			Feedback feed = feedSaver.updateToServer(id, phone);
			return feed;

		}
	}

	@Override
	protected void onSuccess(Feedback feed) throws Exception {
		feedListener.onFeedbackChanged(feed);

	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		super.onException(e);
		Toast.makeText(context, "Error happens while uploading feedback",
				Toast.LENGTH_LONG).show();
	}

}
