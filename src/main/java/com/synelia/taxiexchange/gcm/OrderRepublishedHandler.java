/*
 * Handles a push saying an order was republished. It loads the order, stores a transactional
 * message with status pending and, once the store emits it, posts a notification leading to
 * NotificationsActivity. It then broadcasts the order within the app and raises the unread flag.
 * handleMessage prepares the message and starts the insert. showNotification runs only from the
 * insert's onNext, so a failed insert produces no notification, broadcast or unread flag.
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
import com.synelia.utils.ObservableUtils;

import java.text.MessageFormat;
import java.util.Date;

public class OrderRepublishedHandler extends GcmMessageHandler {
    private static final String TAG = OrderRepublishedHandler.class.getSimpleName();

    @Inject
    private CachingOrderManager orderManager;

    @Inject
    private NotificationManager notificationManager;
    @Inject
    private NotificationCreator notificationCreator;
    @Inject
    private NotificationDAO notificationDAO;

    public OrderRepublishedHandler() {
    }

    @Override
    public void handleMessage(Intent intent, Context context) throws Exception {
        Log.d(TAG, "Start service elapsed handler");
        // Long.valueOf throws NumberFormatException when the order_id extra is missing or not a
        // decimal number, stopping the handler before the insert.
        long orderId = Long.valueOf(intent.getStringExtra("order_id"));
        Order order = orderManager.getOrderById(orderId);
        Message message = getMessage(context, orderId);
        insertMessage(context, orderId, order, message);
    }

    private void showNotification(Order order) {

        Intent intent = new Intent(getContext(), NotificationsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // REORDER_TO_FRONT reuses a running NotificationsActivity instead of starting a new
        // instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("order", order);
        // Request code 0 with FLAG_UPDATE_CURRENT makes an equal pending intent already held carry
        // this order as its extra.
        PendingIntent contentIntent = PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = notificationCreator.getOrderRepublishedNotification(contentIntent);
        // Notification id 0 is shared by all order handlers here, so this replaces any started,
        // elapsed or canceled notification still shown.
        notificationManager.notify(0, notification);

        Intent i = new Intent("com.synelia.customer.REPUBLISH");
        // The broadcast is limited to this app's package; receivers get the cached order under the
        // order extra.
        i.setPackage(getContext().getPackageName());
        i.putExtra("order", order);
        getContext().sendBroadcast(i);

        UnreadNotificationsControl.setUnreadNotification(getContext(), true);
    }

    private void insertMessage(final Context context, final long orderId, final Order order, Message message) {
        // onNext is the only caller of showNotification; onError defers to BaseSubscriber and logs
        // the failure.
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
        // The id is passed as a String so MessageFormat keeps it as plain digits; a republished
        // order is stored with status pending.
        return Message.builder()
                .title(MessageFormat.format(context.getString(R.string.notif_mess_title_republished), String.valueOf(orderId)))
                .message("")
                .mill(UtilDate.getTimeInMillisecondsFromDate(messDate))
                .type("TRANSACTIONAL")
                .action("view_booking")
                .url("")
                .orderId(Long.toString(orderId))
                .status("pending")
                .build();
    }
}
