/*
 * Lets the user pick a home location on a map-backed address widget and hands it back to the
 * calling activity, either after saving it to the server or after fetching the cab types offered
 * there. onCreate reads the "workLocation" and "settings" extras, wires the map fragment's markers
 * and the address widgets, and installs the set_home click handler. A tap rejects an address equal
 * to the work location, copies the widget's coordinates and text into fields, then calls setHome
 * when "settings" is true and orderPlanList otherwise. Both network paths finish with RESULT_OK on
 * completion, or show a toast and finish without a result on error. Location updates that lack a
 * country are reverse-geocoded and come back through onNewPlace before the marker is moved.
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
import com.synelia.models.CabsTypeList;
import com.synelia.models.HomeLocation;
import com.synelia.models.LeavingLocation;
import com.synelia.models.ProfileModel;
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

@ContentView(R.layout.monthly_bookings_home)
public class SettingsHomeActivity extends PickingLocationActivity implements AddressWidget.OnUserLocationLoadedListener,
        AddressWidget.OnPointChangedListener, CurrentPlaceListener {

    /**
     * Labels and values of the cab types, filled index by index in orderPlanList's onNext and
     * returned to the caller as string-array extras.
     */
    ArrayList<String> cabLabels;
    ArrayList<String> cabValues;
    /**
     * Plan type sent with every cab type request; nothing here changes it, so requests always use
     * 1.
     */
    int plantype = 1;
    /**
     * Coordinates captured from the pickup widget on each set_home tap; orderPlanList's return
     * intent reads these fields, not its own same-named parameters.
     */
    double latitude, longitude;
    /**
     * Address text taken at tap time; in the settings path the server's home address replaces it
     * before it is returned.
     */
    private String visibleLocation;
    /**
     * Work address from the "workLocation" extra; when null, the same-place check on tap is
     * skipped.
     */
    private String workLocation;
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
    @InjectView(R.id.set_home)
    private TextView setHome;
    private MapFragmentWithCenteredMarker mMapFragmentWithCenteredMarker;
    @Inject
    private Api api;
    private GetAddressesTask.Runner taskRunner;

    /**
     * From the "settings" extra, default false; picks between saving to the server and fetching
     * cab types.
     */
    private boolean settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        headerWidget.initialize(this, preferencesStorage, "single_mode", true, new ArrayList<>(Arrays.asList(getResources().getString(R.string.monthly_select_home))), null,
                null);

        getPickUpWidget().setUserLocationLoadedListener(this);
        getPickUpWidget().setPointChangedListener(this);

        Intent i = getIntent();
        // getExtras() is dereferenced directly, so the starting intent has to carry extras.
        workLocation = i.getExtras().getString("workLocation");
        settings = getIntent().getBooleanExtra("settings", false);

        mMapFragmentWithCenteredMarker = (MapFragmentWithCenteredMarker) getSupportFragmentManager().findFragmentById(
                R.id.mapfragment);

        mMapFragmentWithCenteredMarker.initializePickUpMarkers(mPickUpMarkerImageView, R.drawable.customer_place);
        mMapFragmentWithCenteredMarker.initializeDestinationMarkers(mDestinationMarkerImageView,
                R.drawable.ic_marker_drop);

        // The pickup widget is the one address the user edits here; the destination widget is only
        // flagged as non-pickup.
        pickupWidget.setIsPickup(true);
        pickupWidget.setParentActivity(this);
        mDestinationWidgetView.setIsPickup(false);

        cabLabels = new ArrayList<>();
        cabValues = new ArrayList<>();

        setHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check is exact string equality on the visible address text, so the same
                // place written differently is not caught.
                if (workLocation != null) {
                    if (workLocation.equals(pickupWidget.getVisibleAddress())) {
                        Toast.makeText(SettingsHomeActivity.this, "Home and work locations cannot be same", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                latitude = pickupWidget.getLocationLat();
                longitude = pickupWidget.getLocationLon();
                visibleLocation = pickupWidget.getVisibleAddress();
                // With settings=true the address is saved and only "location" comes back; with
                // settings=false cab types for plan 1 are fetched and coordinates, address and cab
                // lists come back.
                if (settings) {
                    setHome(latitude, longitude, visibleLocation);
                } else {
                    orderPlanList(latitude, longitude, plantype);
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
     * There is no next step: the set_home tap finishes the activity itself, so this and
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
     * Requests the cab types available at the chosen point; onNext appends each entry's label and
     * value to the shared lists, and the result intent is built only once the stream completes, so
     * it carries every appended pair.
     */
    private void orderPlanList(final double latitude, final double longitude, final int plantype) {
        api.getCabsApi().getCabsTypeList(latitude, longitude, plantype)
                .compose(ObservableUtils.<CabsTypeList>applyIoSchedulers())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        Log.d("orderplan1", "orderplan1");
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {

                        // The location text is read from the widget again at completion rather
                        // than from visibleLocation; longitude goes under the key "logitude",
                        // which the caller must read exactly as written.
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("latitude", SettingsHomeActivity.this.latitude);
                        returnIntent.putExtra("logitude", SettingsHomeActivity.this.longitude);
                        returnIntent.putExtra("location", pickupWidget.getVisibleAddress());
                        returnIntent.putStringArrayListExtra("cabLabels", cabLabels);
                        returnIntent.putStringArrayListExtra("cabValues", cabValues);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                }).subscribe(new NetworkSubscriber<CabsTypeList>(this) {
            @Override
            public void onError(Throwable e) {
                // finish runs without setResult, so the caller receives RESULT_CANCELED.
                super.onError(e);
                Toast.makeText(SettingsHomeActivity.this, "Please check your network status. If it is ok, the selected location is not available one.", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onNext(CabsTypeList cabsTypeList) {
                Log.d("orderplan", "orderplan");

                // The lists are created once in onCreate and not cleared here, so a repeated
                // request adds its entries after the earlier ones.
                for (int i = 0; i < cabsTypeList.getCabsType().size(); i++) {
                    cabLabels.add(cabsTypeList.getCabsType().get(i).getLabel());
                    cabValues.add(cabsTypeList.getCabsType().get(i).getValue());
                }
            }
        });
    }

    /**
     * Sends the point, wrapped in LeavingLocation and then HomeLocation, to the orders API; onNext
     * swaps visibleLocation for the home address the server reports and stores it, and the
     * completion handler then returns that server value as "location".
     */
    private void setHome(double latitude, double longitude, String adds) {
        LeavingLocation leavingLocation = new LeavingLocation(latitude, longitude, adds);
        HomeLocation homeLocation = new HomeLocation(leavingLocation);

        api.getOrdersApi().updateLocation(homeLocation)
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
                // As in the cab type request, finishing without setResult gives the caller
                // RESULT_CANCELED.
                super.onError(e);
                Toast.makeText(SettingsHomeActivity.this, "Please check your network status. If it is ok, the selected location is not available one.", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onNext(ProfileModel profileModel) {
                Log.d("orderplan", "orderplan");

                visibleLocation = profileModel.getHome_address();
                // Kept, so that the other picker's same-place check sees it.
                preferencesStorage.storeHomeAddress(visibleLocation);
            }
        });
    }
}
