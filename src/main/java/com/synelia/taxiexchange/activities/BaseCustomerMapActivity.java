/*
 * Map base for customer screens that does the same menu HTTP handler setup and resume-time unread
 * check as the other customer bases. It also implements Subscribable by passing every call
 * straight to an injected Subscribable. All subscriptions added through this activity are released
 * in onDestroy.
 */
package com.synelia.taxiexchange.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.synelia.http.HttpHandler;
import com.synelia.taxiexchange.async.Subscribable;
import com.synelia.taxiexchange.notifications.UnreadNotificationsControl;
import com.synelia.taxiexchange.widgets.MenuUtility;

import javax.inject.Inject;

import rx.Subscription;

public class BaseCustomerMapActivity extends BaseMapActivity implements Subscribable {

    @Inject
    private HttpHandler httpHandler;

    /**
     * The injected delegate that holds the subscriptions; this class keeps none of its own.
     */
    @com.google.inject.Inject
    private Subscribable subscribable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MenuUtility.setHttpHandler(httpHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UnreadNotificationsControl.checkUnreadNotification(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases every subscription added through subscribe, so no Rx work stays attached to a
        // destroyed activity.
        unsubscribeFromAll();
    }

    //Delegate implementation methods

    @Override
    public void subscribe(@NonNull Subscription subscription) {
        subscribable.subscribe(subscription);
    }

    @Override
    public void subscribe(@NonNull String tag, @NonNull Subscription subscription) {
        subscribable.subscribe(tag, subscription);
    }

    @Override
    public void unsubscribe(@NonNull Subscription subscription) {
        subscribable.unsubscribe(subscription);
    }

    @Override
    public void unsubscribe(@NonNull String tag) {
        subscribable.unsubscribe(tag);
    }

    @Override
    public void unsubscribeFromAll() {
        subscribable.unsubscribeFromAll();
    }
}
