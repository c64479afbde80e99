/*
 * Declares a registry of RxJava subscriptions that can be added with or without a string key, then
 * cancelled singly, by key, or all together.
 */
package com.synelia.taxiexchange.async;

import android.support.annotation.NonNull;

import rx.Subscription;

public interface Subscribable {

    void subscribe(@NonNull Subscription subscription);

    void subscribe(@NonNull String key, @NonNull Subscription subscription);

    void unsubscribe(@NonNull Subscription subscription);

    void unsubscribe(@NonNull String key);

    void unsubscribeFromAll();

}
