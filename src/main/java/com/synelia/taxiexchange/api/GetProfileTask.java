/*
 * Loads the Profile from ReferDriverManager.getProfile in a DialogApiAsyncTask and passes it
 * through unchanged; no arguments are needed beyond the Context.
 */
package com.synelia.taxiexchange.api;

import android.content.Context;

import com.google.inject.Inject;
import com.synelia.api.DialogApiAsyncTask;
import com.synelia.entity.Profile;
import com.synelia.taxiexchange.LoginPreferences;

public class GetProfileTask extends DialogApiAsyncTask<Profile> {
	private static final String TAG = GetProfileTask.class.getSimpleName();

	@Inject
	private ReferDriverManager referDriverManager;
	@Inject
	private LoginPreferences prefs;

	public GetProfileTask(Context context) {
		super(context);
	}

	@Override
	public Profile call() throws Exception {

		Profile profile = referDriverManager.getProfile();
		return profile;
	}

}
