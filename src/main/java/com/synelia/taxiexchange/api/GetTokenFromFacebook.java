package com.synelia.taxiexchange.api;

import android.content.Context;

import com.google.inject.Inject;
import com.synelia.api.ApiAsyncTask;

/**
 * Posts to the Facebook access-token URL and returns the raw reply (null for an empty one).
 */
public class GetTokenFromFacebook extends ApiAsyncTask<String> {
	@Inject
	private ReferDriverManager referDriverManager;
	private final String url;

	public GetTokenFromFacebook(Context context, String url) {
		super(context);
		this.url = url;
	}

	@Override
	public String call() throws Exception {
		return referDriverManager.getTokenFromFacebook(url);
	}
}
