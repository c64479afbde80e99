/*
 * Fetches wallet data from ReferDriverManager.getWallets as a raw string in a DialogApiAsyncTask,
 * leaving any parsing to whoever receives the result.
 */
package com.synelia.taxiexchange.api;

import android.content.Context;

import com.google.inject.Inject;
import com.synelia.api.DialogApiAsyncTask;
import com.synelia.taxiexchange.LoginPreferences;

public class GetWalletsTask extends DialogApiAsyncTask<String> {
	private static final String TAG = GetProfileTask.class.getSimpleName();

	@Inject
	private ReferDriverManager referDriverManager;
	@Inject
	private LoginPreferences prefs;

	public GetWalletsTask(Context context) {
		super(context);
	}

	@Override
	public String call() throws Exception {

		String wallets = referDriverManager.getWallets();
		return wallets;
	}

}
