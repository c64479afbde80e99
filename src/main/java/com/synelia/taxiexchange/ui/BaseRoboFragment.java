/*
 * Base Mosby MVP fragment that performs its own RoboGuice injection and, like BasePresenter,
 * passes every Subscribable call to an injected Subscribable. Non-view members are injected in
 * onCreate, and view members in onViewCreated, the first point where the inflated view exists.
 * Every subscription registered through the fragment is released in onDestroy.
 */
package com.synelia.taxiexchange.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.google.inject.Inject;
import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.synelia.taxiexchange.async.Subscribable;

import roboguice.RoboGuice;

import rx.Subscription;

public abstract class BaseRoboFragment<V extends MvpView, P extends MvpPresenter<V>>
  extends MvpFragment<V, P> implements Subscribable {

  @Inject private Subscribable subscribable;

  @Override public void onCreate(Bundle savedInstanceState) {
    // Runs before super.onCreate so injected fields, subscribable included, are already set when
    // the base class and subclass creation code run.
    RoboGuice.getInjector(getActivity()).injectMembersWithoutViews(this);

    super.onCreate(savedInstanceState);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    // View fields can only be bound once the view exists; doing it before super means they are set
    // when super.onViewCreated runs.
    RoboGuice.getInjector(getActivity()).injectViewMembers(this);

    super.onViewCreated(view, savedInstanceState);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // Tied to onDestroy rather than onDestroyView, so subscriptions survive a destroyed view for
    // as long as the fragment instance lives.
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
