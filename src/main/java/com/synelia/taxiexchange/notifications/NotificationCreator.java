/*
 * Builds Android notifications for order events but does not post them. Each order getter reads a
 * title and a text from string resources and passes them to showNotification. That method sets the
 * app icon, auto-cancel and the tap intent, then adds default sound and vibration.
 * showMessageNotification does the same with title and text given by the caller. The Context must
 * be injected before any method runs.
 */
package com.synelia.taxiexchange.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.google.inject.Inject;
import com.synelia.taxiexchange.R;

import java.text.MessageFormat;

public class NotificationCreator {


    @Inject
    private Context context;

    public NotificationCreator() {


    }

    public Notification getOrderAcceptedNotification(PendingIntent intent) {
        return showNotification(0,
                R.drawable.customerapp_ic,
                context.getString(R.string.accepted_order_notification_header),
                context.getString(R.string.your_order_is_accepted_notification_text),
                intent);
    }

    public Notification getOrderStartedNotification(PendingIntent intent) {
        return showNotification(0,
                R.drawable.customerapp_ic,
                context.getString(R.string.journey_started_notification_header),
                context.getString(R.string.journey_started_notification_text),
                intent);
    }

    public Notification getOrderFinishedNotification(PendingIntent intent) {
        return showNotification(0,
                R.drawable.customerapp_ic,
                context.getString(R.string.journey_finished_notification_header),
                context.getString(R.string.journey_finished_notification_text),
                intent);
    }


    public Notification getOrderElapsedNotification(PendingIntent intent) {
        return showNotification(0,
                R.drawable.customerapp_ic,
                context.getString(R.string.elapsed_order_notification_header),
                context.getString(R.string.elapsed_short_message),
                intent);
    }

    public Notification getOrderRepublishedNotification(PendingIntent intent) {
        return showNotification(0,
                R.drawable.customerapp_ic,
                context.getString(R.string.republished_order_notification_header),
                context.getString(R.string.republished_message),
                intent);
    }

    public Notification getNoServiceNotification(PendingIntent intent) {
        return showNotification(0,
                R.drawable.customerapp_ic,
                context.getString(R.string.no_service_order_notification_header),
                context.getString(R.string.no_service_message),
                intent);
    }

    /**
     * Unlike the other getters this takes an order id and sets no tap intent; String.valueOf keeps
     * MessageFormat from grouping digits, so order 12345 fills the first placeholder as "12345",
     * not "12,345".
     */
    public Notification getOrderCancelNotification(long id_order) {
        return showNotification(0,
                R.drawable.customerapp_ic,
                context.getString(R.string.order_canceled),
                MessageFormat.format(context.getString(R.string.notif_mess_title_canceled),String.valueOf(id_order)),
                null);
    }



    /**
     * Shared builder path: small icon, title, text, auto-cancel so a tap removes the notification,
     * and the intent opened on tap.
     */
    private Notification showNotification(int notifId, int iconId, String title, String text, PendingIntent intent) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        Notification notification = builder.
                setSmallIcon(iconId).
                setContentTitle(title).
                setContentText(text).
                setAutoCancel(true).
                setContentIntent(intent).
                build();

        // The flags are OR-ed in after build so defaults already set by the builder are kept;
        // sound and vibration follow the device's defaults.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        return notification;
    }

    /**
     * Same layout as showNotification but with the icon fixed to the app icon; for messages that
     * the order getters do not cover.
     */
    public Notification showMessageNotification(int notifId, String title, String text, PendingIntent intent) {

        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.customerapp_ic)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(intent)
                .build();

        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        return notification;
    }

}
