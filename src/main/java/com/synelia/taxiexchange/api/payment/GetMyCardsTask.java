/*
 * Fetches the user's cards through ReferDriverManager.getMyCards and returns the raw reply text
 * with the status code held by the NewPerson singleton.
 */
package com.synelia.taxiexchange.api.payment;

import android.content.Context;

import com.google.inject.Inject;
import com.synelia.api.DialogApiAsyncTask;
import com.synelia.entity.NewPerson;
import com.synelia.taxiexchange.LoginPreferences;
import com.synelia.taxiexchange.activities.PreferencesStorage;
import com.synelia.taxiexchange.api.ReferDriverManager;
import com.synelia.taxiexchange.data.serverResponce;

public class GetMyCardsTask extends DialogApiAsyncTask<serverResponce> {

	private static final String TAG = GetMyCardsTask.class
			.getSimpleName();

	@Inject
	private ReferDriverManager referDriverManager;

	@Inject
	private PreferencesStorage preferencesStorage;

	@Inject
	private LoginPreferences prefs;


	public GetMyCardsTask(Context context) {
		super(context);
	}

	@Override
	public serverResponce call() throws Exception {
		String res =referDriverManager.getMyCards();
		// Pairs the reply text with the singleton's statusCode as it stands once getMyCards
		// returns; no parsing happens here.
		serverResponce sd = new serverResponce(NewPerson.getInstance().statusCode,res);

		return sd;
	}

	@Override
	protected void onSuccess(serverResponce res) throws Exception {
	}
}
