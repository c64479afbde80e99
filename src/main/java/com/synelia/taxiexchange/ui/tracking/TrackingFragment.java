/*
 * Shows one taxi order being tracked on a map: the driver's details, pickup and drop markers
 * labelled with ETAs, and a car marker that moves with the driver. The fragment is the
 * TrackingView for the injected TrackingPresenter, which pushes state in through the show, hide
 * and visibility methods and gets user actions (cancel, share, call, emergency, destination
 * choice) back through listeners and onActivityResult. The map arrives asynchronously in
 * onViewCreated, so googleMap is null until then and the marker methods need it to be ready. A
 * shared followUserLocation flag decides whether location updates move the camera. Cached marker
 * bitmaps are recycled when replaced, and a 5 s timer polls connectivity until the view is
 * destroyed.
 */
package com.synelia.taxiexchange.ui.tracking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.m4b.maps.CameraUpdateFactory;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.OnMapReadyCallback;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.synelia.activities.DialogActivity;
import com.synelia.entity.Driver;
import com.synelia.entity.Order;
import com.synelia.entity.Place;
import com.synelia.entity.Reason;
import com.synelia.map.ExtendedMapFragment;
import com.synelia.models.Suggestion;
import com.synelia.navigation.LatLngInterpolator;
import com.synelia.navigation.MarkerAnimation;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.Utils;
import com.synelia.taxiexchange.activities.DestinationActivity;
import com.synelia.taxiexchange.activities.EmergencyActivity;
import com.synelia.taxiexchange.activities.GenericPopup;
import com.synelia.taxiexchange.activities.Intents;
import com.synelia.taxiexchange.activities.PreferencesStorage;
import com.synelia.taxiexchange.activities.ReasonsListPopup;
import com.synelia.taxiexchange.ui.BaseRoboFragment;
import com.synelia.taxiexchange.ui.tracking.adapters.PlacesAdapter;
import com.synelia.taxiexchange.utils.MapUtils;
import com.synelia.taxiexchange.utils.SetFont;
import com.synelia.taxiexchange.utils.TextWatcherAdapter;
import com.synelia.taxiexchange.utils.UiUtils;
import com.synelia.taxiexchange.widgets.DrawableClickListener;
import com.synelia.utils.ProgressDialogFactory;
import com.synelia.widget.MapWrapperLayout;
import com.synelia.widget.ToastFactory;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import javax.inject.Inject;

import roboguice.inject.InjectView;

/**
 * Serves as the TrackingView handed to the injected TrackingPresenter, which createPresenter
 * returns.
 */
public class TrackingFragment extends BaseRoboFragment<TrackingView, TrackingPresenter> implements TrackingView {

    /**
     * Request codes that onActivityResult handles itself; any other code, such as 10 from the
     * emergency contacts screen, goes on to the presenter.
     */
    private static final int REQUEST_DIALOG_CANCEL = 0;
    private static final int REQUEST_DIALOG_SELECT_CANCEL_REASON = 1;
    private static final int REQUEST_DIALOG_END_TRIP = 2;

    /**
     * One interpolator instance is shared by every car marker animation.
     */
    private static final LatLngInterpolator INTERPOLATOR = new LatLngInterpolator.LinearFixed();

    /**
     * Read only in onResume, where it is used for logging.
     */
    @com.google.inject.Inject
    private PreferencesStorage preferencesStorage;
    @Inject
    private TrackingPresenter presenter;
    /**
     * Suggestion source for the destination field; showUserLocation keeps it supplied with the
     * latest user location.
     */
    @Inject
    private PlacesAdapter placesAdapter;
    @InjectView(R.id.progress_bar)
    private ProgressBar progressBar;

    @InjectView(R.id.share)
    private TextView share;
    @InjectView(R.id.cancel)
    private TextView cancel;
    @InjectView(R.id.cancel_pending)
    private TextView cancelPending;
    @InjectView(R.id.destination)
    private AutoCompleteTextView destination;
    @InjectView(R.id.photo)
    private ImageView photo;
    @InjectView(R.id.rating)
    private TextView rating;
    @InjectView(R.id.auto)
    private TextView auto;
    @InjectView(R.id.license)
    private TextView license;
    @InjectView(R.id.phone)
    private ImageView phone;
    @InjectView(R.id.call_driver)
    private View callDriver;
    @InjectView(R.id.name)
    private TextView name;
    @InjectView(R.id.search_box)
    private ViewGroup searchBox;
    @InjectView(R.id.driver_details)
    private ViewGroup driverDetails;
    @InjectView(R.id.emergency)
    private ImageView emergency;
    @InjectView(R.id.current_location)
    private ImageButton currentLocation;
    @InjectView(R.id.semi_background)
    private FrameLayout semiBackground;


    /**
     * Assigned only in the onMapReady callback; the marker and camera methods dereference it, so
     * they must not run before the map is ready.
     */
    private GoogleMap googleMap;

    private ProgressDialog progressDialog;

    private ExtendedMapFragment mapFragment;

    /**
     * Markers are created lazily on their first show call and set back to null on hide;
     * zoomToAllMarkers counts whichever are non-null.
     */
    private Marker startLocationMarker;
    private Marker endLocationMarker;
    private Marker carMarker;

    /**
     * Holds the current pickup and drop icons under "start_location" and "end_location", so the
     * old bitmap can be recycled when it is replaced, hidden or when the view is destroyed.
     */
    private Map<String, Bitmap> bitmaps = new WeakHashMap<>();

    /**
     * Cleared by any map drag and set again by the current-location button; while false, location
     * and car updates leave the camera alone.
     */
    private boolean followUserLocation = true;

    private LatLng userLocation;
    /**
     * Lets the first ETA marker update zoom the camera even if the user has already dragged the
     * map; both ETA methods clear it after zooming.
     */
    private boolean showCabFirstTime = true;
    /**
     * The no-network dialog currently on screen, if any; the timer cancels it when connectivity
     * returns, and shownNotNetwork replaces it.
     */
    AlertDialog alertDialogNotNet;
    private Receiver receiver = new Receiver();
    /**
     * Created in onViewCreated and cancelled in onDestroyView.
     */
    private Timer timer;

    /**
     * Puts the order id in the fragment arguments under "order_id", so it survives recreation of
     * the fragment by the framework.
     */
    @NonNull
    public static TrackingFragment newInstance(long orderId) {
        TrackingFragment fragment = new TrackingFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("order_id", orderId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; callers
     * should use newInstance instead.
     */
    public TrackingFragment() {

    }

    @NonNull
    @Override
    public TrackingPresenter createPresenter() {
        // Returns the injected instance rather than building a new presenter.
        return presenter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tracking, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The stored cancel flag is a string compared with "true"; this branch only logs it.
        if (preferencesStorage.getBookingCancel().equals("true")) {

            Log.d("preferencesvalue", preferencesStorage.getBookingCancel());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        // The map lives in a child fragment found by id in the inflated layout.
        mapFragment = (ExtendedMapFragment) getChildFragmentManager().findFragmentById(R.id.mapRegion);
        // The map is delivered later on a callback; zoom buttons are turned off and traffic is
        // shown.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                googleMap.getUiSettings().setZoomControlsEnabled(false);
                map.setTrafficEnabled(true);
            }
        });

        // A drag stops auto-follow, so later location updates do not pull the camera back while
        // the user looks around.
        mapFragment.setOnMapDragListener(new MapWrapperLayout.OnMapDragListener() {
            @Override
            public void onDrag(MotionEvent event) {
                followUserLocation = false;
            }
        });

        // Both the regular and the pending-order cancel buttons open the same confirmation popup.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelDialog();
            }
        });

        cancelPending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelDialog();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onShareJourneyClick();
            }
        });

        // The phone icon and the call text both go to the presenter's call handler.
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onPhoneCallClick();
            }
        });

        callDriver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onPhoneCallClick();
            }
        });

        emergency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onEmergencyAlertClick();
            }
        });

        // The flag is set before the presenter is told, so any location it pushes in response
        // moves the camera.
        currentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followUserLocation = true;
                getPresenter().onCurrentLocationClick();
            }
        });

        // Picking a suggestion passes it to the presenter, then drops focus and hides the keyboard
        // so the dropdown and keyboard close.
        destination.setAdapter(placesAdapter);
        destination.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Suggestion suggestion = placesAdapter.getItem(position);
                getPresenter().onPlacesSuggestionClick(suggestion);
                destination.clearFocus();
                UiUtils.hideKeyboard(getActivity(), getView());
            }
        });
        // A tap on the right-hand icon clears the field; it returns true and consumes the touch
        // even when the field is already empty.
        destination.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(destination) {
            @Override
            public boolean onDrawableClick() {
                String text = destination.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    destination.setText("");
                }
                return true;
            }
        });
        // Swaps the right icon to match the clear behaviour above: a search icon while empty, a
        // close icon once there is text.
        destination.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (TextUtils.isEmpty(text)) {
                    destination.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_place, 0, R.drawable.ic_search, 0);
                } else {
                    destination.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_place, 0, R.drawable.ic_close, 0);
                }
            }
        });


        // TimerTask runs on a background thread, so the UI work is posted with runOnUiThread; the
        // null check skips ticks once the fragment is detached. The first run is immediate (delay
        // 0), then every 5000 ms.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            // Online: clear the dark overlay, close any no-network dialog and hide
                            // the retry progress bar. Offline: the presenter is told again on
                            // every 5 s tick for as long as the network is down.
                            if (Utils.checkInternetConnection(getActivity())) {

                                semiBackground.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));

                                if (alertDialogNotNet != null && alertDialogNotNet.isShowing())
                                    alertDialogNotNet.cancel();


                                hideProgressBar();


                            } else {

                                getPresenter().networkError();
                                hideProgressBar();

                            }


                        }
                    });
                }
            }
        }, 0, 5000);   // check the internet connection every 5 s

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles results from the popups this fragment starts, using the request codes above.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_DIALOG_CANCEL: {
                // GenericPopup signals confirmation with result code 1
                // (Activity.RESULT_FIRST_USER), not RESULT_OK.
                if (resultCode == 1) {
                    getPresenter().onCancelTripClick();
                }
                break;
            }
            case REQUEST_DIALOG_SELECT_CANCEL_REASON: {
                // Any result other than RESULT_OK is passed on as the chosen reason, with the
                // optional "comment" extra; for example, result 3 with a comment becomes
                // onSelectCancelReasonClick(3, comment), while RESULT_OK is dropped.
                if (resultCode != Activity.RESULT_OK) {

                    String comment = null;
                    if (data != null) {
                        comment = data.getExtras().getString("comment");
                    }
                    getPresenter().onSelectCancelReasonClick(resultCode, comment);
                }
                break;
            }
            // The end-trip dialog closes the host activity whatever its result.
            case REQUEST_DIALOG_END_TRIP: {
                getActivity().finish();
                break;
            }
            // Unknown codes, including the emergency contacts request, are left to the presenter.
            default: {
                getPresenter().onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    /**
     * The isAdded guard matters because getString and getActivity need an attached fragment. The
     * extras ask for yes and no buttons, and the answer comes back as REQUEST_DIALOG_CANCEL.
     */
    private void showCancelDialog() {

        if (isAdded()) {

            Intent i = new Intent(getActivity(), GenericPopup.class);
            i.putExtra("btn_yes", true);
            i.putExtra("btn_no", true);
            i.putExtra("title", getString(R.string.popup_dialog_title_cancel));
            i.putExtra("mess", getString(R.string.popup_dialog_mess_cancel));
            i.putExtra("is_cancel", true);
            startActivityForResult(i, REQUEST_DIALOG_CANCEL);
            getActivity().overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
        }
    }


    /**
     * Builds a dialog that cannot be cancelled, so the only way out is its OK button, which leaves
     * for the destination screen.
     */
    public void showCanceled() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        final View dialogView = inflater.inflate(R.layout.popup_cancel, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        // The width comes from a dimension resource and the height wraps the content; it is set
        // after show(), once the dialog window exists.
        alertDialog.getWindow().setLayout((int) getResources().getDimension(R.dimen.cancel_confirm_dialog), ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView cancelTitle = (TextView) dialogView.findViewById(R.id.cancel_title);
        TextView cancelNotification = (TextView) dialogView.findViewById(R.id.cancel_notification);
        TextView okButton = (TextView) dialogView.findViewById(R.id.ok_button);


        SetFont.setNeoSansRegular(getActivity(), cancelTitle);
        SetFont.setNeoSansRegular(getActivity(), cancelNotification);
        SetFont.setNeoSansRegular(getActivity(), okButton);


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.cancel();
                gotoDestinationActivity();
                overridePushStackAnimation();

            }
        });

    }

    /**
     * For the Arabic locale, a right-to-left language, the slide direction is mirrored.
     */
    private void overridePushStackAnimation() {

        if (Locale.getDefault().getLanguage().equals("ar"))
            getActivity().overridePendingTransition(R.anim.left_in, R.anim.right_out);
        else
            getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);


    }

    /**
     * REORDER_TO_FRONT brings an existing destination activity in the task to the front instead of
     * stacking a new one; the host activity is then finished.
     */
    private void gotoDestinationActivity() {
        Intent destinationIntent = new Intent(getActivity(), DestinationActivity.class);
        destinationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        getActivity().startActivity(destinationIntent);
        getActivity().finish();
    }


    /**
     * Any earlier no-network dialog is cancelled first, so at most one is shown and
     * alertDialogNotNet always points to the visible one.
     */
    public void shownNotNetwork() {


        if (alertDialogNotNet != null && alertDialogNotNet.isShowing())
            alertDialogNotNet.cancel();


        // The overlay behind the dialog is darkened here and made transparent again by the timer
        // once the network is back.
        semiBackground.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.semi_background));

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        final View dialogView = inflater.inflate(R.layout.popup_not_network, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);

        alertDialogNotNet = dialogBuilder.create();

        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the screen behind it; dimming
        // is turned off because the overlay already darkens it.
        alertDialogNotNet.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        alertDialogNotNet.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        alertDialogNotNet.show();

        alertDialogNotNet.getWindow().setLayout((int) getResources().getDimension(R.dimen.cancel_confirm_dialog), ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView notNetworkTitle = (TextView) dialogView.findViewById(R.id.not_network_title);
        TextView notNetworkNotify = (TextView) dialogView.findViewById(R.id.not_network_notification);
        TextView retryButton = (TextView) dialogView.findViewById(R.id.retry_button);

        SetFont.setNeoSansRegular(getActivity(), notNetworkTitle);
        SetFont.setNeoSansRegular(getActivity(), notNetworkNotify);
        SetFont.setNeoSansRegular(getActivity(), retryButton);


        // Retry closes the dialog, shows the progress bar and asks the presenter to retry; the
        // next timer tick hides the bar again.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialogNotNet.cancel();
                showProgressBar();
                getPresenter().retry();


            }
        });

    }

    /**
     * The timer is stopped so no more ticks touch the destroyed views, and every cached marker
     * bitmap is recycled before the cache is cleared.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        timer.cancel();
        for (Map.Entry<String, Bitmap> entry : bitmaps.entrySet()) {
            Bitmap bitmap = entry.getValue();
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmaps.clear();
    }

    /**
     * One dialog is created on first use and reused for later calls.
     */
    @Override
    public void showLoading() {
        if (progressDialog == null) {
            progressDialog = ProgressDialogFactory.show(getActivity());
        }
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Guarded with isAdded because presenter callbacks can arrive after the fragment has been
     * detached.
     */
    @Override
    public void showOrderDetails(@NonNull Order order) {
        if (isAdded()) {
            // The inverse of showPendingOrder: the search box and driver panel come back, and the
            // pending-order cancel button is hidden.
            searchBox.setVisibility(View.VISIBLE);
            driverDetails.setVisibility(View.VISIBLE);
            cancelPending.setVisibility(View.GONE);
            if (order.getEndLocation() != null && order.getEndLocation().hasPlace()) {
                Place place = order.getEndLocation();
                // A description equal to the text "null" is not shown.
                if (!"null".equals(place.getDescription())) {
                    // The adapter is detached while the text is set, so programmatic text does not
                    // trigger filtering and a suggestion dropdown.
                    destination.setAdapter(null);
                    destination.setText(place.getDescription());
                    destination.setAdapter(placesAdapter);
                }

                // Orders with status "finished" or "canceled" can no longer have their destination
                // edited.
                if (order.getStatus().equals("finished") || order.getStatus().equals("canceled")) {

                    destination.setEnabled(false);

                }


            }

            // Without a driver, the call icon is hidden and the previous driver fields keep their
            // contents.
            if (order.getDriver() != null) {
                Driver driver = order.getDriver();
                name.setText(driver.getName());
                auto.setText(driver.getCar());
                license.setText(driver.getRegistration());
                phone.setVisibility(View.VISIBLE);

                Glide.with(this)
                        .load(driver.getDriverImageLink())
                        .centerCrop()
                        .crossFade()
                        .into(photo);

            } else {
                phone.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A pending order has no driver yet, so only the pending-order cancel button stays visible.
     */
    @Override
    public void showPendingOrder(@NonNull Order order) {
        searchBox.setVisibility(View.GONE);
        driverDetails.setVisibility(View.GONE);
        cancelPending.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDriverRating(float rating) {
        this.rating.setText(String.valueOf(rating));
    }

    /**
     * Only this visibility setter checks isAdded; the others assume the views exist.
     */
    @Override
    public void cancelButtonVisible(boolean isVisible) {
        if (isAdded()) {
            cancel.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void shareTripButtonVisible(boolean isVisible) {
        share.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void callDriverButtonVisible(boolean isVisible) {
        phone.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void callDriverTextButtonVisible(boolean isVisible) {
        callDriver.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void emergencyButtonVisible(boolean isVisible) {
        emergency.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The location is kept as the fallback camera target in zoomToAllMarkers and passed to the
     * suggestion adapter.
     */
    @Override
    public void showUserLocation(@NonNull LatLng location) {
        userLocation = location;
        placesAdapter.setLocation(location);

        if (followUserLocation) {
            zoomToAllMarkers();
        }
    }

    /**
     * The marker is created once, centred on the position with the first bearing; every update,
     * including the first, animates it to the new position and bearing over 4000 ms.
     */
    @Override
    public void showCarLocation(@NonNull LatLng location, float bearing) {
        if (carMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_cab))
                    .rotation(bearing)
                    .anchor(0.5f, 0.5f)
                    .position(location);
            carMarker = googleMap.addMarker(markerOptions);
        }
        MarkerAnimation.animateMarker(carMarker, location, bearing, INTERPOLATOR, 4000);
        if (followUserLocation) {
            zoomToAllMarkers();
        }
    }

    /**
     * Frames all markers when at least two exist. For example, with pickup and car markers (count
     * 2), the camera animates to bounds holding both. With only the car (count 1), it jumps to the
     * user location at zoom 18, and if that is unknown, the camera stays put.
     */
    private void zoomToAllMarkers() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int numberOfActiveMarkers = 0;
        if (startLocationMarker != null) {
            builder.include(startLocationMarker.getPosition());
            numberOfActiveMarkers++;
        }
        if (endLocationMarker != null) {
            builder.include(endLocationMarker.getPosition());
            numberOfActiveMarkers++;
        }
        if (carMarker != null) {
            builder.include(carMarker.getPosition());
            numberOfActiveMarkers++;
        }
        if (numberOfActiveMarkers >= 2) {
            LatLngBounds bounds = builder.build();
            // 170 px of padding keeps the markers clear of the screen edges.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 170));
        } else if (userLocation != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(userLocation, 18));
        }
    }

    /**
     * The ETA text is drawn into a bitmap from the pickup layout; a new marker is still given the
     * position and icon below, so both paths end in the same state.
     */
    @Override
    public void showStartLocationEta(@NonNull LatLng location, long eta, @NonNull String etaText) {
        Bitmap bitmap = MapUtils.createBitmapFromView(getActivity(), R.layout.marker_pickup, etaText);

        if (startLocationMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    .position(location);
            startLocationMarker = googleMap.addMarker(markerOptions);
        }

        startLocationMarker.setPosition(location);
        // The marker switches to the new icon before the previous bitmap is recycled, so it never
        // shows a recycled bitmap.
        startLocationMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
        removeBitmap("start_location");
        bitmaps.put("start_location", bitmap);

        // Zooms when following the user, or once on the first ETA update even if following is off.
        if (followUserLocation || showCabFirstTime) {
            zoomToAllMarkers();
            showCabFirstTime = false;
        }
    }

    /**
     * Removes the marker and recycles its icon; setting the field to null makes the next show call
     * create a fresh marker.
     */
    @Override
    public void hideStartLocationEta() {
        if (startLocationMarker != null) {
            startLocationMarker.remove();
            removeBitmap("start_location");
            startLocationMarker = null;
        }
    }

    /**
     * Same flow as the pickup ETA, using the drop layout and the "end_location" key; both share
     * the first-time zoom flag.
     */
    @Override
    public void showEndLocationEta(@NonNull LatLng location, long eta, @NonNull String etaText) {
        Bitmap bitmap = MapUtils.createBitmapFromView(getActivity(), R.layout.marker_drop, etaText);

        if (endLocationMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    .position(location);
            endLocationMarker = googleMap.addMarker(markerOptions);
        }

        endLocationMarker.setPosition(location);
        endLocationMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
        removeBitmap("end_location");
        bitmaps.put("end_location", bitmap);

        if (followUserLocation || showCabFirstTime) {
            zoomToAllMarkers();
            showCabFirstTime = false;
        }
    }

    /**
     * Mirrors hideStartLocationEta for the drop marker.
     */
    @Override
    public void hideEndLocationEta() {
        if (endLocationMarker != null) {
            endLocationMarker.remove();
            removeBitmap("end_location");
            endLocationMarker = null;
        }
    }

    /**
     * Same as the pickup ETA but with an empty label; it zooms every time, whatever
     * followUserLocation says.
     */
    @Override
    public void showStartLocationWithoutTime(@NonNull LatLng location) {
        Bitmap bitmap = MapUtils.createBitmapFromView(getActivity(), R.layout.marker_pickup, "");

        if (startLocationMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    .position(location);
            startLocationMarker = googleMap.addMarker(markerOptions);
        }

        startLocationMarker.setPosition(location);
        startLocationMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
        removeBitmap("start_location");
        bitmaps.put("start_location", bitmap);
        zoomToAllMarkers();
    }

    /**
     * Mirrors showStartLocationWithoutTime for the drop marker; it also zooms on every call.
     */
    @Override
    public void showEndLocationWithoutTime(@NonNull LatLng location) {
        Bitmap bitmap = MapUtils.createBitmapFromView(getActivity(), R.layout.marker_drop, "");

        if (endLocationMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    .position(location);
            endLocationMarker = googleMap.addMarker(markerOptions);
        }

        endLocationMarker.setPosition(location);
        endLocationMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
        removeBitmap("end_location");
        bitmaps.put("end_location", bitmap);
        zoomToAllMarkers();
    }

    /**
     * Does nothing for a missing key and skips recycling a bitmap that is already recycled.
     */
    private void removeBitmap(@NonNull String key) {
        Bitmap bitmap = bitmaps.get(key);
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmaps.remove(key);
        }
    }

    /**
     * The status reaches the host only if it implements OrderStatusListener; otherwise it is
     * dropped.
     */
    @Override
    public void showStatus(@NonNull String status) {
        if (getActivity() instanceof OrderStatusListener) {
            OrderStatusListener listener = (OrderStatusListener) getActivity();
            listener.onNewStatusReceived(status);
        }
    }

    @Override
    public void openDialer(@NonNull String phone) {
        if (isAdded()) {
            Intents.openDialerActivity(getActivity(), phone);
        }
    }

    /**
     * Opens the reason picker; the choice comes back through REQUEST_DIALOG_SELECT_CANCEL_REASON
     * in onActivityResult.
     */
    @Override
    public void showCancelReasons(@NonNull List<Reason> reasons) {
        if (isAdded()) {
            Intent i = new Intent(getActivity(), ReasonsListPopup.class);
            startActivityForResult(i, REQUEST_DIALOG_SELECT_CANCEL_REASON);
            getActivity().overridePendingTransition(R.anim.top_in, R.anim.bottom_out);
        }
    }

    @Override
    public void showMessage(@NonNull String message) {
        if (isAdded()) {
            ToastFactory.generateStatic(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Leaves for the destination screen only while the fragment is attached; the log records which
     * activity is being closed.
     */
    @Override
    public void closeScreen() {
        if (isAdded()) {

            Log.d("classname", getActivity().getClass().getName());

            startDestinationActivity();
        }
    }

    /**
     * Same navigation as gotoDestinationActivity: reorder to front, then finish the host.
     */
    private void startDestinationActivity() {

        Intent mainIntent = new Intent(getActivity(), DestinationActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        getActivity().startActivity(mainIntent);
        getActivity().finish();
    }

    /**
     * The dialog's result arrives as REQUEST_DIALOG_END_TRIP, which finishes the host activity.
     */
    @Override
    public void showFinishMessage(@NonNull String title, @NonNull String message) {
        new DialogActivity.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK")
                .show(REQUEST_DIALOG_END_TRIP);
    }

    /**
     * Yes confirms the alert with the presenter and dismisses the dialog; No only dismisses it.
     */
    @Override
    public void showEmergencyAlertPopup(String title, @NonNull String message) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.MyDialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.btn_yes_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getPresenter().onEmergencyAlertConfirm();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.btn_no_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.getWindow().setBackgroundDrawableResource(R.color.white);

        dialog.show();

    }

    /**
     * The text is sent both as "sms_body" and as EXTRA_TEXT, and the chooser uses the title as its
     * heading.
     */
    @Override
    public void startShareJourneyIntent(@NonNull String title, @NonNull String message) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra("sms_body", message)   // for SMS app compatibility
                .putExtra(Intent.EXTRA_TEXT, message);

        startActivity(Intent.createChooser(intent, title));
    }

    @Override
    public void openEmergencyContactsActivity() {
        // Code 10 matches none of the constants, so its result goes to the presenter.
        startActivityForResult(new Intent(getActivity(), EmergencyActivity.class), 10);
    }

    /**
     * Presenter hook that shows the no-network dialog.
     */
    @Override
    public void networkError() {
        shownNotNetwork();

    }

    /**
     * Shown when the user retries; the connectivity timer hides it on its next tick.
     */
    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }
}
