/*
 * Asks the server to share one order's journey in the background. It wraps the reply as a
 * serverResponce that holds the status code from the NewPerson singleton and the JSON body as
 * text. onSuccess is empty, so any use of the result has to come from an override.
 */
package com.synelia.taxiexchange.api;

import android.content.Context;

import com.google.inject.Inject;
import com.synelia.api.DialogApiAsyncTask;
import com.synelia.entity.NewPerson;
import com.synelia.taxiexchange.LoginPreferences;
import com.synelia.taxiexchange.activities.PreferencesStorage;
import com.synelia.taxiexchange.data.serverResponce;

import org.json.JSONObject;

public class ShareJourneyTask extends
DialogApiAsyncTask<serverResponce> {

private static final String TAG = ShareJourneyTask.class.getSimpleName();
private long orderId;

@Inject
private ReferDriverManager referDriverManager;
@Inject
private PreferencesStorage preferencesStorage;
@Inject
private LoginPreferences prefs;

public ShareJourneyTask(Context context, long orderId) {
	super(context);
	this.orderId = orderId;
}


@Override
public serverResponce call() throws Exception {
	
	JSONObject res = referDriverManager.shareJourney(orderId);
	
	// The status is read from the shared NewPerson instance rather than from res.
	serverResponce sd = new serverResponce(NewPerson.getInstance().statusCode,
			res.toString());
	return sd;

}

@Override
protected void onSuccess(serverResponce arg0) throws Exception {

}

}
