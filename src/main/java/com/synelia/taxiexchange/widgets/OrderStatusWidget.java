/*
 * A TextView that shows an order's status as localized text on a status-specific background, with
 * setStatus mapping the status string to a string resource and a drawable and applying both.
 */
package com.synelia.taxiexchange.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.synelia.taxiexchange.R;

public class OrderStatusWidget extends TextView {
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_ACCEPTED = 1;
    public static final int STATUS_STARTED = 2;
    public static final int STATUS_FINISHED = 3;
    public static final int STATUS_ELAPSED = 4;
    public static final int STATUS_NO_SERVICE = 5;
    private int currentStatus;

    public OrderStatusWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public OrderStatusWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OrderStatusWidget(Context context) {
        super(context);
        init();
    }

    private void init() {
    }

    /**
     * Matching is exact and case-sensitive: "accepted" selects the accepted pair, and "Not
     * Accepted" selects the elapsed pair. Any other string, such as "Accepted", throws
     * IllegalArgumentException and leaves the text and background unchanged, and a null status
     * throws NullPointerException.
     */
    public void setStatus(String status) {
        int textId;
        int res;
        if (status.equals("accepted")) {
            textId = R.string.order_status_accepted;
            res = R.drawable.status_accepted_background;
        } else if (status.equals("pending")) {
            textId = R.string.order_status_pending;
            res = R.drawable.status_pending_background;
        } else if (status.equals("started")) {
            textId = R.string.order_status_started;
            res = R.drawable.status_started_background;
        } else if (status.equals("finished")) {
            textId = R.string.order_status_finished;
            res = R.drawable.status_finished_background;
        } else if (status.equals("canceled")) {
            textId = R.string.order_status_canceled;
            res = R.drawable.status_canceled_background;
        } else if (status.equals("Not Accepted")) {
            textId = R.string.order_status_elapsed;
            res = R.drawable.status_elapsed_background;
        } else if (status.equals("Not Accepted")) {
            textId = R.string.order_status_no_service;
            res = R.drawable.status_no_service_background;
        } else {
            throw new IllegalArgumentException("Sorry, argument " + status + " do not match here.");
        }
        // Text and background are applied together only after a match, so the widget never shows
        // one status's text on another status's background.
        setText(textId);
        setBackgroundResource(res);
    }

}
