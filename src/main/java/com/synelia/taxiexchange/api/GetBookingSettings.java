/*
 * Loads BookingSettings through ReferDriverManager in the background. As a plain ApiAsyncTask,
 * unlike the dialog-based tasks here, it returns the manager's result unchanged.
 */
package com.synelia.taxiexchange.api;

import android.content.Context;

import com.google.inject.Inject;
import com.synelia.api.ApiAsyncTask;

public class GetBookingSettings extends ApiAsyncTask<BookingSettings> {
	private static final String TAG = GetBookingSettings.class.getSimpleName();

	@Inject
	private ReferDriverManager referDriverManager;

	public GetBookingSettings(Context context) {
		super(context);
	}

	@Override
	public BookingSettings call() throws Exception {
		BookingSettings bookingSettings = referDriverManager
				.getBookingSettings();
		return bookingSettings;

	}

}
