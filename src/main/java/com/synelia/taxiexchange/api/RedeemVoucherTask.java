/*
 * Redeems a voucher code through the injected ReferDriverManager. It wraps the raw server reply,
 * together with the status code held on the shared NewPerson instance, in a serverResponce.
 */
package com.synelia.taxiexchange.api;

import android.content.Context;

import com.google.inject.Inject;
import com.synelia.api.DialogApiAsyncTask;
import com.synelia.entity.NewPerson;
import com.synelia.taxiexchange.LoginPreferences;
import com.synelia.taxiexchange.activities.PreferencesStorage;
import com.synelia.taxiexchange.data.serverResponce;

public class RedeemVoucherTask extends DialogApiAsyncTask<serverResponce> {

	private static final String TAG = RedeemVoucherTask.class.getSimpleName();

	@Inject
	private ReferDriverManager referDriverManager;

	@Inject
	private PreferencesStorage preferencesStorage;

	@Inject
	private LoginPreferences prefs;

	private String code;

	public RedeemVoucherTask(Context context, String code) {
		super(context);
		this.code = code;
	}

	@Override
	public serverResponce call() throws Exception {
		String res = referDriverManager.redeemVoucher(code);
		// The status code is not returned by redeemVoucher; it is read from the NewPerson
		// singleton after the post returns. The reply string is passed on unparsed.
		serverResponce sd = new serverResponce(NewPerson.getInstance().statusCode, res);

		return sd;
	}

	@Override
	protected void onSuccess(serverResponce res) throws Exception {

	}

}
