/*
 * Base screen where the user sets a pickup and a destination on a map, with subclasses supplying
 * the map fragment, both address widgets and the next step. onPostCreate wires the widgets into
 * the map fragment, seeds the map with the last known location, restores saved places and
 * active-widget flags, and then hands the map to the cab overlay provider. The two flags decide
 * where moveMarker sends a chosen place, and setWidgetsActive pushes them to the subclass's
 * duration and time widgets and to the map. onResume and onPause add and remove the map fragment
 * as a location listener, and onSaveInstanceState writes the same bundle keys that onPostCreate
 * reads.
 */
package com.synelia.taxiexchange.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.google.inject.Inject;
import com.synelia.entity.Place;
import com.synelia.navigation.MyLocationProvider;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.cabs.CabOverlaysProvider;
import com.synelia.taxiexchange.fragments.MapFragmentWithCenteredMarker;
import com.synelia.taxiexchange.widgets.AutoCompleteAddressWidget;
import com.synelia.widget.ToastFactory;

public abstract class PickingLocationActivity extends BaseCustomerMapActivity {

	public static final int MANUAL_ADDRESS_RC = 0; 
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onPostCreate, so both sides must
	 * keep using the same constants.
	 */
	private static final String PICKUP_PLACE = "pickup_place";
	private static final String DESTINATION_PLACE = "destination_place";
	private static final String PICKUP_ACTIVE_WIDGET = "pickup_active_widget";
	private static final String DESTINATION_ACTIVE_WIDGET = "destination_active_widget";

	@Inject
	protected MyLocationProvider locationProvider;
	@Inject
	private ToastFactory toastFactory;
	@Inject
	private CabOverlaysProvider cabOverlaysProvider;

	private MapFragmentWithCenteredMarker mapFragment;
	/**
	 * A fresh start has pickup active, so moveMarker first applies places to pickup; the click
	 * listeners only ever set one flag true.
	 */
	private boolean isPickUpWidgetActive = true;
	private boolean isDestinationActive = false;

	protected abstract MapFragmentWithCenteredMarker getMapFragment();

	protected abstract AutoCompleteAddressWidget getPickUpWidget();

	protected abstract AutoCompleteAddressWidget getDestinationWidgetView();

	protected abstract void startNextActivity();

	protected abstract void showDurationWidget(boolean isPickUpWidgetActive);

	protected abstract void showTimeWidget(boolean isPickUpWidgetActive, boolean isDestinationActive);

	protected abstract View getStepForwardView();

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Paired with setSubscribable(null) in onDestroy, so the provider's reference to this
		// activity is cleared when the activity goes away.
		cabOverlaysProvider.setSubscribable(this);

		// Cached here because setWidgetsActive and the apply methods use the field, so none of
		// them may run before onPostCreate.
		mapFragment = getMapFragment();

		getPickUpWidget().setCurrentLocationClickListener(mapFragment);
		mapFragment.addPickupWidget(getPickUpWidget());
		mapFragment.addDestinationWidget(getDestinationWidgetView());

		mapFragment.setDefaultLatLng(locationProvider.getLastLocation());

		if (savedInstanceState != null) {
			// getBoolean returns false for a missing key, so a bundle without these keys leaves
			// both widgets inactive.
			isPickUpWidgetActive = savedInstanceState.getBoolean(PICKUP_ACTIVE_WIDGET);
			isDestinationActive = savedInstanceState.getBoolean(DESTINATION_ACTIVE_WIDGET);

			// A place is only present if its widget had one when state was saved; a null was
			// stored otherwise and the block is skipped.
			if (savedInstanceState.getParcelable(PICKUP_PLACE) != null) {
				Place pickUpPlace = savedInstanceState.getParcelable(PICKUP_PLACE);
				applyPickUpPlace(pickUpPlace, isPickUpWidgetActive);
			}

			if (savedInstanceState.getParcelable(DESTINATION_PLACE) != null) {
				Place destinationPlace = savedInstanceState.getParcelable(DESTINATION_PLACE);
				// The destination always navigates while pickup only does so if it was active, so
				// with both places restored the map ends on the destination.
				applyDestinationPlace(destinationPlace, true);
			}
		}// end if

		// Runs on fresh and restored starts alike, so the dependent widgets and the map always get
		// a state, (true, false) on a fresh start.
		setWidgetsActive(isPickUpWidgetActive, isDestinationActive);
		
		// Needs the map fragment already wired above; the provider and the fragment are given
		// references to each other.
		cabOverlaysProvider.setMapFragment(getMapFragment().getExtMapFragment());
		getMapFragment().setCabOverlaysProvider(cabOverlaysProvider);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cabOverlaysProvider.setSubscribable(null);
	}

	/**
	 * Marks which address widget is being edited and updates the dependent widgets and the map.
	 */
	protected void setWidgetsActive(boolean isPickUpWidgetActive, boolean isDestinationActive) {
		this.isPickUpWidgetActive = isPickUpWidgetActive;
		this.isDestinationActive = isDestinationActive;

		showDurationWidget(isPickUpWidgetActive);
		showTimeWidget(isPickUpWidgetActive, isDestinationActive);
		mapFragment.setWidgetsActive(isPickUpWidgetActive, isDestinationActive);
	}// end func

	/**
	 * Package-visible listeners for subclasses to attach to the address widgets, each making
	 * exactly one widget active.
	 */
	View.OnClickListener pickUpWidgetClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setWidgetsActive(true, false);
		}
	};

	View.OnClickListener destinationWidgetClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setWidgetsActive(false, true);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(getBaseContext(), "YOUR_FACEBOOK_APP_ID");
		// Same fragment as removed in onPause, so location updates only reach the map while the
		// activity is resumed.
		locationProvider.addLocationListener(getMapFragment());
	}// end func

	@Override
	protected void onPause() {
		super.onPause();
		locationProvider.removeLocationListener(getMapFragment());
	}

	/**
	 * Blocks moving on until the pickup widget holds a place; the destination is not checked here.
	 */
	private void forwardViewClicked() {

		if (getPickUpWidget().getPlace() == null) {
			toastFactory.generate(R.string.waiting_for_an_address_toast, Toast.LENGTH_SHORT).show();
		} else {
			startNextActivity();
		}
	}

	/**
	 * Routes the place by the pickup flag alone, so with both flags false the place goes to the
	 * destination branch.
	 */
	public void moveMarker(Place place) {
		if (isPickUpWidgetActive) {
			applyPickUpPlace(place, true);
		} else {
			applyDestinationPlace(place, true);
		}
	}// end func

	private void applyPickUpPlace(Place place, boolean navigate) {
		// Flagged on the map before navigating, whether or not navigate is true.
		mapFragment.setUserMovedMapBool();

		if (navigate) {
			getMapFragment().navigateTo(place.getLatLng());
		}// end if
	}// end func

	private void applyDestinationPlace(Place place, boolean navigate) {
		mapFragment.setUserMovedMapBool();

		if (navigate) {
			getMapFragment().navigateTo(place.getLatLng());
		}// end if
	}// end func

	/**
	 * Save info about Pickup and Destination points
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// A widget without a place stores null here, which onPostCreate checks for before
		// restoring.
		outState.putParcelable(PICKUP_PLACE, getPickUpWidget().getPlace());
		outState.putParcelable(DESTINATION_PLACE, getDestinationWidgetView().getPlace());

		outState.putBoolean(PICKUP_ACTIVE_WIDGET, isPickUpWidgetActive);
		outState.putBoolean(DESTINATION_ACTIVE_WIDGET, isDestinationActive);
	}

	protected CabOverlaysProvider getCabOverlaysProvider() {
		return cabOverlaysProvider;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

}
