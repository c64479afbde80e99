/*
 * Returns the ReferrerInvitee from ReferDriverManager.getMyInfo, fetched in the background as a
 * DialogApiAsyncTask, passed through unchanged; the task takes no input of its own.
 */
package com.synelia.taxiexchange.api;

import android.content.Context;

import com.google.inject.Inject;
import com.synelia.api.DialogApiAsyncTask;
import com.synelia.taxiexchange.LoginPreferences;

public class GetMyInfo extends DialogApiAsyncTask<ReferrerInvitee> {
	private static final String TAG = GetMyInfo.class.getSimpleName();

	@Inject
	private ReferDriverManager referDriverManager;
	@Inject
	private LoginPreferences prefs;

	public GetMyInfo(Context context) {
		super(context);
	}

	@Override
	public ReferrerInvitee call() throws Exception {
		ReferrerInvitee referrerInvitee = referDriverManager.getMyInfo();
		return referrerInvitee;

	}

}
