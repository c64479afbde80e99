/*
 * Keeps every subscription in one CompositeSubscription, with a concurrent map that lets keyed
 * subscriptions be found again by name. The keyed methods update the map and then delegate to the
 * unkeyed ones, so each subscription lives in the composite either way.
 */
package com.synelia.taxiexchange.async;

import android.support.annotation.NonNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import roboguice.inject.ContextSingleton;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

@ContextSingleton
public class SubscribableImpl implements Subscribable {

    private CompositeSubscription compositeSubscription;

    private Map<String, Subscription> subscriptions;

    public SubscribableImpl() {
        compositeSubscription = new CompositeSubscription();
        subscriptions = new ConcurrentHashMap<>(32);
    }

    @Override
    public void subscribe(@NonNull Subscription subscription) {
        compositeSubscription.add(subscription);
    }

    @Override
    public void subscribe(@NonNull String key, @NonNull Subscription subscription) {
        // A key already in the map is overwritten without removing its earlier subscription from
        // the composite, so callers unsubscribe that key before reusing it.
        subscriptions.put(key, subscription);
        subscribe(subscription);
    }

    @Override
    public void unsubscribe(@NonNull Subscription subscription) {
        // CompositeSubscription.remove also unsubscribes the subscription, so this cancels it as
        // well as forgetting it.
        compositeSubscription.remove(subscription);
    }

    @Override
    public void unsubscribe(@NonNull String key) {
        // An unknown key gives null and is ignored.
        Subscription subscription = subscriptions.remove(key);
        if (subscription != null) {
            unsubscribe(subscription);
        }
    }

    @Override
    public void unsubscribeFromAll() {
        // clear() unsubscribes everything but leaves the composite usable for later additions; the
        // key map keeps its entries.
        compositeSubscription.clear();
    }
}
