/*
 * Asks ReferDriverManager.getSms for a string built from a phone number and a code, running in the
 * background as a DialogApiAsyncTask.
 */
package com.synelia.taxiexchange.api;

import android.content.Context;

import com.google.inject.Inject;
import com.synelia.api.DialogApiAsyncTask;
import com.synelia.taxiexchange.LoginPreferences;

public class GetSmsTask extends DialogApiAsyncTask<String> {
	private static final String TAG = GetSmsTask.class.getSimpleName();

	@Inject
	private ReferDriverManager referDriverManager;
	@Inject
	private LoginPreferences prefs;

	private String phone;
	private String code;

	public GetSmsTask(Context context, String phone, String code) {
		super(context);
		this.phone = phone;
		this.code = code;
	}

	@Override
	public String call() throws Exception {

		String sms = null;
		// Unless both values are present the manager is never called, and the task succeeds with
		// null.
		if (phone != null && code != null) {
			sms = referDriverManager.getSms(phone, code);
		}
		return sms;
	}

}
