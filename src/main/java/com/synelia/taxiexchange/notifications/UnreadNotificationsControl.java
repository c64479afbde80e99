/*
 * Stores and reads one unread-notification flag in the private prefs_notifications
 * SharedPreferences file, through static methods that each take a Context.
 */
package com.synelia.taxiexchange.notifications;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Class for controling if we have new or unread notifications
 */
public class UnreadNotificationsControl {

    public static void setUnreadNotification(Context context, Boolean is_unread_notification) {

        SharedPreferences sp = context.getSharedPreferences("prefs_notifications", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        // The Boolean is unboxed for putBoolean, so passing null throws NullPointerException.
        editor.putBoolean( "is_unread_notification", is_unread_notification );
        // commit writes synchronously, so a later get sees the new value.
        editor.commit();

    }

    public static Boolean getUnreadNotification(Context context) {

        Boolean is_unread_notification = false;

        SharedPreferences sp = context.getSharedPreferences("prefs_notifications", Context.MODE_PRIVATE);

        // Yields false when the flag has never been set.
        is_unread_notification = sp.getBoolean("is_unread_notification", false);

        return is_unread_notification;
    }

    public static void checkUnreadNotification(final Context context) {

        getUnreadNotification(context);

    }

}
