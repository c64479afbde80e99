/*
 * Reacts to an order-cancel push in a fixed order. It marks the booking as canceled in
 * preferences, loads the order from the caching manager and stores a transactional message for it.
 * Once the store emits the inserted message, it posts a notification, broadcasts the order inside
 * the app and opens the common notification screen. handleMessage builds the message with
 * getMessage and hands it to insertMessage. showNotification runs only from that insert's onNext,
 * so a failed insert leaves no notification, broadcast or screen. showCanceled separately builds a
 * modal cancel dialog from the popup_cancel layout.
 */
package com.synelia.taxiexchange.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.google.inject.Inject;
import com.synelia.api.UtilDate;
import com.synelia.async.BaseSubscriber;
import com.synelia.entity.Order;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.activities.CommonNotificationActivity;
import com.synelia.taxiexchange.activities.Intents;
import com.synelia.taxiexchange.activities.PreferencesStorage;
import com.synelia.taxiexchange.api.cached.CachingOrderManager;
import com.synelia.taxiexchange.database.Message;
import com.synelia.taxiexchange.database.NotificationDAO;
import com.synelia.taxiexchange.notifications.NotificationCreator;
import com.synelia.taxiexchange.utils.SetFont;
import com.synelia.utils.ObservableUtils;

import java.text.MessageFormat;
import java.util.Date;

public class OrderCanceledHandler extends GcmMessageHandler {
    private static final String TAG = OrderCanceledHandler.class.getSimpleName();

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

    public OrderCanceledHandler() {
    }

    @Override
    public void handleMessage(Intent intent, Context context) throws Exception {
        Log.d(TAG, "Start service cancel handler");
        // Long.valueOf throws NumberFormatException when the order_id extra is absent or not a
        // decimal number, so nothing after this line runs for such a push.
        long orderId = Long.valueOf(intent.getStringExtra("order_id"));
        Order order = orderManager.getOrderById(orderId);
        // The cancel flag is written before the insert starts, so it stays stored even if the
        // insert later fails.
        preferencesStorage.storeBookingCancel("true");
        Message message = getMessage(context, orderId);
        insertMessage(context, orderId, order, message);
    }

    private void showNotification(Context context, long orderId, Order order) {

        Intent intent = Intents.getDestinationActivityIntent(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses any equal pending intent of this app and
        // replaces its extras instead of creating a second one.
        PendingIntent contentIntent = PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = notificationCreator.getOrderCancelNotification(orderId);
        notification.contentIntent = contentIntent;
        // Id 0 is the same id every order handler here posts with, so this notification replaces
        // whichever of theirs is showing.
        notificationManager.notify(0, notification);

        Intent i = new Intent("com.synelia.customer.CANCEL");
        // setPackage limits delivery to receivers inside this app; putting the order as an extra
        // compiles only because Order is Parcelable or Serializable.
        i.setPackage(getContext().getPackageName());
        i.putExtra("order", order);
        getContext().sendBroadcast(i);

        Intent notificationActivityIntent = new Intent(getContext(), CommonNotificationActivity.class);
        // NEW_TASK is needed when starting an activity from a non-activity context; CLEAR_TOP
        // brings an existing CommonNotificationActivity to the top instead of stacking another
        // one.
        notificationActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getContext().startActivity(notificationActivityIntent);
    }

    public void showCanceled(Context context) {


        AlertDialog.Builder cancelDialog =
                new AlertDialog.Builder(getContext());

        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.popup_cancel, null);

        cancelDialog.setView(view);
        // With cancelable false, back presses and outside touches don't dismiss the dialog; only
        // the OK button's cancel() closes it.
        cancelDialog.setCancelable(false);
        final AlertDialog cancelAlertDialog = cancelDialog.create();
        cancelAlertDialog.show();

        // The window is sized after show() so that the layout applies to the window as it is
        // displayed.
        Window cancelAlertDialogWindow = cancelAlertDialog.getWindow();

        // getDimension returns pixels as a float and the cast drops the fraction, e.g. 300.75
        // becomes 300; the height stays WRAP_CONTENT so the dialog fits its content.
        int width = (int)context.getResources().getDimension(R.dimen.cancel_confirm_dialog);
        int height = (int)ViewGroup.LayoutParams.WRAP_CONTENT;
        cancelAlertDialogWindow.setLayout(width, height);


        TextView dialogAlertTitle = (TextView) view.findViewById(R.id.cancel_title);
        TextView dialogAlertMessage = (TextView) view.findViewById(R.id.cancel_notification);
        TextView dialogAlertOkButton = (TextView) view.findViewById(R.id.ok_button);

        SetFont.setNeoSansRegular(getContext(), dialogAlertTitle);
        SetFont.setNeoSansRegular(getContext(), dialogAlertMessage);
        SetFont.setNeoSansRegular(getContext(), dialogAlertOkButton);

        dialogAlertOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelAlertDialog.cancel();
            }
        });
    }

    private void insertMessage(final Context context, final long orderId, final Order order, Message message) {
        // onNext is the only path to showNotification; onError delegates to BaseSubscriber, logs,
        // and shows nothing.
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
                        showNotification(context, orderId, order);
                    }
                });
    }

    @NonNull
    private Message getMessage(@NonNull Context context, long orderId) {
        // The timestamp is taken when the message is built, before the insert, not when the
        // notification appears.
        Date messDate = new Date();
        // String.valueOf keeps the id as plain digits, whereas MessageFormat formats a numeric
        // argument with locale grouping, turning 12345 into 12,345.
        return Message.builder()
                .title(MessageFormat.format(context.getString(R.string.notif_mess_title_canceled), String.valueOf(orderId)))
                .message("")
                .mill(UtilDate.getTimeInMillisecondsFromDate(messDate))
                .type("TRANSACTIONAL")
                .action("view_booking")
                .url("")
                .orderId(Long.toString(orderId))
                .status("canceled")
                .build();
    }
}
