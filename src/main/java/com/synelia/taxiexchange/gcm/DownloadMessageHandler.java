/*
 * Turns a DOWNLOAD_APP push into a stored message and then a system notification. handleMessage
 * builds the Message from the intent extras with getMessage and passes it to insertMessage.
 * showNotification runs only when the DAO emits the stored message; it posts the notification and
 * raises the unread flag. If the insert fails, the error is only logged and this handler posts
 * nothing.
 */
package com.synelia.taxiexchange.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.inject.Inject;
import com.synelia.api.UtilDate;
import com.synelia.async.BaseSubscriber;
import com.synelia.entity.Order;
import com.synelia.taxiexchange.activities.NotificationsActivity;
import com.synelia.taxiexchange.api.cached.CachingOrderManager;
import com.synelia.taxiexchange.database.Message;
import com.synelia.taxiexchange.database.NotificationDAO;
import com.synelia.taxiexchange.notifications.NotificationCreator;
import com.synelia.taxiexchange.notifications.UnreadNotificationsControl;
import com.synelia.utils.ObservableUtils;

import java.util.Date;

/**
 * Handles the DOWNLOAD_APP push. It stores a DOWNLOAD message carrying the push's url and, once
 * stored, posts a notification that opens NotificationsActivity.
 */
public class DownloadMessageHandler extends GcmMessageHandler {
    private static final String TAG = DownloadMessageHandler.class.getSimpleName();

    @Inject
    private NotificationCreator notificationCreator;

    @Inject
    private NotificationManager notificationManager;

    @Inject
    private CachingOrderManager orderManager;

    @Inject
    private NotificationDAO notificationDAO;

    @Override
    public void handleMessage(Intent intent, Context context) throws Exception {
        Log.d(TAG, "Receive download message");
        // The message belongs to no order, so no order_id is needed.
        Message message = getMessage(context, intent);

        // Storage errors arrive in the subscriber's onError and are not thrown out of
        // handleMessage, so the caller sees no failure from the insert.
        insertMessage(context, 0, null, message);
    }

    /**
     * From onNext this receives the stored title as subtxt and the stored message text as title,
     * and forwards them to showMessageNotification in that order.
     */
    private void showNotification(String subtxt, String title) {
        Intent notificationIntent = new Intent(getContext(), NotificationsActivity.class);
        // NEW_TASK allows the activity to be started from the notification outside any activity
        // task. REORDER_TO_FRONT brings an existing NotificationsActivity forward instead of
        // stacking a new one.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Android matches PendingIntents by target and request code, not extras. Every handler
        // here that opens NotificationsActivity with code 0 therefore shares one PendingIntent,
        // and FLAG_UPDATE_CURRENT gives it the latest intent's extras.
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(
                getContext(),
                0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification downloadNotification = notificationCreator.showMessageNotification(
                0,
                title,
                subtxt,
                notificationPendingIntent);

        // Every handler shown here posts with id 0, so this notification replaces whichever one of
        // them was shown last.
        notificationManager.notify(0, downloadNotification);
        // Set after posting, so the flag is raised only for messages that were stored
        // successfully.
        UnreadNotificationsControl.setUnreadNotification(getContext(), true);
    }

    private void insertMessage(Context context, long orderId, Order order, Message message) {
        notificationDAO
                .insertMessage(message)
                .compose(ObservableUtils.applyIoSchedulers())
                .subscribe(new BaseSubscriber<Message>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Log.e(TAG, "Error during inserting a message into storage", e);
                    }

                    @Override
                    public void onNext(Message m) {
                        Log.i(TAG, "Successful insert a message into storage: " + m);
                        // Reached only after a successful insert, and it uses the fields of the
                        // stored message m.
                        showNotification(m.getTitle(), m.getMessage());
                    }
                });
    }

    @NonNull
    private Message getMessage(@NonNull Context context, @NonNull Intent intent) {
        // The message is stamped with the device time at receipt; the push carries no time of its
        // own here.
        Date messDate = new Date();
        String ms = intent.getStringExtra("long_message");
        String subtxt = intent.getStringExtra("short_message");
        // Missing extras stay null in the built message. orderId is the empty string because no
        // order is involved, and the status begins as started.
        return Message.builder()
                .title(subtxt)
                .message(ms)
                .mill(UtilDate.getTimeInMillisecondsFromDate(messDate))
                .type("DOWNLOAD")
                .action("download")
                .url(intent.getStringExtra("url"))
                .orderId("")
                .status("started")
                .build();
    }
}
