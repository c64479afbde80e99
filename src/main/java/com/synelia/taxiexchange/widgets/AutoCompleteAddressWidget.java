/*
 * A frame layout that wraps one autocomplete text field where the user enters a pickup or
 * destination address. Picking a suggestion resolves it through Places into a Place, either by
 * geocoding or by a detail lookup. GPS fixes go to GetAddressesTask.Runner with this widget as the
 * listener. Results reach onNewPlace, which shows the address, stores the place and its
 * coordinates, re-centres the suggestions adapter and notifies the registered listeners. The flags
 * actionDown, waitingDestination, isPickup and addressesFromProfile together decide the icons and
 * hint that setAddressBackgroundResource draws. The text field and the task runner only exist
 * after onFinishInflate.
 */
package com.synelia.taxiexchange.widgets;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.android.m4b.maps.model.LatLng;
import com.synelia.api.ApiConstants;
import com.synelia.async.NetworkSubscriber;
import com.synelia.entity.Place;
import com.synelia.models.Suggestion;
import com.synelia.navigation.CurrentLocationListener;
import com.synelia.navigation.CurrentPlaceListener;
import com.synelia.navigation.GetAddressesTask;
import com.synelia.navigation.PlaceContainer;
import com.synelia.places.Places;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.ui.tracking.adapters.PlacesAdapter;
import com.synelia.taxiexchange.utils.TextWatcherAdapter;
import com.synelia.taxiexchange.utils.TypefaceMap;
import com.synelia.taxiexchange.utils.UiUtils;
import com.synelia.taxiexchange.widgets.autocomplete.InstantAutoComplete;
import com.synelia.taxiexchange.widgets.roboguice.RoboFrameLayout;
import com.synelia.utils.ObservableUtils;
import com.synelia.utils.ProgressDialogFactory;
import com.synelia.widget.AddressWidget;

import javax.inject.Inject;

import rx.functions.Action0;

public class AutoCompleteAddressWidget extends RoboFrameLayout implements CurrentLocationListener, CurrentPlaceListener, PlaceContainer {

    private static final String TAG = AutoCompleteAddressWidget.class.getSimpleName();
    private InstantAutoComplete address;
    private AddressWidget.OnUserLocationLoadedListener onUserLocationLoadedListener;
    /**
     * Set once the first non-null place has been reported, so onUserLocationLoaded fires at most
     * once per widget.
     */
    private boolean isUserLocationDetermined = false;
    /**
     * This value and previousCity are only logged. The change checks in onNewPlace compare against
     * ApiConstants.previousCountry and ApiConstants.previousCity instead.
     */
    private String previousCountry = "India";
    private String previousCity = "New Delhi";
    @Inject
    private Places places;
    @Inject
    private PlacesAdapter placesAdapter;
    private AddressWidget.OnInformationClickedListener onInformationClickedListener;
    private Activity parentActivity;
    private Place place;
    private AddressWidget.OnCurrentLocationClickedListener mCurrentLocationClickListener;
    private ProgressDialog progressDialog;
    private GetAddressesTask.Runner taskRunner;
    /**
     * Set when the field is touched, which clears its text. It is reset only after a suggestion
     * resolves. While it is true, the left icon is hidden and the right icon is the close icon.
     */
    private boolean actionDown = false;
    /**
     * Set only by setAddressBackground and never cleared in this class. Once set, the field is
     * drawn with no icons at all.
     */
    private boolean waitingDestination = false;
    private boolean isPickup;
    /**
     * Set by removeBackground. From then on, setAddressBackgroundResource strips every compound
     * drawable.
     */
    private boolean addressesFromProfile = false;
    private AddressWidget.OnPointChangedListener onPointChangedListener;
    /**
     * Coordinates of the last place shown by setNewPlace. They stay 0.0 until a place arrives, and
     * setPlace does not change them.
     */
    private double newLatitude = 0.0, newLogitude = 0.0;

    /**
     * All three constructors inflate the same layout. Child views are only looked up later, in
     * onFinishInflate.
     */
    public AutoCompleteAddressWidget(Context context) {
        super(context);
        init(context, null);
    }

    public AutoCompleteAddressWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AutoCompleteAddressWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void setParentActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public void setCurrentLocationClickListener(
            AddressWidget.OnCurrentLocationClickedListener currentLocationClickListener) {
        this.mCurrentLocationClickListener = currentLocationClickListener;
    }

    public void setUserLocationLoadedListener(
            AddressWidget.OnUserLocationLoadedListener userLocationLoadedListener) {
        this.onUserLocationLoadedListener = userLocationLoadedListener;
    }

    public void setPointChangedListener(AddressWidget.OnPointChangedListener pointChangedListener) {
        this.onPointChangedListener = pointChangedListener;
    }

    private void init(Context context, AttributeSet attrs) {
        inflateView(context, R.layout.widget_auto_complete_address, this);
    }

    /**
     * Wires the text field once its children exist: the cached font, the suggestions adapter, and
     * click, touch and text listeners.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setForegroundGravity(Gravity.CENTER_HORIZONTAL);
        taskRunner = new GetAddressesTask.Runner(getContext());
        address = (InstantAutoComplete) findViewById(R.id.widget_address);
        // The font comes from TypefaceMap's shared cache, so several widgets reuse one Typeface
        // while it is still referenced.
        TypefaceMap.getInstance().setTypefaceToTextView(address, getContext().getApplicationContext(), "fonts/NeoSansCyr-Regular.ttf");
        address.setAdapter(placesAdapter);

        // Selecting a suggestion starts its asynchronous lookup, then drops focus and hides the
        // keyboard.
        address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                Suggestion suggestion = placesAdapter.getItem(position);
                onNewSuggestionClicked(suggestion);
                address.clearFocus();
                UiUtils.hideKeyboard(getContext(), AutoCompleteAddressWidget.this);
            }
        });

        address.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the field clears its text. That setText fires afterTextChanged below,
                // which redraws the field with actionDown true: no left icon and a close icon on
                // the right. Returning false still lets the view handle the touch itself.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.d("ActionSuccess", "ActionDown");
                    actionDown = true;
                    address.setText("");
                }
                return false;
            }
        });

        // This runs on every text change, including the setText calls in setNewPlace, so the icons
        // and hint always follow the current flags.
        address.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                setAddressBackgroundResource(isPickup);
            }
        });
    }

    /**
     * Suggestions that need geocoding are resolved from their location; all others go through a
     * detail lookup. Both paths show the progress dialog when subscribed and hide it on completion
     * or error. onNext converts the result and passes it to onNewPlace.
     */
    private void onNewSuggestionClicked(@NonNull Suggestion suggestion) {
        if (suggestion.isNeedGeocoding()) {
            Log.d("isNeedGeocoding", "isNeedGeocoding");
            places.geocoding(suggestion.getLocation())
                    .compose(ObservableUtils.applyIoSchedulers())
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            showProgressDialog();
                        }
                    })
                    .doOnCompleted(new Action0() {
                        @Override
                        public void call() {
                            hideProgressDialog();
                        }
                    }).subscribe(new NetworkSubscriber<com.synelia.models.Place>(getContext()) {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    Log.e(TAG, "Error getting details for a suggestion", e);
                    hideProgressDialog();
                }

                @Override
                public void onNext(com.synelia.models.Place placeDetails) {
                    onNewPlace(convertToPlace(placeDetails));
                    Log.d("ActionSuccess", "ActionSelected");
                    actionDown = false;
                    // onNewPlace has already redrawn the field while actionDown was still true.
                    // This second redraw, after the reset, puts back the pickup or drop icon and
                    // the search icon.
                    setAddressBackgroundResource(isPickup);
                }
            });
        } else {
            places.detail(suggestion)
                    .compose(ObservableUtils.applyIoSchedulers())
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            showProgressDialog();
                        }
                    })
                    .doOnCompleted(new Action0() {
                        @Override
                        public void call() {
                            hideProgressDialog();
                        }
                    }).subscribe(new NetworkSubscriber<com.synelia.models.Place>(getContext()) {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    Log.e(TAG, "Error getting details for a suggestion", e);
                    hideProgressDialog();
                }

                @Override
                public void onNext(com.synelia.models.Place placeDetails) {
                    onNewPlace(convertToPlace(placeDetails));
                    Log.d("ActionSuccess", "ActionSelected");
                    actionDown = false;
                    // Same reset as in the geocoding branch. Without it, the field would keep the
                    // close icon after a detail lookup.
                    setAddressBackgroundResource(isPickup);
                }
            });
        }

    }

    /**
     * The dialog is created on first use and reused afterwards, so repeated lookups show the same
     * instance.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialogFactory.show(getContext());
        }
        progressDialog.show();
    }

    /**
     * Does nothing if no lookup has shown the dialog yet.
     */
    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public String getVisibleAddress() {
        return address.getText().toString();
    }

    @NonNull
    public double getLocationLat() {
        Log.e(TAG, "latitude = " + newLatitude);
        return newLatitude;
    }

    @NonNull
    public double getLocationLon() {
        Log.e(TAG, "longitude = " + newLogitude);
        return newLogitude;
    }

    /**
     * Besides clearing the background, this permanently switches setAddressBackgroundResource to
     * drawing no icons.
     */
    public void removeBackground() {
        addressesFromProfile = true;
        address.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    public void setAddress(String str) {
        address.setText(str);
    }

    public void setDisable() {
        address.setEnabled(false);
        address.setFocusableInTouchMode(false);
    }

    public void setTextColor() {
        address.setTextColor(getResources().getColor(R.color.mess_title_gray));
    }

    public void setHintText(String hint) {
        address.setHint(hint);
    }

    /**
     * Copies the address, description and coordinates into the entity Place. The model's location
     * must be non-null.
     */
    private static Place convertToPlace(@NonNull com.synelia.models.Place p) {
        return new Place(p.getAddress(), p.getDescription(), p.getLocation().latitude, p.getLocation().longitude);
    }

    /**
     * The adapter is detached while the text is set, so the programmatic text is not filtered into
     * a suggestion dropdown, then attached again.
     */
    private void setNewPlace(@NonNull Place place) {
        address.setAdapter(null);
        newLatitude = place.getLatitude();
        newLogitude = place.getLongitude();

        // The unformatted address is preferred when it is non-empty; otherwise the description is
        // used. Text longer than 35 characters keeps its first 34 and adds "...". For example, 40
        // characters become 34 plus "...", 37 in all, while exactly 35 are shown unchanged.
        if (place.getUnformatted() != null && !place.getUnformatted().equals("")) {
            if (place.getUnformatted().length() > 35) {
                address.setText(place.getUnformatted().substring(0, 34) + "...");
            } else {
                address.setText(place.getUnformatted());
            }
            Log.i(TAG, "1-onNewPlace " + place.getUnformatted());
        } else {
            if (place.getDescription().length() > 35) {
                address.setText(place.getDescription().substring(0, 34) + "...");
            } else {
                address.setText(place.getDescription());
            }
            Log.i(TAG, "2-onNewPlace " + place.getDescription());
        }
        address.setAdapter(placesAdapter);

    }

    @Override
    public void onNewPlace(Place place) {
        if (place != null) {

            setNewPlace(place);
            setAddressBackgroundResource(isPickup);
            this.place = place;
            placesAdapter.setLocation(place.getLatLng());
            placesAdapter.notifyDataSetChanged();
            if (!isUserLocationDetermined && onUserLocationLoadedListener != null) {
                onUserLocationLoadedListener.onUserLocationLoaded(place);
                isUserLocationDetermined = true;
            }

            if (onUserLocationLoadedListener != null) {
                Log.i(TAG, "prevCountry=" + previousCountry);
                Log.i(TAG, "prevCity=" + previousCity);
                Log.i(TAG, "place.getUserCurrentCountry()=" + place.getUserCurrentCountry());
                Log.i(TAG, "place.getUserCurrentCity()=" + place.getUserCurrentCity());
                // A place without a country always reports onUserLocationChanged. Otherwise a new
                // country or a new city each report it and update the shared ApiConstants values.
                // If both change, the listener hears about it twice. A null city returns at once,
                // which also skips onPointChanged below.
                if (place.getUserCurrentCountry() == null) {
                    onUserLocationLoadedListener.onUserLocationChanged(place);
                } else {
                    if (!ApiConstants.previousCountry.equals(place.getUserCurrentCountry())) {
                        ApiConstants.previousCountry = place.getUserCurrentCountry();
                        onUserLocationLoadedListener.onUserLocationChanged(place);
                    }
                    if (place.getUserCurrentCity() == null) {
                        return;
                    } else if (!ApiConstants.previousCity.equals(place.getUserCurrentCity())) {
                        ApiConstants.previousCity = place.getUserCurrentCity();
                        onUserLocationLoadedListener.onUserLocationChanged(place);
                    }
                }
                Log.i(TAG, "-prevCountry=" + previousCountry);
                Log.i(TAG, "-prevCity=" + previousCity);
            }

            // Tells the listener which end changed, through isPickup. It is reached whenever
            // onUserLocationLoadedListener is unset, or the early null-city return was not taken.
            if (onPointChangedListener != null)
                onPointChangedListener.onPointChanged(isPickup);

        }
    }

    @Override
    public void onPlaceError() {
        if (parentActivity.hasWindowFocus() && !parentActivity.isFinishing()) {
            Toast.makeText(parentActivity, R.string.geocode_error_message,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNoLocationFound() {
        // Clearing the place makes the next GPS fix start a new address lookup in
        // onNewCurrentLocation.
        place = null;
        if (parentActivity.hasWindowFocus() && !parentActivity.isFinishing()) {
            Toast.makeText(parentActivity, R.string.gps_location_failed,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNewCurrentLocation(LatLng currentLocation) {
        // Look up the address only when there is no place yet or the
        // location differs from the current place.
        if (place == null || place.getLatitude() != currentLocation.latitude
                && place.getLongitude() != currentLocation.longitude) {
            // Because && binds tighter than ||, a lookup runs when there is no place, or when both
            // latitude and longitude differ. A fix that changes only one coordinate keeps the
            // current place.
            Log.d(TAG, "Updating Widget");
            taskRunner.runTask(currentLocation, this);
        }

    }

    public void setOnInformationClickedListener(
            AddressWidget.OnInformationClickedListener onInformationClickedListener) {
        this.onInformationClickedListener = onInformationClickedListener;
    }

    /**
     * Uses the parameter rather than the isPickup field. Every caller here passes isPickup. The
     * left icon is hidden while actionDown or waitingDestination is set, and otherwise is the
     * pickup or drop icon. The right icon is none while waiting, the close icon after a touch, and
     * the search icon otherwise. For example, an untouched, non-waiting pickup field gets the
     * pickup icon, the search icon and the enter_pickup hint.
     */
    public void setAddressBackgroundResource(boolean isPickUp) {

        if (!addressesFromProfile) {
            int drawableIcon;
            int lock;
            int hint;
            if (actionDown) {
                drawableIcon = 0;
            } else {
                if (!actionDown && waitingDestination) {
                    drawableIcon = 0;
                } else {
                    if (isPickUp)
                        drawableIcon = R.drawable.pickup_neworder_icon;
                    else
                        drawableIcon = R.drawable.dropup_neworder_icon;

                }
            }

            if (waitingDestination) {
                lock = 0;
            } else if (actionDown)
                lock = R.drawable.ic_close;
            else
                lock = R.drawable.ic_search;


            if (isPickUp)
                hint = R.string.enter_pickup;
            else
                hint = R.string.enter_dest;

            address.setHint(hint);

            address.setCompoundDrawablesWithIntrinsicBounds(drawableIcon, 0, lock, 0);
        } else
            address.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * Changes only the flag and the colours. The icons are dropped at the next redraw, which comes
     * from a text change or from setIsPickup.
     */
    public void setAddressBackground() {
        waitingDestination = true;
        address.setBackgroundColor(getResources().getColor(R.color.transparent));
        address.setTextColor(getResources().getColor(R.color.white));
    }

    private void informationClicked() {
        if (onInformationClickedListener != null) {
            onInformationClickedListener.onInformationClicked();
        }
    }

    public View getSearchAddress() {
        return address;
    }

    /**
     * Like informationClicked, this forwards to its listener only when one has been set.
     */
    private void currentLocationClicked() {
        if (mCurrentLocationClickListener != null) {
            mCurrentLocationClickListener.onCurrentLocationClicked();
        }
    }

    @Override
    public Place getPlace() {
        return place;
    }

    @Override
    public void setPlace(Place mPlace) {
        this.place = mPlace;
    }

    private static final int REQUEST_CHANGE_ADDRESS = 12345;

    // Not View's hidden onActivityResult(int, int, Intent), which this name would clash with.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_CHANGE_ADDRESS is handled, and data must then be non-null. A missing
        // "pickup_address" extra yields null, which onNewPlace ignores. The method returns false
        // even when it handles the result.
        if (requestCode == REQUEST_CHANGE_ADDRESS) {
            Place place = data.getParcelableExtra("pickup_address");
            onNewPlace(place);
        }
        return false;
    }

    @Override
    public void dispatchSetActivated(boolean activated) {
        super.dispatchSetActivated(activated);
        Log.i(TAG, activated + ": " + getTag());
    }

    public void setIsPickup(boolean pickup) {
        // Stores the side and redraws the icons and hint at once, without waiting for a text
        // change.
        this.isPickup = pickup;
        setAddressBackgroundResource(pickup);
    }


}
