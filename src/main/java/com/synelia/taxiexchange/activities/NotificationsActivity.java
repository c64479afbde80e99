/*
 * Lists stored notifications from a local database and lets the user delete them all. Opening the
 * screen clears the unread-notification flag. Every onResume starts a GetTask that queries all
 * messages off the main thread, binds the cursor to a fresh adapter and shows or hides the
 * empty-state layout by row count. Deleting runs in its own background task and then reloads the
 * list the same way. onStop releases the adapter's cursor, and the next onResume builds a new one.
 */
package com.synelia.taxiexchange.activities;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.inject.Inject;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.adapters.NotificationListAdapter;
import com.synelia.taxiexchange.database.NotificationDatabaseConnector;
import com.synelia.taxiexchange.notifications.UnreadNotificationsControl;
import com.synelia.taxiexchange.widgets.HeaderWidget;

import java.util.ArrayList;
import java.util.Arrays;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_notification_list)
public class NotificationsActivity extends RoboActivity {

	private ListView messagesListView;

	@InjectView(R.id.header)
	private HeaderWidget headerWidget;

	@Inject
	private PreferencesStorage preferencesStorage;

	private NotificationListAdapter messagesListAdapter;
	private ImageView message_delete;
	private RelativeLayout layout_noMessages;
	private RelativeLayout btn_deleteAll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Viewing the list counts as reading them, so the unread flag is cleared here.
		Boolean isUnreadNotification = UnreadNotificationsControl
				.getUnreadNotification(this);

		if (isUnreadNotification) {
			UnreadNotificationsControl.setUnreadNotification(this, false);
		}

		messagesListView = (ListView) findViewById(R.id.listMessages);
		messagesListView.setOnItemClickListener(messagesListListener);

		message_delete = (ImageView) findViewById(R.id.message_delete);
		message_delete.setOnClickListener(deleteAllClick);

		layout_noMessages = (RelativeLayout) findViewById(R.id.layout_noMessages);
		// Stays hidden until a query result shows there are no rows.
		layout_noMessages.setVisibility(RelativeLayout.GONE);
		headerWidget.initialize(this, preferencesStorage,
				"single_mode", true,
				new ArrayList<String>(Arrays.asList(getResources().getString(R.string.notif_list_title))), new int[]{R.drawable.iv_header_notif}, null);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requerying on every resume keeps the list current after onStop dropped the cursor.
		new GetTask().execute((Object[]) null);
	}

	@Override
	protected void onStop() {
		// The adapter is null until the first GetTask finishes, so a quick stop skips this.
		if (messagesListAdapter != null) {
			Cursor cursor = messagesListAdapter.getCursor();

			if (cursor != null) {
				cursor.deactivate();
			}

			// Swapping in null also closes the old cursor, as CursorAdapter.changeCursor does.
			messagesListAdapter.changeCursor(null);
		}

		super.onStop();
	}

	private AdapterView.OnItemClickListener messagesListListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long id) {

		}

	};
	private View.OnClickListener deleteAllClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			deleteAllMessages();

		}
	};

	private void showNoNotifications() {
		layout_noMessages.setVisibility(RelativeLayout.VISIBLE);

	}

	/**
	 * Deletes every stored message in the background, then toasts and requeries so the empty-state
	 * view appears.
	 */
	private void deleteAllMessages() {
		final NotificationDatabaseConnector notificationDBConnector = new NotificationDatabaseConnector(
				this);

		AsyncTask<Void, Void, Void> deleteAllTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				notificationDBConnector.deleteAllMess();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				Toast.makeText(NotificationsActivity.this,
						getResources().getString(R.string.messages_deleted),
						Toast.LENGTH_LONG).show();

				new GetTask().execute((Object[]) null);
			}
		};

		deleteAllTask.execute(new Void[] {});
	}

	/**
	 * Each run builds its own connector, opens it in the background before querying, and closes it
	 * once the cursor is bound.
	 */
	private class GetTask extends AsyncTask<Object, Object, Cursor> {
		NotificationDatabaseConnector notificationDBConnector = new NotificationDatabaseConnector(
				NotificationsActivity.this);

		@Override
		protected Cursor doInBackground(Object... params) {

			notificationDBConnector.open();
			return notificationDBConnector.getAllMess();
		}

		@Override
		protected void onPostExecute(Cursor result) {
			// A new adapter is created on each load instead of reusing the previous one.
			messagesListAdapter = new NotificationListAdapter(
					NotificationsActivity.this, result);
			messagesListView.setAdapter(messagesListAdapter);
			messagesListAdapter.changeCursor(result);
			notificationDBConnector.close();

			Log.d("notificationNumber", String.valueOf(result.getCount()));

			// Hiding the view on a non-empty result undoes an earlier empty state once messages
			// exist again.
			if (result.getCount() == 0) {
				Log.d("NOTIF", "NO notifications");
				showNoNotifications();
			} else {
				layout_noMessages.setVisibility(RelativeLayout.GONE);
			}

		}
	}
}
