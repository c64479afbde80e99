/*
 * Static helpers that build and start intents for the tracking, destination, dialer and live chat
 * screens, sharing one set of extra keys. The tracking and destination screens each have a builder
 * that returns the Intent and a launcher that starts it.
 */
package com.synelia.taxiexchange.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.synelia.taxiexchange.ui.tracking.TrackingActivity;

public final class Intents {

    public static final String EXTRA_ORDER_ID = "order_id";
    public static final String EXTRA_BACK = "isBack";
    public static final String EXTRA_COUNTRY = "country";
    public static final String EXTRA_CITY = "city";
    public static final String EXTRA_ADDRESS = "address";

    /**
     * Private, so this holder of static helpers cannot be instantiated.
     */
    private Intents() {
    }

    /**
     * Passes false for back.
     */
    public static void openTrackingActivity(@NonNull Context context, long orderId) {
        openTrackingActivity(context, orderId, false);
    }

    public static void openTrackingActivity(@NonNull Context context, long orderId, boolean back) {
        context.startActivity(getTrackingActivityIntent(context, orderId, back));
    }

    @NonNull
    public static Intent getTrackingActivityIntent(@NonNull Context context, long orderId, boolean back) {
        Intent trackingIntent = new Intent(context, TrackingActivity.class);
        // REORDER_TO_FRONT brings an existing tracking instance in the task to the front instead
        // of stacking a new one.
        trackingIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        trackingIntent.putExtra(EXTRA_ORDER_ID, orderId);
        trackingIntent.putExtra(EXTRA_BACK, back);
        return trackingIntent;
    }

    public static void getDestinationActivity(@NonNull Context context) {
        final Intent destinationActivityIntent = getDestinationActivityIntent(context);
        // CLEAR_TOP finishes the activities above an existing destination instance, and NEW_TASK
        // lets a non-Activity context start it. Android ignores the builder's REORDER_TO_FRONT
        // flag when CLEAR_TOP is also set.
        destinationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        destinationActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(destinationActivityIntent);
    }

    @NonNull
    public static Intent getDestinationActivityIntent(@NonNull Context context) {
        Intent homeIntent = new Intent(context, DestinationActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return homeIntent;
    }

    public static void openDialerActivity(@NonNull Context context, @NonNull String number) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + number));
        context.startActivity(callIntent);
    }

    public static void openLiveChatActivity(@NonNull Context context, @NonNull String country, @NonNull String city,
                                            @Nullable String address, @Nullable Long orderId) {
        Intent intent = new Intent(context, LiveChatActivity.class);
        intent.putExtra(EXTRA_COUNTRY, country);
        intent.putExtra(EXTRA_CITY, city);
        // The order id and address are added only when present, so the receiving screen finds
        // those keys missing rather than holding null.
        if (orderId != null) {
            intent.putExtra(EXTRA_ORDER_ID, orderId);
        }
        if (address != null) {
            intent.putExtra(EXTRA_ADDRESS, address);
        }
        context.startActivity(intent);
    }
}
