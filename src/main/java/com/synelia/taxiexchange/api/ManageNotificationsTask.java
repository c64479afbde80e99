/*
 * Runs one ManageNotifications call chosen by an integer type code and reports 1 when it returns
 * normally or 0 when it throws.
 */
package com.synelia.taxiexchange.api;

import android.content.Context;

import com.google.inject.Inject;

import roboguice.util.RoboAsyncTask;

public class ManageNotificationsTask extends RoboAsyncTask<Long> {

	@Inject
	ManageNotifications notifications;

	/**
	 * Codes 1 to 6 map to get one, get all, remove one, remove all, feedback and call back; any
	 * other value sends no request yet still yields 1.
	 */
	int type = 0;

	public ManageNotificationsTask(Context context, int type) {
		super(context);
		this.type = type;
	}

	@Override
	public Long call() {
		try {
			if (type == 1) {
				// Single-notification calls always use notification id 30.
				notifications.getNotification(30);
			} else if (type == 2) {
				notifications.getAllNotifications();
			} else if (type == 3) {
				notifications.removeNotification(30);
			} else if (type == 4) {
				notifications.removeAllNotification();
			} else if (type == 5) {
				notifications.createFeedback();
			} else if (type == 6) {
				notifications.callBack();
			}
		} catch (Exception e) {
			return 0L;
		}
		return 1L;
	}

	@Override
	protected void onSuccess(Long l) throws Exception {

	}

}
