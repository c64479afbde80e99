/*
 * Reacts to a NOSERVICE push for an order by storing a TRANSACTIONAL message built from string
 * resources, then notifying both the user and the app. handleMessage parses order_id, fetches the
 * order from the cached order manager and builds the message. insertMessage stores it and, in
 * onNext, calls showNotification with the fetched order. showNotification posts the no-service
 * notification, sends a package-scoped NOSERVICE broadcast carrying the order, and sets the unread
 * flag.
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

public class NoServiceHandler extends GcmMessageHandler {
    private static final String TAG = NoServiceHandler.class.getSimpleName();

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
        Log.d(TAG, "Start no service accept handler");
        // A missing or non-numeric order_id makes Long.valueOf throw NumberFormatException out of
        // handleMessage before anything is stored.
        long orderId = Long.valueOf(intent.getStringExtra("order_id"));
        // This order is the one that both the notification intent and the broadcast carry later.
        Order order = orderManager.getOrderById(orderId);
        Message message = getMessage(context, orderId);

        insertMessage(context, orderId, order, message);
    }

    private void showNotification(Order order) {
        Intent noServiceIntent = new Intent(getContext(), NotificationsActivity.class);
        noServiceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        noServiceIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Because the PendingIntent below is shared by request code and target,
        // FLAG_UPDATE_CURRENT replaces any earlier order extra with this one.
        noServiceIntent.putExtra("order", order);

        PendingIntent noServicePendingIntent = PendingIntent.getActivity(
                getContext(),
                0,
                noServiceIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification noServiceNotification = notificationCreator.getNoServiceNotification(noServicePendingIntent);
        // Posted with id 0, so it replaces the last notification from any of these handlers.
        notificationManager.notify(0, noServiceNotification);

        Intent broadcastIntent = new Intent("com.synelia.customer.NOSERVICE");
        // setPackage restricts delivery to receivers inside this app's own package.
        broadcastIntent.setPackage(getContext().getPackageName());
        broadcastIntent.putExtra("order", order);
        getContext().sendBroadcast(broadcastIntent);

        // Raised only after the message was stored and the notification posted.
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
                    public void onNext(Message message) {
                        Log.i(TAG, "Successful insert a message into storage: " + message);
                        // Uses the order captured from handleMessage; the stored message passed in
                        // is only logged.
                        showNotification(order);
                    }
                });
    }

    @NonNull
    private Message getMessage(@NonNull Context context, long orderId) {
        Date messDate = new Date();
        // The title and text come from string resources, so the stored message follows the device
        // language at receipt time.
        return Message.builder()
                .title(MessageFormat.format(context.getString(R.string.notif_mess_title_no_service), String.valueOf(orderId)))
                .message(context.getString(R.string.notif_mess_no_service))
                .mill(UtilDate.getTimeInMillisecondsFromDate(messDate))
                .type("TRANSACTIONAL")
                .action("view_booking")
                .url("")
                .orderId(Long.toString(orderId))
                .status("Not Accepted")
                .build();
    }
}
