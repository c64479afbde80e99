/*
 * Handles an order-finished push by setting the booking flag, loading the order and storing a
 * transactional message with status finished. Once the insert emits, it sends the user straight to
 * the driver rating screen. showNotification posts a notification whose tap also opens RateDriver
 * and broadcasts the order within the app. It then starts RateDriver directly, cancels that
 * notification and clears the unread flag. showNotification is called only from the insert's
 * onNext, so a failed insert skips all of it.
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
import com.synelia.taxiexchange.activities.PreferencesStorage;
import com.synelia.taxiexchange.activities.RateDriver;
import com.synelia.taxiexchange.api.cached.CachingOrderManager;
import com.synelia.taxiexchange.database.Message;
import com.synelia.taxiexchange.database.NotificationDAO;
import com.synelia.taxiexchange.notifications.NotificationCreator;
import com.synelia.taxiexchange.notifications.UnreadNotificationsControl;
import com.synelia.utils.ObservableUtils;

import java.text.MessageFormat;
import java.util.Date;

public class OrderFinishedHandler extends GcmMessageHandler {
    private static final String TAG = OrderFinishedHandler.class.getSimpleName();

    @Inject
    private CachingOrderManager orderManager;
    @Inject
    private NotificationManager notificationManager;
    @Inject
    private NotificationCreator notificationCreator;
    @Inject
    private NotificationDAO notificationDAO;
    @Inject
    private PreferencesStorage preferencesStorage;

    public OrderFinishedHandler() {
    }

    @Override
    public void handleMessage(Intent intent, Context context) throws Exception {

        Log.d(TAG, "Start service finished handler");
        // The flag is stored before order_id is parsed, so it is set even when parsing throws or
        // the insert later errors.
        preferencesStorage.storeBookingCancel("true");
        // Long.valueOf throws NumberFormatException for a missing or non-numeric order_id extra.
        long orderId = Long.valueOf(intent.getStringExtra("order_id"));
        Order order = orderManager.getOrderById(orderId);
        Message message = getMessage(context, orderId);
        insertMessage(context, orderId, order, message);
    }

    private void showNotification(Order order) {

        Intent intent = new Intent(getContext(), RateDriver.class);
        // The same intent serves the pending intent and the direct startActivity call; NEW_TASK
        // allows starting from a non-activity context and CLEAR_TOP removes activities above an
        // existing RateDriver.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("order", order);
        // Request code 0 with FLAG_UPDATE_CURRENT replaces the order extra of any equal pending
        // intent held from an earlier push.
        PendingIntent contentIntent = PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = notificationCreator.getOrderFinishedNotification(contentIntent);
        notificationManager.notify(0, notification);

        Intent i = new Intent("com.synelia.customer.END_JOURNEY");
        i.setPackage(getContext().getPackageName());
        i.putExtra("order", order);

        getContext().sendBroadcast(i);
        // RateDriver opens without a tap. The id-0 notification posted just above, or any other
        // handler's id-0 notification, is then cancelled and the unread flag cleared.
        getContext().startActivity(intent);
        notificationManager.cancel(0);
        UnreadNotificationsControl.setUnreadNotification(getContext(), false);
    }

    private void insertMessage(final Context context, final long orderId, final Order order, Message message) {
        // Only onNext leads to showNotification; onError delegates to BaseSubscriber and logs.
        notificationDAO.insertMessage(message)
                .compose(ObservableUtils.applyIoSchedulers())
                .subscribe(new BaseSubscriber<Message>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Log.e(TAG, "Error during inserting a message into storage", e);
                    }

                    @Override
                    public void onNext(Message s) {
                        Log.i(TAG, "Successful insert a message into storage: " + s);
                        showNotification(order);
                    }
                });
    }

    @NonNull
    private Message getMessage(@NonNull Context context, long orderId) {
        Date messDate = new Date();
        // The order id goes in as a String so MessageFormat does not apply locale digit grouping,
        // e.g. 12345 stays 12345 rather than 12,345.
        return Message.builder()
                .title(MessageFormat.format(context.getString(R.string.notif_mess_title_finished), String.valueOf(orderId)))
                .message("")
                .mill(UtilDate.getTimeInMillisecondsFromDate(messDate))
                .type("TRANSACTIONAL")
                .action("view_booking")
                .url("")
                .orderId(Long.toString(orderId))
                .status("finished")
                .build();
    }
}
