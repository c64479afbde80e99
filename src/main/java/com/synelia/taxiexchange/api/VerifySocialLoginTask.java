/*
 * Runs a social-login check as a DialogApiAsyncTask: call() passes the stored Customer to
 * ReferDriverManager.verifySocialLogin and returns its RegistrationResponse.
 */
package com.synelia.taxiexchange.api;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;
import com.synelia.api.DialogApiAsyncTask;
import com.synelia.entity.Customer;
import com.synelia.taxiexchange.LoginPreferences;

public class VerifySocialLoginTask extends DialogApiAsyncTask<RegistrationResponse> {

	private static final String TAG = VerifySocialLoginTask.class
			.getSimpleName();

	@Inject
	private ReferDriverManager referDriverManager;

	@Inject
	private LoginPreferences prefs;
	private Customer customer;

	public VerifySocialLoginTask(Context context, Customer customer) {
		super(context);
		this.customer = customer;

	}

	@Override
	public RegistrationResponse call() throws Exception {
		RegistrationResponse response = referDriverManager
				.verifySocialLogin(customer);
		// Logs only whether the response is null ("response=true" means none came back), not its
		// contents.
		Log.d(TAG, "response=" + (response == null));
		return response;
	}
}
