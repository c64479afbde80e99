/*
 * Fetches in-app messages as a list of strings from ReferDriverManager in the background, using
 * the plain ApiAsyncTask base, and returns the list as received.
 */
package com.synelia.taxiexchange.api;

import android.content.Context;

import com.google.inject.Inject;
import com.synelia.api.ApiAsyncTask;

import java.util.List;

public class GetInappMessages extends ApiAsyncTask<List<String>> {
	private static final String TAG = GetInappMessages.class.getSimpleName();

	@Inject
	private ReferDriverManager referDriverManager;

	public GetInappMessages(Context context) {
		super(context);
	}

	@Override
	public List<String> call() throws Exception {
		List<String> list = referDriverManager.getInappMessages();
		return list;

	}
}
