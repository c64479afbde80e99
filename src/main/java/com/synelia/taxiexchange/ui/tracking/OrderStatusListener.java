/*
 * Callback through which a new order status string is delivered; TrackingActivity shows it as its
 * header title.
 */
package com.synelia.taxiexchange.ui.tracking;

import android.support.annotation.NonNull;

public interface OrderStatusListener {
    void onNewStatusReceived(@NonNull String status);
}
