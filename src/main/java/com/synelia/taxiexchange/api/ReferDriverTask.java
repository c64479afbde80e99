/*
 * Submits one ReferDriver through the injected ReferDriverManager and yields the id the server
 * assigns to the new referral.
 */
package com.synelia.taxiexchange.api;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;
import com.synelia.api.DialogApiAsyncTask;
import com.synelia.entity.ReferDriver;

public class ReferDriverTask extends DialogApiAsyncTask<Long> 
{

	@Inject
	private ReferDriverManager referDriverManager;
	private ReferDriver referDriver;

	public ReferDriverTask(Context context, ReferDriver referDriver) {
		super(context);
		this.referDriver = referDriver;
	}

	@Override
	public Long call() throws Exception {
		Log.d("Refer Driver Submission","Referral is being submitted");
		// The id is read from the reply's "id" field, so a reply without it throws JSONException
		// out of call.
		return referDriverManager.submitNewReferral(referDriver);
	}

    @Override
    protected void onSuccess(Long createdReferId) throws Exception {
    }

}
