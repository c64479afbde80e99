/*
 * Stores a GENERIC push, prefixing its short text with the booking number, and then shows it as a
 * notification that opens NotificationsActivity. handleMessage parses order_id, looks the order up
 * in the cached order manager, builds the Message with getMessage and hands everything to
 * insertMessage. The notification and the unread flag come only from the subscriber's onNext,
 * after the DAO has stored the message. A storage error is only logged.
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
import com.synelia.taxiexchange.activities.NotificationsActivity;
import com.synelia.taxiexchange.api.cached.CachingOrderManager;
import com.synelia.taxiexchange.database.Message;
import com.synelia.taxiexchange.database.NotificationDAO;
import com.synelia.taxiexchange.notifications.NotificationCreator;
import com.synelia.taxiexchange.notifications.UnreadNotificationsControl;
import com.synelia.utils.DecimalFormating;
import com.synelia.utils.ObservableUtils;

import java.util.Date;

public class GenericMessageHandler extends GcmMessageHandler {
    private static final String TAG = GenericMessageHandler.class.getSimpleName();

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
        Log.d(TAG, "Receive general message");
        // Long.valueOf throws NumberFormatException for a missing, empty or non-numeric order_id.
        // The exception leaves handleMessage, so nothing is stored or shown for such a push.
        long orderId = Long.valueOf(intent.getStringExtra("order_id"));
        Order order = orderManager.getOrderById(orderId);
        Message message = getMessage(context, intent);

        insertMessage(context, orderId, order, message);
    }

    /**
     * From onNext this receives the stored, prefixed title as subtxt and the stored text as title.
     */
    private void showNotification(String subtxt, String title) {
        Intent notificationIntent = new Intent(getContext(), NotificationsActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // This uses the same target and request code 0 as the other NotificationsActivity
        // handlers, so all of them share and update one PendingIntent.
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(
                getContext(),
                0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification genericNotification = notificationCreator.showMessageNotification(
                0,
                title,
                subtxt,
                notificationPendingIntent);

        // Id 0 replaces any notification that these handlers last posted with id 0.
        notificationManager.notify(0, genericNotification);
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
                        // This uses the stored message m, so the booking prefix built in
                        // getMessage reaches the notification.
                        showNotification(m.getTitle(), m.getMessage());
                    }
                });
    }

    @NonNull
    private Message getMessage(@NonNull Context context, @NonNull Intent intent) {
        String ms = intent.getStringExtra("long_message");
        String subtxt = intent.getStringExtra("short_message");
        String orderID = intent.getStringExtra("order_id");
        String url = intent.getStringExtra("url");

        // The prefix is added only when order_id has text; a null or empty id leaves short_message
        // unchanged.
        if(orderID!=null && !orderID.equals("")){
            Long id = DecimalFormating.parseLong(orderID);
            // When DecimalFormating.parseLong yields a non-zero number, the parsed value is shown;
            // otherwise the raw order_id text is kept. For example, order_id "42" with
            // short_message "Driver is late" gives the label, a space, then "42:Driver is late".
            if(id!=0){
                subtxt =  getContext().getString(R.string.notif_message_booking_id)+" " + id + ":" + subtxt;
            }else{
                subtxt =  getContext().getString(R.string.notif_message_booking_id)+" " + orderID + ":" + subtxt;
            }
        }

        // Device time at receipt becomes the message's mill value.
        Date messDate = new Date();

        // orderId stores the raw extra text, not the parsed number, and action and status are left
        // empty.
        return Message.builder()
                .title(subtxt)
                .message(ms)
                .mill(UtilDate.getTimeInMillisecondsFromDate(messDate))
                .type("GENERIC")
                .action("")
                .url(url)
                .orderId(orderID)
                .status("")
                .build();
    }
}
