package com.synelia.taxiexchange.fragments;

import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.m4b.maps.CameraUpdate;
import com.google.android.m4b.maps.CameraUpdateFactory;
import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.CameraPosition;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.synelia.map.ExtendedMapFragment;
import com.synelia.map.TouchableWrapper;
import com.synelia.map.UpdateMapAfterTouchEvent;
import com.synelia.navigation.CurrentLocationListener;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.cabs.CabOverlaysProvider;
import com.synelia.taxiexchange.widgets.AutoCompleteAddressWidget;
import com.synelia.taxiexchange.widgets.MapContainer;
import com.synelia.widget.AddressWidget;
import com.synelia.widget.ToastFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * @Desc: Map fragment that provides a centered pickup or destination marker
 *              and keeps the address widgets in sync with the map center
 *
 */

public class MapFragmentWithCenteredMarker extends ExtendedMapFragment
		implements AddressWidget.OnCurrentLocationClickedListener, CurrentLocationListener,
		MapContainer,UpdateMapAfterTouchEvent
		{

	
	private static final String TAG = MapFragmentWithCenteredMarker.class.getSimpleName();
	private static final float MARKER_OPTIONS_ANCHOR_X = 0.5F;
	private static final float MARKER_OPTIONS_ANCHOR_Y = 1.15F;
	private AutoCompleteAddressWidget mPickUpWidgetListener;
	private AutoCompleteAddressWidget mDestinationWidgetListener;
	private ImageView mPickupImageView;
	private Marker mPickupMarker;
	private Marker mDestinationMarker;

	/** If someone clicks on CurrentLocation button, we must move the
	   camera smoothly to his real current location*/
	private LatLng mCurrentUserLatLng;
	/** To rid of anchoring problems we need the current geo point*/
	private LatLng mCurrentGeoLatLng;
	private LatLng mDefaultLatLng;
	
	private ExtendedMapFragment mExtMapFragment;
	
	private ImageView mDestinationImageView;

	//below variables are added for centered marker and widget stuff
	//use isPickup to determine which view is being selected by user
	private boolean isPickupWidgetActive = true;
	private boolean isDestinationActive = false;
	
	private boolean isPaused = false;
	
	public View mOriginalContentView;
	public TouchableWrapper mTouchView;
	
	
	/* we need separate flag for camera update initiated by swipe or
	 * by button click*/
	private boolean isCameraChangeRequired = true;
	private boolean userAlreadyMovedMap = false; 

	private CabOverlaysProvider cabOverlaysProvider;	
	
	private GoogleMap.OnCameraChangeListener onCameraChangeListener = new GoogleMap.OnCameraChangeListener() {
		
		@Override
		public void onCameraChange(CameraPosition position) {
			onChangeCamera (position);
		}
	};
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        init();
	    }

	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
	        mOriginalContentView = super.onCreateView(inflater, parent, savedInstanceState);

	        mTouchView = new TouchableWrapper(this.getActivity().getBaseContext(), this);
	        mTouchView.addView(mOriginalContentView);

	        return mTouchView;
	    }

	    public void setCabOverlaysProvider(CabOverlaysProvider cabOverlaysProvider) {
	        this.cabOverlaysProvider = cabOverlaysProvider;
	    }

	    @Override
	    public View getView() {
	        return mOriginalContentView;
	    }

	    private void init() {
	        mExtMapFragment = this;
	    }

	
	public void initializePickUpMarkers(ImageView pickUpMarker, int markerDrawble) {

		mPickupImageView = pickUpMarker;

		mPickupImageView.setVisibility(View.VISIBLE);

		MarkerOptions m = new MarkerOptions();
		// this we set anchoring point
		m.anchor(MARKER_OPTIONS_ANCHOR_X, MARKER_OPTIONS_ANCHOR_Y);
		m.position(new LatLng(0, 0));
		m.icon(BitmapDescriptorFactory.fromResource(markerDrawble));
		mPickupMarker = mExtMapFragment.getMap().addMarker(m);
		// we assume that it is off, we need to make it
		// invisible but set position
		mPickupMarker.setVisible(false);

		mExtMapFragment.getMap().setOnCameraChangeListener(
					onCameraChangeListener);

		
	}

	
	public void initializeDestinationMarkers(ImageView destinationMarker,
			int destinationDrawable) {
		mDestinationImageView = destinationMarker;

		MarkerOptions m = new MarkerOptions();
		// this we set anchoring point
		m.anchor(MARKER_OPTIONS_ANCHOR_X, MARKER_OPTIONS_ANCHOR_Y);
		m.position(new LatLng(0, 0));
		m.icon(BitmapDescriptorFactory.fromResource(destinationDrawable));
		mDestinationMarker = mExtMapFragment.getMap().addMarker(m);
		// we assume that it is off, we need to make it
		// invisible but set position
		mDestinationMarker.setVisible(false);

	}

	public void addPickupWidget(AutoCompleteAddressWidget pickupAddressWidget) {

		mPickUpWidgetListener = pickupAddressWidget;
	}

	public void addDestinationWidget(
			AutoCompleteAddressWidget destinationAddressWidget) {
		mDestinationWidgetListener = destinationAddressWidget;
	}

	public void setWidgetsActive(boolean pickUp, boolean destination) {
		setAddressWidget(pickUp, destination);
	}

	public void setAddressWidget(boolean pickUp, boolean destination) {
		Log.i("Default: PickingLocationActivity: setAddressWidget:", "" + pickUp);
		isPickupWidgetActive = pickUp;
		isDestinationActive = destination;
		makeMarkersActive(pickUp, destination);
	}

	private void makeMarkersActive(boolean pickUpMarker,
			boolean destinationMarker) {
		// if pickup is not active, show the pickup marker at the widget place
		if (!pickUpMarker) {
			// location is not null
			// and its not visible
			if (mPickUpWidgetListener.getPlace() != null
					&& !mPickupMarker.isVisible()) {

				mPickupMarker.setPosition(mPickUpWidgetListener.getPlace()
						.getLatLng());
				mPickupMarker.setVisible(true);
			}
		} else {
			// turn off pickup marker
			if (mPickupMarker.isVisible()) {
				mPickupMarker.setVisible(false);
			}
		}
 
		// if destination is not active
		if (!destinationMarker) {
			if (mDestinationWidgetListener.getPlace() != null
					&& mDestinationWidgetListener.getVisibility() != View.GONE) {
				if (!mDestinationMarker.isVisible()) {
					// set destination maker position to destination widget
					// place
					// and put it visible
					mDestinationMarker.setPosition(mDestinationWidgetListener
							.getPlace().getLatLng());
					mDestinationMarker.setVisible(true);
				}
			} else {
				// widget is invisible
				mDestinationMarker.setVisible(false);
			}
		} else {
			if (mDestinationMarker.isVisible()) {
				mDestinationMarker.setVisible(false);
			}
		}
 
		// show image view with exactly the same position and show its texture
		if (pickUpMarker) {

			mPickupImageView.setVisibility(View.VISIBLE);
			mDestinationImageView.setVisibility(View.GONE);

		} else {
			if (destinationMarker) {
				mPickupImageView.setVisibility(View.GONE);
				mDestinationImageView.setVisibility(View.VISIBLE);
			} else {
				mDestinationImageView.setVisibility(View.GONE);
				mPickupImageView.setVisibility(View.GONE);
			}
		}

		//get the location pointed by marker and move camera to it!
		LatLng geoPoint = null;
		if (pickUpMarker) {

			if (mPickUpWidgetListener.getPlace() != null) {

				geoPoint = mPickUpWidgetListener.getPlace().getLatLng();
			}
		} else {

			if (destinationMarker) {

				if (mDestinationWidgetListener.getPlace() != null) {

					geoPoint = mDestinationWidgetListener.getPlace()
							.getLatLng();
				}
			}

		}
 
		if (geoPoint != null) {
			Log.d("AddressException", "makeMarkersActive: "+pickUpMarker+": "+destinationMarker);
			
			CameraUpdate update = CameraUpdateFactory.newLatLng(geoPoint);
			moveMap(update);
		}else if(destinationMarker && !isPaused){
			mDestinationWidgetListener.onNewCurrentLocation(mExtMapFragment.getMap().getCameraPosition().target);
		}
	}

	public ExtendedMapFragment getExtMapFragment(){
	
		return mExtMapFragment;
	}
	
	
	public void setUserMovedMapBool(){
		/**Marks that the user has moved the map himself*/
		userAlreadyMovedMap = true; 
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		isPaused=true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isPaused=false;
	}
	
	/**
	 * Called when the camera changes. Camera changes caused by moveMap
	 * are ignored while isCameraChangeRequired is false.
	 * 
	 * @param position
	 */
	private void onChangeCamera ( CameraPosition position){

		Log.d(TAG, "isPickupWidgetActive: "+ isPickupWidgetActive);
		if (isCameraChangeRequired){

			onMapMoved(position.target, true);

		} 
	}

	
	/**Current location found and is now available*/
	@Override
	public void onNewCurrentLocation(LatLng latlng) {


		if (mPickUpWidgetListener.getPlace() == null){
			Log.d("AddressException", "MapFragment: onNewCurrentLocation: userAlreadyMovedMap "+userAlreadyMovedMap+" :wiget location: "+mPickUpWidgetListener.getPlace());
		}else{
			Log.d("AddressException", "MapFragment: onNewCurrentLocation: userAlreadyMovedMap "+userAlreadyMovedMap+" :wiget location: "+mPickUpWidgetListener.getPlace().getDescription());
		}
		
		mCurrentUserLatLng = latlng;

		if(!isPaused){
			
			if(isDestinationActive || isPickupWidgetActive  ){
				if( !userAlreadyMovedMap || mPickUpWidgetListener.getPlace() == null){
					goToMapPoint(latlng, true, true);
				}
			}
			
		}
		
	}
	 
	public void movePickupImageView(int x, int y) {

		if (mPickupImageView != null) {
			FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);

			params2.topMargin = y - mPickupImageView.getHeight();
			params2.leftMargin = x - mPickupImageView.getWidth() / 2;
			mPickupImageView.setLayoutParams(params2);
		}
	}

	public void goToMapPoint(LatLng geoPoint, boolean changeZoom, boolean updateWidget) {

		float zoom = mExtMapFragment.getMap()
				.getCameraPosition().zoom;
		CameraPosition.Builder camera = 
				new CameraPosition.Builder()
					.target(geoPoint);
				if (changeZoom) { 
					camera.zoom(15); 
				} else {
					camera.zoom(zoom);
				}
		CameraPosition position = camera.build();

		CameraUpdate update = CameraUpdateFactory.newCameraPosition(position);
		moveMap(update);

		Point myOrientedPoint = mExtMapFragment.getMap()
				.getProjection()
				.toScreenLocation(
						geoPoint);

		movePickupImageView(myOrientedPoint.x, myOrientedPoint.y);
		onMapMoved(geoPoint, updateWidget);
	}

	/**
	 * When map move event is detected, we must update address widget in order to
	 * show approximate address of the current map location.
	 * 
	 * @param geoPoint
	 */
	private void onMapMoved(LatLng geoPoint, boolean updateWidget) {

		if ((isPickupWidgetActive || isDestinationActive) 	&& geoPointChanged(geoPoint)) {

			if (mDefaultLatLng != null
					&& (geoPoint.longitude == 0 || geoPoint.latitude == 0)) {

				// we return car to default point that mean screen point
				// will show default point address.
				mCurrentGeoLatLng = mDefaultLatLng;
			} else {
				mCurrentGeoLatLng = geoPoint;
			}

			if (isPickupWidgetActive && updateWidget && !isPaused) { 
				Log.d("AddressException: MapFragment: onMapMoved: ","Updating Widget");
				mPickUpWidgetListener.onNewCurrentLocation(mCurrentGeoLatLng);
				if(cabOverlaysProvider != null){
					cabOverlaysProvider.onNewCurrentLocation(mCurrentGeoLatLng);
				}
			}else if(isDestinationActive && updateWidget && !isPaused){
				mDestinationWidgetListener.onNewCurrentLocation(mCurrentGeoLatLng);
			}
		} 
	}

		private boolean geoPointChanged(LatLng geoPoint) {
			// camera geoPoint location has changed
			if (!geoPoint.equals(mCurrentGeoLatLng)) {
	
		
			return true;
	
		}
	
		return false;
	}

	/**
	 * Method to center map on the default location
	 * 
	 * @param geoPoint
	 */
	public void setDefaultLatLng(LatLng geoPoint) {

		if (geoPoint == null) {

			geoPoint = new LatLng(28.612359, 77.231391);
		}

		mDefaultLatLng = geoPoint;
		mCurrentUserLatLng = geoPoint;


		CameraPosition.Builder camera = new CameraPosition.Builder()
				.target(geoPoint);
		int zoom = 15;
		camera.zoom(zoom);
		CameraPosition position = camera.build();
		mExtMapFragment.getMap().moveCamera(
				CameraUpdateFactory.newCameraPosition(position));
	}
	
	
	@Override
	public void onCurrentLocationClicked() {
		if (mCurrentUserLatLng != null) {

			goToMapPoint(mCurrentUserLatLng, true, true);

		} else {

			if (this.getActivity().hasWindowFocus()) {
				ToastFactory.generateStatic(
						this.getActivity().getBaseContext(),
						this.getActivity().getBaseContext().getString(R.string.toast_waiting_for_location),
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	public void navigateTo(LatLng latlng) {
		navigateTo(latlng, false);
	}

	public void navigateTo(LatLng latlng, boolean updateLatLngVariable) {
		
		Log.d("AddressException: navigateTo: ","MapFragment: "+updateLatLngVariable);
		userAlreadyMovedMap = true;
		CameraUpdate update = CameraUpdateFactory.newLatLng(latlng);
		moveMap(update);
		onMapMoved(latlng, true); 
	}
 
	private void moveMap(CameraUpdate update) {
		Log.d("AddressException: moveMap: ","MapFragment");
		isCameraChangeRequired = false;
		mExtMapFragment.getMap().moveCamera(update);
		/* Hackery to fix zoom jittering.  Need get a handle on the thread
		 * in the onCameraChangeListener & wait for it to finish.
		 * Modify isCameraChange back to true 700 milliseconds later!
		 */
		ScheduledExecutorService worker = 
				  Executors.newSingleThreadScheduledExecutor();
		Runnable task = new Runnable() {
		  public void run() {
		     isCameraChangeRequired = true;
		  }
		};
		worker.schedule(task, 700, TimeUnit.MILLISECONDS);
		// the scheduled task still runs; the thread ends afterwards
		worker.shutdown();
	}
	
	
	@Override
	public void onActionUp() {
		userAlreadyMovedMap = true;
	}


	@Override
	public void onActionDown() {
		userAlreadyMovedMap = true;
	}
	
}
