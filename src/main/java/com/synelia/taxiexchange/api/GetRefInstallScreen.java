/*
 * Sends the code given at construction to ReferDriverManager.getRefInstallScreen in the background
 * and returns the ReferrerInvitee it yields, while errors go to the base class handler.
 */
package com.synelia.taxiexchange.api;

import android.content.Context;

import com.google.inject.Inject;
import com.synelia.api.DialogApiAsyncTask;

public class GetRefInstallScreen extends DialogApiAsyncTask<ReferrerInvitee> {
	private static final String TAG = GetRefInstallScreen.class.getSimpleName();

	@Inject
	private ReferDriverManager referDriverManager;

	private String code;

	public GetRefInstallScreen(Context context, String code) {
		super(context);
		this.code = code;
	}

	@Override
	public ReferrerInvitee call() throws Exception {
		ReferrerInvitee response = referDriverManager.getRefInstallScreen(code);
		return response;
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		super.onException(e);
	}
}
