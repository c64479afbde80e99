/*
 * Drives a screen that follows one taxi order from booking to the end of the trip, turning server
 * data, push broadcasts and device location into calls on an attached TrackingView. Attaching
 * reads the order id, loads the emergency contacts and the order, registers three broadcast
 * receivers and starts location updates. The loaded order's status string picks which labels and
 * buttons the view gets. For orders whose driver is not SMS based, a five-second polling loop
 * fetches the cab position and ETA while the activity is resumed. Cancelling, changing
 * destination, sharing and sending an emergency alert each run one request whose subscription is
 * handed to the base presenter, and all of them share the order field that the broadcasts replace.
 */
package com.synelia.taxiexchange.ui.tracking;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.util.Log;

import com.google.android.m4b.maps.model.LatLng;
import com.google.inject.Inject;
import com.synelia.api2.Api;
import com.synelia.async.NetworkSubscriber;
import com.synelia.entity.Driver;
import com.synelia.entity.Order;
import com.synelia.entity.Reason;
import com.synelia.models.CabEta;
import com.synelia.models.Place;
import com.synelia.models.Rating;
import com.synelia.models.Response;
import com.synelia.models.Suggestion;
import com.synelia.models.TrustedContact;
import com.synelia.navigation.CurrentLocationListener;
import com.synelia.navigation.LocationProvider;
import com.synelia.navigation.RouteProvider;
import com.synelia.places.Places;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.activities.PreferencesStorage;
import com.synelia.taxiexchange.database.NotificationDAO;
import com.synelia.taxiexchange.emergency.EmergencyNotifier;
import com.synelia.taxiexchange.gcm.GcmMessageHandler;
import com.synelia.taxiexchange.models.DriverLocationFetcher;
import com.synelia.taxiexchange.ui.BasePresenter;
import com.synelia.utils.ObservableUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import roboguice.activity.event.OnPauseEvent;
import roboguice.activity.event.OnResumeEvent;
import roboguice.event.Observes;
import roboguice.inject.ContextSingleton;
import roboguice.receiver.RoboBroadcastReceiver;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.functions.Func2;

import timber.log.Timber;

/**
 * One instance per RoboGuice context, so everything injected in the same context shares this
 * presenter and its order state; it also receives device fixes through onNewCurrentLocation.
 */
@ContextSingleton
public class TrackingPresenter extends BasePresenter<TrackingView> implements CurrentLocationListener {
    private static final String TAG = TrackingPresenter.class.getSimpleName();

    @Inject
    private Context context;
    @Inject
    private Api api;
    @Inject
    private Places places;
    @Inject
    private RouteProvider routeProvider;
    @Inject
    private DriverLocationFetcher driverLocationFetcher;
    @Inject
    private LocationProvider locationProvider;
    @Inject
    private EmergencyNotifier emergencyNotifier;
    @Inject
    private PreferencesStorage preferencesStorage;
    @Inject
    private NotificationDAO notificationDAO;

    /**
     * The three receivers are built once in the initializer, so the same instances that
     * registerReceivers adds are the ones unregisterReceivers removes.
     */
    private AcceptedJourneyReceiver acceptedJourneyReceiver;
    private StartJourneyReceiver startJourneyReceiver;
    private EndJourneyReceiver endJourneyReceiver;
    /**
     * Latest device fix from onNewCurrentLocation; null until the first update arrives, and passed
     * as is to the emergency message and the recenter button.
     */
    private LatLng lastUserLocation;
    /**
     * Read from the view arguments in attachView and used directly by the ETA, destination and
     * share requests, which therefore do not wait for the order to load.
     */
    private long orderId;
    /**
     * Null until loadOrder delivers; the receivers replace it when a broadcast carries the same
     * order id, so later ETA ticks read the newer start and end locations.
     */
    private Order order;
    /**
     * Filled by loadTrustedContacts; while it is null or empty, the emergency button opens the
     * contacts screen instead of the alert popup.
     */
    private List<TrustedContact> trustedContacts;
    /**
     * Written with the same list as reasonsList each time the cancel reasons load; being static,
     * it is shared by every presenter instance.
     */
    public static List<Reason> reasons;
    /**
     * Indexed by the position passed to onSelectCancelReasonClick, so the view must list the
     * reasons in this order and a load must have finished first.
     */
    private List<Reason> reasonsList;

    {
        Timber.tag(TAG);
        acceptedJourneyReceiver = new AcceptedJourneyReceiver();
        startJourneyReceiver = new StartJourneyReceiver();
        endJourneyReceiver = new EndJourneyReceiver();
    }

    @Override
    public void attachView(TrackingView view) {
        super.attachView(view);

        // The arguments must carry the id under "order_id"; Bundle.getLong returns 0 when the key
        // is absent.
        orderId = view.getArguments().getLong("order_id");

        loadTrustedContacts();

        loadOrder(orderId);

        // Receivers are registered after the load starts, but each one ignores broadcasts while
        // order is still null, so a broadcast arriving before the order loads leaves the screen
        // unchanged.
        registerReceivers();

        // High-accuracy fixes arrive in onNewCurrentLocation and keep lastUserLocation current for
        // the emergency alert and the recenter button.
        locationProvider.requestLocationUpdates(this, LocationProvider.Accuracy.HIGH_ACCURACY);
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        // Releases the receivers and location updates that attachView set up, so no broadcast or
        // fix reaches this presenter after the view goes.
        unregisterReceivers();
        locationProvider.stopLocationUpdates(this);
    }

    /**
     * RoboGuice calls this on the activity's resume event. Polling restarts only once the order
     * has loaded and its driver is not SMS based; SMS-based orders never poll.
     */
    public void onResume(@Observes OnResumeEvent event) {
        Log.d(TAG, "onResume");
        if (order != null && !isSMSBased(order)) {
            startTracking();
        }
    }

    /**
     * On each pause the base presenter's unsubscribeFromAll runs; onResume restarts only the
     * tracking loop, not the order, rating or contact loads.
     */
    public void onPause(@Observes OnPauseEvent event) {
        Log.d(TAG, "onPause");
        unsubscribeFromAll();
    }

    private void registerReceivers() {
        // Each receiver is registered with the order broadcast permission, so only senders holding
        // it reach these handlers, and the null handler means delivery on the main thread.
        context.registerReceiver(startJourneyReceiver, new IntentFilter("com.synelia.customer.START_JOURNEY"), GcmMessageHandler.ORDER_BROADCAST_PERMISSION, null);
        context.registerReceiver(endJourneyReceiver, new IntentFilter("com.synelia.customer.END_JOURNEY"), GcmMessageHandler.ORDER_BROADCAST_PERMISSION, null);
        context.registerReceiver(acceptedJourneyReceiver, new IntentFilter("com.synelia.customer.ACCEPTED"), GcmMessageHandler.ORDER_BROADCAST_PERMISSION, null);
    }

    private void unregisterReceivers() {
        unregisterReceiver(startJourneyReceiver);
        unregisterReceiver(endJourneyReceiver);
        unregisterReceiver(acceptedJourneyReceiver);
    }

    /**
     * Context.unregisterReceiver throws for a receiver that is not registered, so errors are
     * logged and swallowed to keep detachView from failing, for example when it runs twice.
     */
    private void unregisterReceiver(@NonNull BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (Throwable e) {
            Log.e(TAG, "error while unregister receiver", e);
        }
    }

    private class StartJourneyReceiver extends RoboBroadcastReceiver {
        @Inject
        private NotificationManager notificationManager;

        @Override
        protected void handleReceive(Context context, Intent intent) {
            // The broadcast must carry a parcelable Order under "order"; a different order id, or
            // no loaded order yet, leaves the screen unchanged.
            final Order passedOrder = intent.getParcelableExtra("order");
            if (passedOrder != null && order != null && passedOrder.getOrderId() == order.getOrderId()) {
                // Notification id 0 is cancelled before the screen updates; all three receivers
                // clear that same id.
                notificationManager.cancel(0);
                // Replacing the field makes later ETA ticks and user actions use the broadcast
                // copy's locations and status.
                order = passedOrder;
                showAsStartedOrder(order);
            }
        }
    }

    private class EndJourneyReceiver extends RoboBroadcastReceiver {
        @Inject
        private NotificationManager notificationManager;

        @Override
        protected void handleReceive(Context context, Intent intent) {
            // Ending the journey shows a closing dialog and shuts the screen without reloading the
            // order or stopping anything else first.
            Timber.d("End journey");
            final Order passedOrder = intent.getParcelableExtra("order");
            if (passedOrder != null && order != null && passedOrder.getOrderId() == order.getOrderId()) {
                notificationManager.cancel(0);

                showFinishMessage("Thank you for choosing us", "Please send us your feedback at care@cabs.example");
                // Runs right after the message; both go through the view only while it is still
                // attached.
                closeScreen();
            }
        }
    }

    private class AcceptedJourneyReceiver extends RoboBroadcastReceiver {

        @Inject
        private NotificationManager notificationManager;

        @Override
        protected void handleReceive(Context context, Intent intent) {
            // Same id match as the start receiver; the passed order replaces the stored one before
            // the accepted layout is drawn and polling starts.
            final Order passedOrder = intent.getParcelableExtra("order");
            if (passedOrder != null && order != null && passedOrder.getOrderId() == order.getOrderId()) {
                notificationManager.cancel(0);
                order = passedOrder;
                showAsAcceptedOrder(order);
            }
        }
    }

    @Override
    public void onNewCurrentLocation(LatLng latLng) {
        // Stored before drawing, so a later recenter or emergency alert uses this fix even if the
        // view is detached now.
        lastUserLocation = latLng;
        showUserLocation(latLng);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10 reloads the contacts; every other result is ignored.
        if (requestCode == 10) {
            loadTrustedContacts();
        }
    }

    private void loadTrustedContacts() {
        // Fetches the contact list; on success it is kept here for the emergency button and also
        // handed to emergencyNotifier before any alert is sent. Failures are logged and leave the
        // previous list in place.
        final Subscription subscription = api.getEmergencyApi().getContacts()
                .compose(ObservableUtils.<List<TrustedContact>>applyIoSchedulers())
                .subscribe(new NetworkSubscriber<List<TrustedContact>>(context) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        Timber.e(e, "Error during fetching trusted contacts");
                    }

                    @Override
                    public void onNext(List<TrustedContact> trustedContacts) {
                        TrackingPresenter.this.trustedContacts = trustedContacts;
                        emergencyNotifier.setTrustedContacts(trustedContacts);
                    }
                });
        subscribe(subscription);
    }

    private void loadOrder(long orderId) {
        // retry() resubscribes after every error with no limit, and because doOnSubscribe sits
        // after it, showLoading runs once per load rather than once per attempt.
        final Subscription subscription = api.getOrdersApi().findOrderById(orderId)
                .compose(ObservableUtils.<Order>applyIoSchedulers())
                .retry()
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoading();
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        hideLoading();
                    }
                })
                .subscribe(new NetworkSubscriber<Order>(context) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Timber.e(e, "error during fetch the order");

                        // doOnCompleted does not run on an error, so the error path hides the
                        // spinner itself; the other one-shot requests below repeat this pattern.
                        hideLoading();

                    }

                    @Override
                    public void onNext(Order order) {
                        // Stored before drawing so the receivers can match order ids from this
                        // point on.
                        TrackingPresenter.this.order = order;
                        showOrder(order);

                        // Chained after the order arrives because the rating request needs the
                        // assigned driver's cab id.
                        loadDriverRating(order);

                    }
                });
        subscribe(subscription);
    }

    private void loadDriverRating(@NonNull Order order) {
        if (order.getDriver() == null) {
            // Pending orders have no driver, so no rating is requested and the view keeps whatever
            // it shows.
            return; // driver not assigned yet
        }
        final Driver driver = order.getDriver();
        // Keyed by the cab id rather than the driver, and retried on every error like the order
        // load.
        final Subscription subscription = api.getCabsApi().getAverageRating(driver.getCabId())
                .compose(ObservableUtils.<Rating>applyIoSchedulers())
                .retry()
                .subscribe(new NetworkSubscriber<Rating>(context) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        Timber.tag(TAG).e(e, "error loading driver rating");
                    }

                    @Override
                    public void onNext(Rating rating) {
                        showDriverRating(rating.getRating());
                    }
                });
        subscribe(subscription);
    }

    private void showOrder(@NonNull Order order) {
        // The status string picks the layout: "pending", "accepted" and "started" each get their
        // own, "finished" and "canceled" share one, and any other value leaves the view untouched.
        if (order.getStatus().equals("pending")) {
            showAsPendingOrder(order);
        } else if (order.getStatus().equals("accepted")) {
            showAsAcceptedOrder(order);
        } else if (order.getStatus().equals("started")) {
            showAsStartedOrder(order);
        } else if (order.getStatus().equals("finished") || order.getStatus().equals("canceled")) {
            showAsFinishedOrder(order);
        }
    }

    private void showAsPendingOrder(@NonNull Order order) {
        showPendingOrder(order);
        // Pending orders get only their pending view and label; no buttons are changed and no
        // polling starts.
        showStatus(context.getString(R.string.order_status_pending));
    }

    /**
     * Accepted orders show the arriving label with cancel, share, text call and emergency enabled
     * and the plain call button hidden; polling starts unless the driver is SMS based.
     */
    private void showAsAcceptedOrder(@NonNull Order order) {
        showOrderDetails(order);
        if (!isSMSBased(order)) {
            startTracking();
        }
        showStatus(context.getString(R.string.arriving));
        showCancelButton(true);
        showShareTripButton(true);
        callDriverButtonVisible(false);
        callDriverTextButtonVisible(true);

        emergencyButtonVisible(true);
    }

    private void showAsStartedOrder(@NonNull Order order) {
        showOrderDetails(order);

        if (!isSMSBased(order)) {
            startTracking();
        }

        // The sub-status refines the started label: Notified shows arrived and Metered shows on
        // the way; null or any other value keeps the previous status text.
        final Order.SubStatus status = order.getSubStatus();
        if (status != null) {
            switch (status) {
                case Notified:
                    showStatus(context.getString(R.string.arrived));
                    break;
                case Metered:
                    showStatus(context.getString(R.string.on_the_way));
                    break;
            }
        }
        // Cancel is hidden once the journey starts; the ETA loop re-shows it only on accepted
        // ticks, so it stays hidden here.
        showCancelButton(false);
        showShareTripButton(true);
        callDriverButtonVisible(false);
        callDriverTextButtonVisible(true);

        emergencyButtonVisible(true);
    }

    private void showAsFinishedOrder(@NonNull Order order) {
        showOrderDetails(order);

        // Finished and canceled orders get static pins without ETA for each location that has a
        // place, and all five action buttons are hidden.
        if (order.getStartLocation() != null && order.getStartLocation().hasPlace()) {
            showStartLocationWithoutTime(order.getStartLocation().getLatLng());
        }
        if (order.getEndLocation() != null && order.getEndLocation().hasPlace()) {
            showEndLocationWithoutTime(order.getEndLocation().getLatLng());
        }

        showStatus(context.getString(R.string.order_status_finished));
        showCancelButton(false);
        showShareTripButton(false);

        callDriverTextButtonVisible(false);
        callDriverButtonVisible(false);

        emergencyButtonVisible(false);
    }

    /**
     * Detects if order is SMS based
     *
     * @return true for sms based order
     */
    private boolean isSMSBased(@NonNull Order order) {
        // A driver flag of exactly 1 marks SMS; with no driver assigned the order counts as not
        // SMS based, so callers may start tracking.
        return order.getDriver() != null && order.getDriver().getSmsBased() == 1;
    }

    private void startTracking() {
        showMessage(context.getString(R.string.tracking_fetching_cab_location));
        // Dropping the previous "tracking" subscription first keeps at most one loop running when
        // onResume, a receiver or retry calls this again.
        unsubscribe("tracking");
        // interval(0, 5s) ticks at once and then every five seconds, and flatMap turns each tick
        // into an ETA request, so slow responses can overlap. On any error retryWhen waits five
        // seconds and resubscribes, restarting the interval with an immediate tick: a failure at
        // 12 s gives the next request at 17 s, then 22 s.
        final Subscription subscription = Observable.interval(0, 5, TimeUnit.SECONDS)
                .flatMap(new Func1<Long, Observable<CabEta>>() {
                    @Override
                    public Observable<CabEta> call(Long tick) {
                        return api.getOrdersApi().getEta(orderId);
                    }
                })
                .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
                    @Override
                    public Observable<?> call(Observable<? extends Throwable> errors) {
                        return errors.delay(5, TimeUnit.SECONDS);
                    }
                })
                .compose(ObservableUtils.<CabEta>applyIoSchedulers())
                .subscribe(new NetworkSubscriber<CabEta>(context) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        Log.e(TAG, "Error getting location and eta", e);
                    }

                    @Override
                    public void onNext(CabEta cabEta) {
                        // The car marker moves on every response before the ETA branch, so the cab
                        // position updates even when no ETA is returned.
                        showCarLocation(cabEta.getCab().getLocation(), (float) cabEta.getCab().getBearing());

                        final CabEta.Order etaOrder = cabEta.getOrder();
                        final CabEta.Eta eta = cabEta.getEta();

                        // The status in the ETA response, not the stored order, picks which pin
                        // gets the ETA: accepted goes to the pickup, started to the destination,
                        // and any other status or a missing ETA clears both.
                        if (eta != null) {
                            if (etaOrder.getStatus().equals("accepted")) { // cab go to user
                                hideEndLocationEta();
                                // Re-shown on each accepted tick, which restores the button after
                                // networkError hid it.
                                showCancelButton(true); // cancel only before start journey

                                if (order.getStartLocation() != null && order.getStartLocation().hasPlace()) {
                                    // The duration is cast to int, and spaces in the text become
                                    // line breaks, so "12 mins" is drawn as "12\nmins".
                                    showStartLocationEta(order.getStartLocation().getLatLng(), (int) eta.getDuration(), eta.getDurationText().replace(" ", "\n"));
                                }
                            } else if (etaOrder.getStatus().equals("started")) {
                                hideStartLocationEta();

                                if (order.getEndLocation() != null && order.getEndLocation().hasPlace()) {
                                    showEndLocationEta(order.getEndLocation().getLatLng(), (int) eta.getDuration(), eta.getDurationText().replace(" ", "\n"));
                                }
                            } else {
                                hideEndLocationEta();
                                hideStartLocationEta();
                            }
                        } else {
                            hideEndLocationEta();
                            hideStartLocationEta();
                        }
                    }
                });

        subscribe("tracking", subscription);
    }

    public void onCancelTripClick() {
        // Fetches the reasons fresh on each tap and hands them to the view; the user's pick comes
        // back through onSelectCancelReasonClick.
        final Subscription subscription = api.getOrdersApi().getCancelReasons()
                .compose(ObservableUtils.<List<Reason>>applyIoSchedulers())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoading();
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        hideLoading();
                    }
                })
                .subscribe(new NetworkSubscriber<List<Reason>>(context) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Log.e(TAG, e.getMessage(), e);

                        hideLoading();
                    }

                    @Override
                    public void onNext(List<Reason> reasons) {
                        TrackingPresenter.reasons = reasons;
                        reasonsList = reasons;
                        showCancelReasons(reasons);
                    }
                });
        subscribe(subscription);
    }

    public void onSelectCancelReasonClick(int position, @Nullable String comment) {
        // Cancels with the reason id at the chosen position. When the server answers true, the
        // stored notification for this order's id and current status is deleted and that result is
        // passed on; false is passed through unchanged.
        final Subscription subscription = api.getOrdersApi().cancelOrder(order, reasonsList.get(position).getId(), comment)
                .compose(ObservableUtils.<Boolean>applyIoSchedulers())
                .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean isCancelled) {
                        return isCancelled ? notificationDAO.deleteMessage(String.valueOf(order.getOrderId()), order.getStatus()) : Observable.just(isCancelled);
                    }
                })
                .compose(ObservableUtils.<Boolean>applyIoSchedulers())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoading();
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        hideLoading();
                    }
                })
                .subscribe(new NetworkSubscriber<Boolean>(context) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Log.e(TAG, e.getMessage(), e);

                        hideLoading();
                    }

                    @Override
                    public void onNext(Boolean isCancelled) {
                        // Shows the canceled message and closes the screen once any result
                        // arrives.
                        showMessage(context.getString(R.string.order_canceled));

                        closeScreen();
                    }
                });
        subscribe(subscription);
    }

    public void onPlacesSuggestionClick(@NonNull Suggestion suggestion) {
        // Dropping any earlier "searching_place" subscription means only the latest chosen
        // suggestion can update the destination.
        unsubscribe("searching_place");
        // Suggestions flagged for geocoding resolve through their location, the rest through place
        // details. The resolved place is converted to an order Place and sent as the new
        // destination, and zip pairs the place with the server's boolean answer.
        final Subscription subscription =
                (suggestion.isNeedGeocoding() ? places.geocoding(suggestion.getLocation()) : places.detail(suggestion))
                        .flatMap(new Func1<Place, Observable<Pair<Place, Boolean>>>() {
                            @Override
                            public Observable<Pair<Place, Boolean>> call(Place place) {
                                final com.synelia.entity.Place newPlace = new com.synelia.entity.Place(place.getAddress(), place.getLocation().latitude, place.getLocation().longitude);
                                return Observable.zip(Observable.just(place), api.getOrdersApi().updateDestination(orderId, newPlace), new Func2<Place, Boolean, Pair<Place, Boolean>>() {
                                    @Override
                                    public Pair<Place, Boolean> call(Place place, Boolean aBoolean) {
                                        return Pair.create(place, aBoolean);
                                    }
                                });
                            }
                        })
                        .compose(ObservableUtils.<Pair<Place, Boolean>>applyIoSchedulers())
                        .doOnSubscribe(new Action0() {
                            @Override
                            public void call() {
                                showLoading();
                            }
                        })
                        .doOnCompleted(new Action0() {
                            @Override
                            public void call() {
                                hideLoading();
                            }
                        })
                        .subscribe(new NetworkSubscriber<Pair<Place, Boolean>>(context) {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                Log.e(TAG, e.getMessage(), e);

                                hideLoading();
                            }

                            @Override
                            public void onNext(Pair<Place, Boolean> pair) {
                                final Place place = pair.first;
                                final Boolean isUpdated = pair.second;
                                // The stored order changes only when the server confirms; false
                                // keeps the old end location, and the view is not redrawn here.
                                if (isUpdated) {
                                    final com.synelia.entity.Place newPlace = new com.synelia.entity.Place(place.getAddress(), place.getLocation().latitude, place.getLocation().longitude);
                                    order.setEndLocation(newPlace);
                                }
                            }
                        });

        subscribe("searching_place", subscription);
    }

    private void shareJourney() {
        // The server returns a link, which becomes the message text of the share intent under the
        // share title.
        final Subscription subscription = api.getOrdersApi().shareJourney(orderId)
                .compose(ObservableUtils.<String>applyIoSchedulers())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoading();
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        hideLoading();
                    }
                })
                .subscribe(new NetworkSubscriber<String>(context) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        Timber.tag(TAG).e("error getting share text");

                        hideLoading();
                    }

                    @Override
                    public void onNext(String link) {
                        startShareJourneyIntent(context.getString(R.string.share_title), link);
                    }
                });
        subscribe(subscription);
    }

    public void onEmergencyAlertClick() {
        // Nothing happens without an attached view; with no contacts the user is sent to the
        // contacts screen instead of the confirmation popup.
        if (getView() != null) {
            if (trustedContacts == null || trustedContacts.isEmpty()) {
                getView().openEmergencyContactsActivity();
            } else {
                getView().showEmergencyAlertPopup(context.getString(R.string.warning), context.getString(R.string.tracking_emergency_alert_popup_message));
            }
        }
    }

    public void onEmergencyAlertConfirm() {
        // Sends the alert built from the current order and lastUserLocation; success shows the
        // sent message, while failure only logs and hides the spinner.
        final Subscription subscription = emergencyNotifier.sendMessage(order, lastUserLocation)
                .compose(ObservableUtils.<Response>applyIoSchedulers())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showLoading();
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        hideLoading();
                    }
                })
                .subscribe(new NetworkSubscriber<Response>(context) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        Timber.e(e, "Error sending a message to trusted contacts");

                        hideLoading();
                    }

                    @Override
                    public void onNext(Response response) {
                        showMessage(context.getString(R.string.base_message_sent));
                    }
                });
        subscribe(subscription);
    }

    public void onShareJourneyClick() {
        shareJourney();
    }

    public void onPhoneCallClick() {
        // The dialer opens only once the order and its driver exist, so it does nothing on pending
        // orders.
        if (order != null && order.getDriver() != null) {
            openDialer(order.getDriver().getPhone());
        }
    }

    public void onCurrentLocationClick() {
        // Recenters on the last fix; nothing happens before the first fix arrives.
        if (lastUserLocation != null) {
            showUserLocation(lastUserLocation);
        }
    }

    private void showLoading() {
        if (getView() != null) {
            getView().showLoading();
        }
    }

    private void hideLoading() {
        if (getView() != null) {
            getView().hideLoading();
        }
    }

    public void networkError() {
        // Shows the view's network error and hides cancel; the next accepted ETA tick shows cancel
        // again.
        if (getView() != null) {
            getView().networkError();
            showCancelButton(false);
        }
    }

    public void retry() {
        // Restarts the ETA loop directly; startTracking drops any loop already running first.
        startTracking();
    }

    public void stopTracking() {
        // Stops only the ETA loop; receivers, location updates and other subscriptions keep
        // running.
        unsubscribe("tracking");
    }

    /*
     * View pipes
      */
    private void showDriverRating(float rating) {
        // Each view pipe below checks getView() first, so results that arrive after the view
        // detached are dropped without error.
        if (getView() != null) {
            getView().showDriverRating(rating);
        }
    }

    private void callDriverButtonVisible(boolean isVisible) {
        if (getView() != null) {
            getView().callDriverButtonVisible(isVisible);
        }
    }

    private void callDriverTextButtonVisible(boolean isVisible) {
        if (getView() != null) {
            getView().callDriverTextButtonVisible(isVisible);
        }
    }

    private void emergencyButtonVisible(boolean isVisible) {
        if (getView() != null) {
            getView().emergencyButtonVisible(isVisible);
        }
    }

    private void showCancelButton(boolean show) {
        if (getView() != null) {
            getView().cancelButtonVisible(show);
        }
    }

    private void showShareTripButton(boolean show) {
        if (getView() != null) {
            getView().shareTripButtonVisible(show);
        }
    }

    private void showMessage(@NonNull String message) {
        if (getView() != null) {
            getView().showMessage(message);
        }
    }

    private void closeScreen() {
        if (getView() != null) {
            getView().closeScreen();
        }
    }

    private void showCancelReasons(@NonNull List<Reason> reasons) {
        if (getView() != null) {

            getView().showCancelReasons(reasons);
        }
    }

    private void openDialer(@NonNull String phone) {
        if (getView() != null) {
            getView().openDialer(phone);
        }
    }

    private void showOrderDetails(@NonNull Order order) {
        if (getView() != null) {
            getView().showOrderDetails(order);
        }
    }

    private void showUserLocation(@NonNull LatLng location) {
        if (getView() != null) {
            getView().showUserLocation(location);
        }
    }

    private void showCarLocation(@NonNull LatLng location, float bearing) {
        if (getView() != null) {
            getView().showCarLocation(location, bearing);
        }
    }

    private void showStartLocationEta(@NonNull LatLng location, long eta, @NonNull String etaText) {
        if (getView() != null) {
            getView().showStartLocationEta(location, eta, etaText);
        }
    }

    private void hideStartLocationEta() {
        if (getView() != null) {
            getView().hideStartLocationEta();
        }
    }

    private void showEndLocationEta(@NonNull LatLng location, long eta, @NonNull String etaText) {
        if (getView() != null) {
            getView().showEndLocationEta(location, eta, etaText);
        }
    }

    private void hideEndLocationEta() {
        if (getView() != null) {
            getView().hideEndLocationEta();
        }
    }

    private void showStatus(@NonNull String status) {
        if (getView() != null) {
            getView().showStatus(status);
        }
    }

    private void showFinishMessage(@NonNull String title, @NonNull String message) {
        if (getView() != null) {
            getView().showFinishMessage(title, message);
        }
    }

    private void showStartLocationWithoutTime(@NonNull LatLng location) {
        if (getView() != null) {
            getView().showStartLocationWithoutTime(location);
        }
    }

    private void showEndLocationWithoutTime(@NonNull LatLng location) {
        if (getView() != null) {
            getView().showEndLocationWithoutTime(location);
        }
    }

    private void startShareJourneyIntent(@NonNull String title, @NonNull String message) {
        if (getView() != null) {
            getView().startShareJourneyIntent(title, message);
        }
    }

    private void showPendingOrder(@NonNull Order order) {
        if (getView() != null) {
            getView().showPendingOrder(order);
        }
    }
}
