/*
 * Lets the user pick a work location on a map-backed address widget and hands it back to the
 * calling activity. onCreate reads the "homeLocation" and "settings" extras, wires the map
 * fragment's markers and the address widget, and installs the set_work click handler. A tap
 * rejects an address equal to the home location, then either saves the location to the server
 * through setWork when "settings" is true, or returns the coordinates and address at once. The
 * server path finishes with RESULT_OK on completion, or shows a toast and finishes without a
 * result on error. Location updates that lack a country are reverse-geocoded and come back through
 * onNewPlace before the marker is moved.
 */
package com.synelia.taxiexchange.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.synelia.api2.Api;
import com.synelia.async.NetworkSubscriber;
import com.synelia.entity.Place;
import com.synelia.models.LeavingLocation;
import com.synelia.models.ProfileModel;
import com.synelia.models.WorkLocation;
import com.synelia.navigation.CurrentPlaceListener;
import com.synelia.navigation.GetAddressesTask;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.fragments.MapFragmentWithCenteredMarker;
import com.synelia.taxiexchange.widgets.AutoCompleteAddressWidget;
import com.synelia.taxiexchange.widgets.HeaderWidget;
import com.synelia.utils.ObservableUtils;
import com.synelia.widget.AddressWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.functions.Action0;

@ContentView(R.layout.monthly_bookings_work)
public class SettingsWorkActivity extends PickingLocationActivity implements AddressWidget.OnUserLocationLoadedListener,
        AddressWidget.OnPointChangedListener, CurrentPlaceListener {

    /**
     * Coordinates captured from the address widget on each set_work tap.
     */
    double latitude, longitude;
    /**
     * Home address from the "homeLocation" extra; when null, the same-place check on tap is
     * skipped.
     */
    private String homeLocation;
    /**
     * Address text taken at tap time; in the settings path the server's work address replaces it
     * before it is returned.
     */
    private String visibleLocation;
    @InjectView(R.id.header)
    private HeaderWidget headerWidget;
    @Inject
    private PreferencesStorage preferencesStorage;
    @InjectView(R.id.pickup_address)
    private AutoCompleteAddressWidget pickupWidget;
    @InjectView(R.id.icon_my_location)
    private View mMyCurrentLocationView;
    @InjectView(R.id.destination_marker)
    private ImageView mDestinationMarkerImageView;
    @InjectView(R.id.pickup_marker)
    private ImageView mPickUpMarkerImageView;
    @InjectView(R.id.destination_address)
    private AutoCompleteAddressWidget mDestinationWidgetView;
    @InjectView(R.id.set_work)
    private TextView setWork;
    /**
     * From the "settings" extra, default false; picks between saving to the server and returning
     * the point directly.
     */
    private boolean settings;
    private MapFragmentWithCenteredMarker mMapFragmentWithCenteredMarker;
    @Inject
    private Api api;
    private GetAddressesTask.Runner taskRunner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        headerWidget.initialize(this, preferencesStorage, "single_mode", true, new ArrayList<>(Arrays.asList(getResources().getString(R.string.monthly_select_work))), null,
                null);

        getPickUpWidget().setUserLocationLoadedListener(this);
        getPickUpWidget().setPointChangedListener(this);

        Intent i = getIntent();
        // getExtras() is dereferenced directly, so the starting intent has to carry extras.
        homeLocation = i.getExtras().getString("homeLocation");
        settings = getIntent().getBooleanExtra("settings", false);

        mMapFragmentWithCenteredMarker = (MapFragmentWithCenteredMarker) getSupportFragmentManager().findFragmentById(
                R.id.mapfragment);

        mMapFragmentWithCenteredMarker.initializePickUpMarkers(mPickUpMarkerImageView, R.drawable.customer_place);
        mMapFragmentWithCenteredMarker.initializeDestinationMarkers(mDestinationMarkerImageView,
                R.drawable.ic_marker_drop);

        // Unlike the home picker, the editable widget here is flagged as non-pickup.
        pickupWidget.setIsPickup(false);
        pickupWidget.setParentActivity(this);

        setWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (homeLocation != null) {
                    // The check is exact string equality on the visible address text, so the same
                    // place written differently is not caught.
                    if (homeLocation.equals(pickupWidget.getVisibleAddress())) {
                        Toast.makeText(SettingsWorkActivity.this, "Home and work locations cannot be same", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                latitude = pickupWidget.getLocationLat();
                longitude = pickupWidget.getLocationLon();
                visibleLocation = pickupWidget.getVisibleAddress();
                if (settings) {
                    setWork(latitude, longitude, visibleLocation);
                } else {
                    // Without settings no network call is made: latitude, longitude under the key
                    // "logitude", and the address text are returned straight away.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("latitude", latitude);
                    returnIntent.putExtra("logitude", longitude);
                    returnIntent.putExtra("location", pickupWidget.getVisibleAddress());
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }
        });
        mMyCurrentLocationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapFragmentWithCenteredMarker.onCurrentLocationClicked();
            }
        });

    }

    /**
     * There is no next step: the set_work tap finishes the activity itself, so this and
     * getStepForwardView have nothing to provide.
     */
    @Override
    protected void startNextActivity() {

    }

    @Override
    protected View getStepForwardView() {
        return null;
    }

    @Override
    protected AutoCompleteAddressWidget getPickUpWidget() {
        return pickupWidget;
    }

    @Override
    protected AutoCompleteAddressWidget getDestinationWidgetView() {
        return mDestinationWidgetView;
    }

    @Override
    protected MapFragmentWithCenteredMarker getMapFragment() {
        return mMapFragmentWithCenteredMarker;
    }

    @Override
    protected void showTimeWidget(boolean pickUpWidgetActive, boolean destinationActive) {
    }

    @Override
    protected void showDurationWidget(boolean pickUpWidgetActive) {
    }

    @Override
    public void onNewPlace(Place place) {
        // Null places are ignored; a resolved place goes back through onUserLocationChanged.
        if (place != null) {
            onUserLocationChanged(place);
        }
    }

    @Override
    public void onPlaceError() {
    }

    @Override
    public void onNoLocationFound() {
    }

    @Override
    public void onPointChanged(boolean isPickup) {
    }

    @Override
    public void onUserLocationLoaded(Place place) {
        Log.d("newlocation2", "newlocation2");

    }

    @Override
    public void onUserLocationChanged(Place place) {
        // A place without a country is reverse-geocoded with an English locale, with this activity
        // as listener; the result returns through onNewPlace and reaches this method again, and
        // only a place that carries a country is handed to moveMarker.
        if (place.getUserCurrentCountry() == null) {
            taskRunner = new GetAddressesTask.Runner(getApplicationContext(), new Locale("en"));
            taskRunner.runTask(place.getLatLng(), this);
        } else {
            moveMarker(place);
        }
    }

    /**
     * Sends the point, wrapped in LeavingLocation and then WorkLocation (held in a local named
     * homeLocation), to the orders API; onNext swaps visibleLocation for the work address the
     * server reports and stores it, and the completion handler then returns that value as
     * "location".
     */
    private void setWork(double latitude, double longitude, String adds) {
        LeavingLocation leavingLocation = new LeavingLocation(latitude, longitude, adds);
        WorkLocation homeLocation = new WorkLocation(leavingLocation);

        api.getOrdersApi().updateLocationWork(homeLocation)
                .compose(ObservableUtils.<ProfileModel>applyIoSchedulers())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        Log.d("orderplan1", "orderplan1");
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("location", visibleLocation);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                }).subscribe(new NetworkSubscriber<ProfileModel>(this) {
            @Override
            public void onError(Throwable e) {
                // finish runs without setResult, so the caller receives RESULT_CANCELED.
                super.onError(e);
                Toast.makeText(SettingsWorkActivity.this, "Please check your network status. If it is ok, the selected location is not available one.", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onNext(ProfileModel profileModel) {
                Log.d("orderplan", "orderplan");

                visibleLocation = profileModel.getWork_address();
                // Kept, so that the other picker's same-place check sees it.
                preferencesStorage.storeWorkAddress(visibleLocation);
            }
        });
    }
}
