/*
 * Asks ReferDriverManager.setDefaultCard to make the card identified by the given token the
 * default, as a DialogApiAsyncTask.
 */
package com.synelia.taxiexchange.api.payment;

import android.content.Context;

import com.google.inject.Inject;
import com.synelia.api.DialogApiAsyncTask;
import com.synelia.taxiexchange.LoginPreferences;
import com.synelia.taxiexchange.activities.PreferencesStorage;
import com.synelia.taxiexchange.api.ReferDriverManager;

import org.json.JSONObject;

public class SetDefaultCardTask extends DialogApiAsyncTask<String> {

	private static final String TAG = SetDefaultCardTask.class
			.getSimpleName();

	@Inject
	private ReferDriverManager referDriverManager;

	@Inject
	private PreferencesStorage preferencesStorage;

	@Inject
	private LoginPreferences prefs;

	private String  token;
	private JSONObject jsonObject;

	public SetDefaultCardTask(Context context, String token) {

		super(context);

		this.token=token;


	}

	@Override
	public String call() throws Exception {

		referDriverManager.setDefaultCard(token);
		// The empty string is only a completion marker. A failure reaches the caller only as an
		// exception from setDefaultCard.
		return "";


	}

	@Override
	protected void onSuccess(String res) throws Exception {
	}
}
