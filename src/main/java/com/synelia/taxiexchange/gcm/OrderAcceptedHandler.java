/*
 * Handles an ACCEPTED push for a booking. It resets the stored booking-cancel flag, stores a
 * TRANSACTIONAL message and, after storage, notifies the user, the app and
 * WaitingForDriverActivity. handleMessage parses order_id, looks up the order and builds the
 * message. insertMessage stores it and calls showNotification from onNext with the captured
 * context, id and order. showNotification opens the tracking screen, broadcasts ACCEPTED within
 * the package and updates the waiting screen's static status when the ids match.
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
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.activities.Intents;
import com.synelia.taxiexchange.activities.PreferencesStorage;
import com.synelia.taxiexchange.activities.WaitingForDriverActivity;
import com.synelia.taxiexchange.api.cached.CachingOrderManager;
import com.synelia.taxiexchange.database.Message;
import com.synelia.taxiexchange.database.NotificationDAO;
import com.synelia.taxiexchange.notifications.NotificationCreator;
import com.synelia.utils.ObservableUtils;

import java.text.MessageFormat;
import java.util.Date;

public class OrderAcceptedHandler extends GcmMessageHandler {
    private static final String TAG = OrderAcceptedHandler.class.getSimpleName();

    @Inject
    private NotificationCreator notificationCreator;

    @Inject
    private NotificationManager notificationManager;

    @Inject
    private CachingOrderManager orderManager;

    @Inject
    private NotificationDAO notificationDAO;

    @Inject
    private PreferencesStorage preferencesStorage;

    @Override
    public void handleMessage(Intent intent, Context context) throws Exception {
        Log.d(TAG, "Start service accept handler");
        // Runs before order_id is parsed, so the flag is reset even when parsing then throws.
        preferencesStorage.storeBookingCancel("false");
        // NumberFormatException from a missing or non-numeric order_id leaves handleMessage, and
        // nothing is stored or shown.
        long orderId = Long.valueOf(intent.getStringExtra("order_id"));
        Order order = orderManager.getOrderById(orderId);
        Message message = getMessage(context, orderId);

        insertMessage(context, orderId, order, message);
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
                    public void onNext(Message message) {
                        Log.i(TAG, "Successful insert a message into storage: " + message);
                       // The anonymous subscriber captures context, orderId and order from
                       // insertMessage's parameters; the stored message itself only goes to the
                       // log.
                       showNotification(context, orderId, order);
                    }
                });
    }

    private void showNotification(Context context, long orderId, Order order) {
        Intent notificationIntent = Intents.getTrackingActivityIntent(context, orderId, true);

        // CLEAR_TOP removes any activities above an existing instance of the target, and NEW_TASK
        // allows the launch from outside an activity.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_UPDATE_CURRENT gives an existing matching PendingIntent the extras of this intent
        // instead of keeping the old ones.
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(
                getContext(),
                0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification acceptedNotification = notificationCreator.getOrderAcceptedNotification(notificationPendingIntent);
        // Id 0 replaces the last notification posted by any of these handlers.
        notificationManager.notify(0, acceptedNotification);

        Intent broadcastIntent = new Intent("com.synelia.customer.ACCEPTED");
        broadcastIntent.setPackage(getContext().getPackageName());
        // The broadcast is limited to this app's package and carries the order that was looked up
        // in handleMessage.
        broadcastIntent.putExtra("order", order);
        getContext().sendBroadcast(broadcastIntent);

        // Static fields on WaitingForDriverActivity act as shared state. The status changes only
        // when that screen's orderId equals this push's id: with 1001 stored, a push for 1001 sets
        // "accepted", while a push for 1002 leaves the status unchanged.
        if(WaitingForDriverActivity.orderId == orderId){
            WaitingForDriverActivity.orderStatus = "accepted";
        }
    }

    @NonNull
    private Message getMessage(@NonNull Context context, long orderId) {
        Date messDate = new Date();
        return Message.builder()
                .title(MessageFormat.format(context.getString(R.string.notif_mess_title_accepted), String.valueOf(orderId)))
                .message(context.getString(R.string.notif_mess_accepted))
                .mill(UtilDate.getTimeInMillisecondsFromDate(messDate))
                .type("TRANSACTIONAL")
                .action("view_booking")
                .url("")
                .orderId(Long.toString(orderId))
                .status("accepted")
                .build();
    }
}
