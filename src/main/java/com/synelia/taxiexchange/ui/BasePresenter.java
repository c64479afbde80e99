/*
 * Base Mosby presenter that holds Rx subscriptions through an injected Subscribable and passes
 * every Subscribable method straight to it. When the view detaches it calls unsubscribeFromAll, so
 * subscriptions registered through a presenter are released together with its view.
 */
package com.synelia.taxiexchange.ui;

import android.support.annotation.NonNull;

import com.google.inject.Inject;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.synelia.taxiexchange.async.Subscribable;

import rx.Subscription;

public abstract class BasePresenter<V extends MvpView> extends MvpBasePresenter<V> implements Subscribable{

  /**
   * Must be injected before any subscribe or unsubscribe call; until then it is null and each
   * delegating method would fail.
   */
  @Inject private Subscribable subscribable;

  @Override public void detachView(boolean retainInstance) {
    super.detachView(retainInstance);
    // Runs for both retained and non-retained detaches, so subscriptions are released even when
    // the presenter instance itself is kept.
    unsubscribeFromAll();
  }

  @Override public void subscribe(@NonNull Subscription subscription) {
    subscribable.subscribe(subscription);
  }

  @Override public void subscribe(@NonNull String tag, @NonNull Subscription subscription) {
    subscribable.subscribe(tag, subscription);
  }

  @Override public void unsubscribe(@NonNull Subscription subscription) {
    subscribable.unsubscribe(subscription);
  }

  @Override public void unsubscribe(@NonNull String tag) {
    subscribable.unsubscribe(tag);
  }

  @Override public void unsubscribeFromAll() {
    subscribable.unsubscribeFromAll();
  }
}
