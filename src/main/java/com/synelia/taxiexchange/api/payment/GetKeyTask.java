/*
 * Fetches a key through ReferDriverManager.getKey and wraps the reply text with the status code
 * held by the NewPerson singleton.
 */
package com.synelia.taxiexchange.api.payment;

import android.content.Context;

import com.google.inject.Inject;
import com.synelia.api.DialogApiAsyncTask;
import com.synelia.entity.NewPerson;
import com.synelia.taxiexchange.api.ReferDriverManager;
import com.synelia.taxiexchange.data.serverResponce;

public class GetKeyTask extends DialogApiAsyncTask<serverResponce> {

	private static final String TAG = GetKeyTask.class
			.getSimpleName();

	@Inject
	private ReferDriverManager referDriverManager;

	public GetKeyTask(Context context) {
		super(context);
	}

	@Override
	public serverResponce call() throws Exception {

		String res =referDriverManager.getKey();

		// The status code is read from shared singleton state after getKey returns, not from this
		// call's own result.
		serverResponce sd = new serverResponce(NewPerson.getInstance().statusCode,res);

		return sd;
	}

	@Override
	protected void onSuccess(serverResponce res) throws Exception {


	}
}
