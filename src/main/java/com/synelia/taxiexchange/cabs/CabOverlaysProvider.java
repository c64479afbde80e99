/*
 * Polls a cabs API every few seconds around the current location and keeps map markers in step
 * with the returned cab positions, showing only cabs of the selected type. A new location restarts
 * polling once the user has moved at least 50 metres, after first sending a blank ETA to the
 * listener. Each result then flows through refilterMarkers and on to the ETA listener as the map
 * computed by closestCabInfoProvider. RoboGuice resume and pause events start and stop polling and
 * register or unregister a broadcast receiver whose "support" extra decides whether markers are
 * shown at all. The polling subscription is stored under one key in the optional Subscribable,
 * which is how a stream gets cancelled, and setMapFragment must be called before any marker is
 * created.
 */
package com.synelia.taxiexchange.cabs;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.google.inject.Inject;
import com.synelia.api2.Api;
import com.synelia.async.NetworkSubscriber;
import com.synelia.cabs.CabSelectionListener;
import com.synelia.cabs.CarIconsForTypeProvider;
import com.synelia.cabs.ClosestCabInfoProvider;
import com.synelia.cabs.ETAListener;
import com.synelia.map.ExtendedMapFragment;
import com.synelia.models.CabLocation;
import com.synelia.navigation.CurrentLocationListener;
import com.synelia.navigation.LatLngInterpolator;
import com.synelia.navigation.MarkerAnimation;
import com.synelia.taxiexchange.async.Subscribable;
import com.synelia.utils.ObservableUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import roboguice.activity.event.OnPauseEvent;
import roboguice.activity.event.OnResumeEvent;
import roboguice.event.Observes;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;

public class CabOverlaysProvider implements CurrentLocationListener, CabSelectionListener {

    private static final String TAG = CabOverlaysProvider.class.getSimpleName();

    /**
     * Polling period in seconds for Observable.interval; the first tick fires at once.
     */
    private static final int INTERVAL_BETWEEN_UPDATES = 5;
    /**
     * Minimum move in metres, as measured by Location.distanceBetween, that triggers a refetch: a
     * 49 m move is ignored and 50 m refetches.
     */
    private static final float THRESHOLD_BETWEEN_LOCATIONS = 50.f;

    private static final LatLngInterpolator INTERPOLATOR = new LatLngInterpolator.LinearFixed();

    /**
     * Set by resume and cleared by pause; ticks while it is false produce no API call.
     */
    private boolean isRunning;

    /**
     * Position of the last refetch, which new locations are measured against.
     */
    private LatLng oldLocation;
    private LatLng currentLocation;

    private String selectedType;

    /**
     * Last map given to the ETA listener, null before the first result and after a blanking
     * notification.
     */
    private HashMap<String, Float> cabDistances;

    /**
     * Latest API response, replaced whole on each result and null until the first one arrives.
     */
    private List<CabLocation> cabLocations;
    /**
     * Markers now on the map keyed by cab id; a concurrent map lets refilterMarkers remove entries
     * while iterating its entry set.
     */
    private Map<Integer, Marker> cabsMarkers = new ConcurrentHashMap<>();
    /**
     * Animations started by the last refilter, which the next refilter ends and clears before
     * starting new ones.
     */
    private List<Animator> cabsAnimations = new ArrayList<>();

    @Inject
    private Api api;
    @Inject
    private CarIconsForTypeProvider newCarIconsForTypeProvider;

    private ClosestCabInfoProvider closestCabInfoProvider = new ClosestCabInfoProvider();

    private ExtendedMapFragment mapFragment;

    @Nullable
    private Subscribable subscribable;

    private ETAListener etaListener;
    /**
     * Set by the receiver; when false, refilterMarkers removes markers instead of showing or
     * animating them.
     */
    private boolean supportedOperate=true;
    private Context context;
    SupportOperateReceiver supportOperateReceiver;
    /**
     * Guards registration so resume and pause never register twice or unregister a receiver that
     * is not registered.
     */
    private boolean receiverRegistered;

    /**
     * Registering here means the first onResume finds the receiver already registered and skips
     * it.
     */
    @Inject
    public CabOverlaysProvider(@NonNull Context context) {
        this.context=context;
        supportOperateReceiver=new SupportOperateReceiver();
        context.registerReceiver(supportOperateReceiver,new IntentFilter("SUPPORT_RECEIVER"));
        receiverRegistered = true;
    }
    class SupportOperateReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as supported.
            supportedOperate=intent.getBooleanExtra("support",true);
        }
    }

    /**
     * Each resume starts a fresh polling stream through getCabLocations.
     */
    public void onResume(@Observes OnResumeEvent event) {
        Log.d(TAG, "onResume");
        isRunning = true;
        if (!receiverRegistered) {
            context.registerReceiver(supportOperateReceiver, new IntentFilter("SUPPORT_RECEIVER"));
            receiverRegistered = true;
        }
        getCabLocations();
    }

    public void onPause(@Observes OnPauseEvent event) {
        Log.d(TAG, "onPause");
        isRunning = false;
        // With no Subscribable the stream is not cancelled here and its ticks keep firing, but
        // they emit nothing while isRunning is false.
        if (subscribable != null) {
            subscribable.unsubscribe("fetching_cabs");
        }
        if (receiverRegistered) {
            context.unregisterReceiver(supportOperateReceiver);
            receiverRegistered = false;
        }
    }

    public void setSubscribable(@Nullable Subscribable subscribable) {
        this.subscribable = subscribable;
    }

    private void getCabLocations() {

        // Ticks at 0, 5, 10 seconds and so on; each tick becomes either an API call or an empty
        // observable, so a paused or location-less tick gives no onNext. Because retry()
        // resubscribes the whole chain after an error, a failed request restarts polling from tick
        // 0 instead of ending it.
        Subscription subscribe = Observable.interval(0, INTERVAL_BETWEEN_UPDATES, TimeUnit.SECONDS)
                .compose(ObservableUtils.applyIoSchedulers())
                .flatMap(new Func1<Long, Observable<List<CabLocation>>>() {

                    @Override
                    public Observable<List<CabLocation>> call(Long interval) {

                        // Both fields are read on each tick, so a new location is used from the
                        // next tick onward.
                        if (isRunning && currentLocation != null) {
                            // The API takes the position as a two-element list, latitude then
                            // longitude.
                            return api.getCabsApi().getCabs(Arrays.asList(currentLocation.latitude, currentLocation.longitude));
                        }

                        return Observable.empty();

                    }

                })
                .retry()
                .compose(ObservableUtils.applyIoSchedulers())
                .subscribe(new NetworkSubscriber<List<CabLocation>>(context) {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);

                        Log.e(TAG, "Error during fetching cabs", e);

                    }

                    @Override
                    public void onNext(List<CabLocation> cabLocations) {

                        onNewCabLocations(cabLocations);
                    }
                });

        // Cancelling the key first stops any earlier polling stream before the new one is stored;
        // otherwise each resume or large move would leave another stream running.
        if (subscribable != null) {
            subscribable.unsubscribe("fetching_cabs");
            subscribable.subscribe("fetching_cabs", subscribe);
        }

    }

    public void setMapFragment(ExtendedMapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    public void setEtaListener(ETAListener etaListener) {
        this.etaListener = etaListener;
    }

    private void onNewCabLocations(@NonNull List<CabLocation> cabLocations) {
        Log.d(TAG, "Setting cabs");

        Log.d(TAG, "Number of cabs: " + cabLocations.size());

        this.cabLocations = cabLocations;

        // Markers are refreshed first; passing false then recomputes the ETAs from this same list.
        refilterMarkers();
        notifyClosestCabListeners(false);

    }

    /**
     * Works in two passes: it first drops markers whose cab is absent from the latest list or is
     * not of the selected type, then walks the list to animate the remaining markers or add
     * markers for newly visible cabs.
     */
    private void refilterMarkers() {
        CabLocation cabLocation;

        // Remove markers of cabs that are gone or not of the selected type
        for (Map.Entry<Integer, Marker> markers : cabsMarkers.entrySet()) {

            cabLocation = getCab(markers.getKey(), cabLocations);

            // This also applies a type change from onCabSelected. While selectedType is still null
            // no cab matches, so every marker is removed.
            if (cabLocation == null || !isCabVisible(cabLocation, selectedType)) {

                markers.getValue().remove();
                cabsMarkers.remove(markers.getKey());

            }

        }

        // Listeners are removed before end() so that jumping each unfinished glide to its final
        // position fires no end callback.
        for (Animator animation : cabsAnimations){

            animation.removeAllListeners();
            animation.end();
            animation.cancel();
        }
        cabsAnimations.clear();

        if (cabLocations != null) {

            // Add new/filter visible
            for (CabLocation model : cabLocations) {

                // Any marker still in the map passed the visibility check in the first pass, so it
                // only needs moving. The 3000 ms glide is shorter than the 5-second poll period.
                if (cabsMarkers.containsKey(model.getId())) {

                    Marker marker = cabsMarkers.get(model.getId());

                    if (supportedOperate){
                        // Each animation is saved so the next refilter can end it.
                        Animator animator = MarkerAnimation.animateMarker(marker, model.getLocation(), model.getBearing(), INTERPOLATOR, 3000);
                        cabsAnimations.add(animator);
                    }else{
                        // Dropped from the map and the set, so the cab is added again once
                        // supported.
                        marker.remove();
                        cabsMarkers.remove(model.getId());
                    }
                } else {

                    // A new marker is created on the map before the support flag is checked, then
                    // removed at once when support is off.
                    if (isCabVisible(model, selectedType)) {

                        Marker marker = getCabMarker(model);
                        if (supportedOperate){
                            cabsMarkers.put(model.getId(), marker);
                        }else{
                            marker.remove();
                        }

                    }

                }

            }

        }

    }

    /**
     * The icon comes from the cab's type and current status. The centre anchor makes the bearing
     * rotation turn the icon about the cab's position.
     */
    @NonNull
    private Marker getCabMarker(@NonNull CabLocation cabLocation) {
        String cabIcon = cabLocation.getCabType();
        int drawableResId = newCarIconsForTypeProvider.getIconDrawableResIdForType(cabIcon, cabLocation.getCurrentStatus());

        MarkerOptions markerOption = new MarkerOptions().position(cabLocation.getLocation())
                .rotation(cabLocation.getBearing())
                .icon(BitmapDescriptorFactory.fromResource(drawableResId))
                .anchor(0.5f, 0.5f);

        // mapFragment is only set through setMapFragment and must be set before this runs.
        return mapFragment.getMap().addMarker(markerOption);
    }

    /**
     * Linear scan by id that returns null when the id is absent, which the first pass of
     * refilterMarkers treats as a departed cab.
     */
    @Nullable
    private CabLocation getCab(int cabId, @NonNull List<CabLocation> cabLocations) {

        for (CabLocation loc : cabLocations) {
            if (loc.getId() == cabId) {
                return loc;
            }
        }

        return null;
    }

    /**
     * Exact, case-sensitive match; a null selectedCabType matches nothing.
     */
    private boolean isCabVisible(@NonNull CabLocation cabLocation, @NonNull String selectedCabType) {

        return cabLocation.getCabType().equals(selectedCabType);
    }

    /**
     * Refilters at once from the last response instead of waiting for the next poll.
     */
    @Override
    public void onCabSelected(String type) {
        selectedType = type;
        refilterMarkers();
    }

    /**
     * With nullify true, the listener gets null and cabDistances is cleared; with false, the
     * distances are recomputed from cabLocations. Nothing is sent while currentLocation is null.
     */
    private void notifyClosestCabListeners(boolean nullify) {
        if (currentLocation != null) {
            Log.d("ETA Display", "Setting ETA");
            if (!nullify) {
                Log.d("ETA Display", "Setting Non Blank ETA " + cabLocations);
                cabDistances = closestCabInfoProvider.findClosestCabByType(currentLocation, cabLocations);
                if (etaListener != null) {
                    etaListener.onETAAvailable(cabDistances);
                }

            } else {
                Log.d("ETA Display", "Setting Blank ETA");
                cabDistances = null;
                if (etaListener != null) {
                    etaListener.onETAAvailable(null);
                }
            }
        } else {

            Log.d("ETA Display", "Not setting..current location: " + currentLocation);
        }


    }

    @Override
    public void onNewCurrentLocation(LatLng geoPoint) {
        // Stored on every call, so polling uses the newest position even when the move is too
        // small to refetch.
        this.currentLocation = geoPoint;
        Log.i("CabOverlaysProvider", "onNewCurrentLocation");
        if (hasLocationSubstantiallyChanged(currentLocation)) {
            Log.d("ETA Display", "Nullify first");
            notifyClosestCabListeners(true);
            Log.d("ETA Display", "Fetch cabs");
            // oldLocation advances only on a refetch, so small moves add up: three 20 m steps in
            // one direction measure 20, 40 and 60 m from it, and only the third refetches.
            oldLocation = currentLocation;
            // Restarting the stream makes tick 0 fetch at the new position at once instead of
            // waiting up to 5 seconds.
            getCabLocations();
        }
    }

    private boolean hasLocationSubstantiallyChanged(LatLng currentLocation) {
        // With no oldLocation yet, the first location always counts as changed.
        boolean locationHasChanged = true;
        if (oldLocation != null) {
            float[] result = new float[1];
            Location.distanceBetween(currentLocation.latitude,
                    currentLocation.longitude,
                    oldLocation.latitude,
                    oldLocation.longitude,
                    result
            );
            Log.i("ETA Display", "" + result[0]);
            // distanceBetween writes the distance in metres to result[0].
            locationHasChanged = result[0] >= THRESHOLD_BETWEEN_LOCATIONS;
        }
        return locationHasChanged;
    }

    /**
     * Returns null until the first ETA computation, and again after each blanking.
     */
    public HashMap<String, Float> getETAs() {
        return cabDistances;
    }

}
