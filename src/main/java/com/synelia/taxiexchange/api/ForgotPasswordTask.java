/*
 * Runs ReferDriverManager.forgotPassword on the JSON object given at construction, in the
 * background as a DialogApiAsyncTask, and returns the server's reply string unchanged.
 */
package com.synelia.taxiexchange.api;

import android.content.Context;

import com.google.inject.Inject;
import com.synelia.api.DialogApiAsyncTask;
import com.synelia.taxiexchange.LoginPreferences;

import org.json.JSONObject;

public class ForgotPasswordTask extends DialogApiAsyncTask<String> {
	private static final String TAG = ForgotPasswordTask.class.getSimpleName();

	@Inject
	private ReferDriverManager referDriverManager;
	@Inject
	private LoginPreferences prefs;
	
	private JSONObject jsonObject;

	public ForgotPasswordTask(Context context, JSONObject jsonObject) {
		super(context);
		this.jsonObject = jsonObject;
	}

	@Override
	public String call() throws Exception {

		String response = referDriverManager.forgotPassword(jsonObject);

		return response;
	}

}
