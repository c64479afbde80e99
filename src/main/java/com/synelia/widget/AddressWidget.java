/*
 * Shows one address inside an inflated layout and keeps it in step with location updates:
 * onNewCurrentLocation starts a reverse-geocoding task through the runner, which answers through
 * onNewPlace, onPlaceError or onNoLocationFound. onNewPlace writes the text, stores the Place,
 * hides the progress bar and passes the result on to the registered listeners. It fires the
 * first-load callback once, and the change callback whenever the country or city differs from the
 * last value seen. Attributes read during construction decide which buttons show and which layout
 * is inflated. setParentActivity must be called before an error or no-location callback arrives,
 * since both read the activity to decide whether to show a toast.
 */
package com.synelia.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.m4b.maps.model.LatLng;
import com.synelia.R;
import com.synelia.entity.Place;
import com.synelia.navigation.CurrentLocationListener;
import com.synelia.navigation.CurrentPlaceListener;
import com.synelia.navigation.GetAddressesTask;
import com.synelia.navigation.PlaceContainer;

public class AddressWidget extends LinearLayout implements
		CurrentLocationListener, CurrentPlaceListener, PlaceContainer {

	public interface OnPointChangedListener {
		public void onPointChanged(boolean isPickup);
	}

	public interface OnCurrentLocationClickedListener {
		public void onCurrentLocationClicked();
	}

	public interface OnUserLocationLoadedListener {
		public void onUserLocationLoaded(Place place);
		public void onUserLocationChanged(Place place);
	}

	private static final String TAG = "AddressWidget";
	private TextView addressTextView;

	private TextView titleText;
	private Place place;
	private View iconInformation;
	private GetAddressesTask.Runner taskRunner;
	private Activity parentActivity;
	private ProgressBar progress;
	private View searchAddress;
	private boolean isPickup;
	private OnUserLocationLoadedListener onUserLocationLoadedListener;
	private ImageView icon;
	private ImageView searchIcon;
	private View navigationIconSeparator;
	private OnInformationClickedListener onInformationClickedListener;
	/**
	 * Set after the first place reaches onUserLocationLoaded, so that callback fires at most once
	 * per widget instance.
	 */
	private boolean isUserLocationDetermined = false;
	/**
	 * Starting values that the incoming place's country and city are compared with; each is
	 * overwritten when a different non-null value arrives.
	 */
	private String previousCountry = "India";
	private String previousCity = "New Delhi";
	private OnPointChangedListener onPointChangedListener;



	private OnCurrentLocationClickedListener mCurrentLocationClickListener;

	public void setParentActivity(Activity activity) {
		this.parentActivity = activity;
	}

	public void setCurrentLocationClickListener(
			OnCurrentLocationClickedListener listener) {
		this.mCurrentLocationClickListener = listener;
	}

	public void setUserLocationLoadedListener(OnUserLocationLoadedListener listener) {
		this.onUserLocationLoadedListener = listener;
	}
	
	public void setPointChangedListener(OnPointChangedListener listener) {
		this.onPointChangedListener = listener;
	}

	public interface OnInformationClickedListener {
		void onInformationClicked();
	}

	public AddressWidget(Context context) {
		super(context);
		init(context, null);
	}

	public AddressWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs);
	}

	public AddressWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * Runs from every constructor; a null attrs, as passed by the code-only constructor, leaves
	 * each attribute at the default given to its getter.
	 */
	private void init(final Context context, AttributeSet attrs) {
		setGravity(Gravity.CENTER_VERTICAL);

		// Created before the views so that onNewCurrentLocation can post tasks as soon as the
		// widget exists.
		taskRunner = new GetAddressesTask.Runner(getContext());

		boolean currentLocationButtonVisible = true;
		boolean informationButtonVisible = false;
		boolean borderVisible = false;
		int layout = R.layout.widget_address;

		TypedArray a = null;
		try {

			a = context.obtainStyledAttributes(attrs,
					R.styleable.AddressWidget);
			currentLocationButtonVisible = a.getBoolean(
					R.styleable.AddressWidget_showCurrentLocationButton, true);
			informationButtonVisible = a.getBoolean(
					R.styleable.AddressWidget_showInformationButton, false);
			borderVisible = a.getBoolean(R.styleable.AddressWidget_border,
					false);
			// The layout id comes from an attribute, so whatever layout is named must still
			// contain every id looked up below, or findViewById returns null and the later calls
			// throw.
			layout = a.getInteger(R.styleable.AddressWidget_widget_layout,
					R.layout.widget_address);

			LayoutInflater.from(getContext()).inflate(layout, this, true);

		} finally {
			// Recycled in finally so the array is returned even if inflation throws; a is null
			// only when obtainStyledAttributes itself failed.
			if (a != null)
				a.recycle();
		}

		addressTextView = findViewById(R.id.address);
		String fontPath = "fonts/NeoSansStd-Regular.otf";
		Typeface tf = Typeface.createFromAsset(context.getAssets(), fontPath);
		addressTextView.setTypeface(tf);
		
		titleText = findViewById(R.id.hintText);
		progress = findViewById(R.id.progress);
		icon = findViewById(R.id.icon);
		searchIcon = findViewById(R.id.search_icon);
		iconInformation = findViewById(R.id.icon_information);
		searchAddress = findViewById(R.id.search_address);

		// These read the views found above, so they must run after inflation and the lookups.
		setCurrentLocationButtonVisible(currentLocationButtonVisible);
		setInformationButtonVisible(informationButtonVisible);
		setAddressBackgroundResource(borderVisible);

		iconInformation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				informationClicked();

			}
		});
	}

	@Override
	public void onNewPlace(Place place) {
		// A null place is ignored entirely: the progress bar stays visible, and the text, the
		// stored place and the listeners are left untouched.
		if (place != null) {
			addressTextView.setTextColor(getContext().getResources().getColor(
					android.R.color.black));
			// Non-empty unformatted text wins; an unformatted value that is null or "" falls
			// through to the description.
			if (place.getUnformatted()!= null && !place.getUnformatted().equals("") ) {
				addressTextView.setText(place.getUnformatted());
				Log.i("AddressWidget", "1-onNewPlace "+place.getUnformatted());
			}
			else {
				addressTextView.setText(place.getDescription());
				Log.i("AddressWidget", "2-onNewPlace "+place.getDescription());
			}
			
			this.place = place;

			
			progress.setVisibility(View.INVISIBLE);

			if (!isUserLocationDetermined && onUserLocationLoadedListener != null) {
				onUserLocationLoadedListener.onUserLocationLoaded(place);
				isUserLocationDetermined = true;
			} 
			// With previousCountry "India", a place in country "France" and city "Paris" fires
			// onUserLocationChanged twice, once per field, and both new values are remembered; a
			// null country fires it once and leaves both remembered values as they were.
			if(onUserLocationLoadedListener != null)
			{		
				Log.i("AddressWidget", "prevCountry="+previousCountry);	
				Log.i("AddressWidget", "prevCity="+previousCity);
				Log.i("AddressWidget", "place.getUserCurrentCountry()="+place.getUserCurrentCountry());
				Log.i("AddressWidget", "place.getUserCurrentCity()="+place.getUserCurrentCity());
				if(place.getUserCurrentCountry() == null){
					onUserLocationLoadedListener.onUserLocationChanged(place);
				}else {
					if (!previousCountry.equals(place.getUserCurrentCountry())) {
						previousCountry = place.getUserCurrentCountry();
						onUserLocationLoadedListener.onUserLocationChanged(place);
					}
					if(place.getUserCurrentCity() == null){
						// Returning here skips the trailing logs and onPointChanged, so a place
						// with a country but no city never reaches the point-changed listener.
						return;
					}else if (!previousCity.equals(place.getUserCurrentCity())) {
						previousCity = place.getUserCurrentCity();
						onUserLocationLoadedListener.onUserLocationChanged(place);
					}
				}
				
				Log.i("AddressWidget", "-prevCountry="+previousCountry);	
				Log.i("AddressWidget", "-prevCity="+previousCity);
			} 
			
			if( onPointChangedListener != null ) {
				onPointChangedListener.onPointChanged(isPickup);
			}
		
		} 

	}

	@Override
	public void onPlaceError() {
		progress.setVisibility(View.INVISIBLE);
		// The toast is skipped while the activity lacks window focus or is finishing; the progress
		// bar is hidden either way.
		if(parentActivity.hasWindowFocus() && !parentActivity.isFinishing())
			Toast.makeText(parentActivity, R.string.geocode_error_message,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onNoLocationFound() {
		// Clearing the place makes the next onNewCurrentLocation geocode whatever its coordinates.
		place = null;

		addressTextView.setTextColor(getContext().getResources().getColor(
				android.R.color.black));
		addressTextView.setText(R.string.enter_location_manually);
		progress.setVisibility(View.INVISIBLE);
		if(parentActivity.hasWindowFocus() && !parentActivity.isFinishing())
			Toast.makeText(parentActivity, R.string.gps_location_failed,
				Toast.LENGTH_SHORT).show();

	}

	public void onNewPlace(Place place, boolean driverUI) {
		onNewPlace(place);

		if (driverUI) {
			DisplayMetrics metrics = getContext().getResources()
					.getDisplayMetrics();
			// getTextSize returns pixels while setTextSize(float) takes scaled units, so dividing
			// by density converts back before adding one: at density 2.0 a 28 px size becomes 14
			// and is set to 15. Each call with driverUI true enlarges the text by one more unit.
			float textsize = addressTextView.getTextSize() / metrics.density;
			addressTextView.setTextSize(textsize + 1);
		}
	}

	public void setAddressText(String text) {
		addressTextView.setText(text);
	}
	
	public void setTitleText(String text) {
		titleText.setText(text);
	}

	@Override
	public void onNewCurrentLocation(LatLng latLng) {
		
		// Reverse-geocode only when the location differs from the current place
		if (place == null || (!(place.getLatitude() == latLng.latitude) || !(place.getLongitude() == latLng.longitude)) ) {
			// Shown before the task starts and hidden again by whichever of the three result
			// callbacks answers.
			progress.setVisibility(View.VISIBLE);
			Log.d(TAG, "Updating Widget");
			taskRunner.runTask(latLng, this);
		}

	}

	public void setOnInformationClickedListener(
			OnInformationClickedListener onInformationClickedListener) {
		this.onInformationClickedListener = onInformationClickedListener;
	}

	public void setInformationButtonVisible(boolean visible) {
		int i = visible ? View.VISIBLE : View.GONE;
		// The button is hidden through its parent, so the layout must wrap icon_information
		// directly in a RelativeLayout, or this cast throws.
		RelativeLayout parentInfo = (RelativeLayout) iconInformation.getParent();

		parentInfo.setVisibility(i);
	}

	private void setCurrentLocationButtonVisible(boolean visible) {
		int i = visible ? View.VISIBLE : View.GONE;
		// As with the information button, search_address must sit directly inside a
		// RelativeLayout, and that whole parent is shown or hidden.
		RelativeLayout parentSearch = (RelativeLayout) searchAddress.getParent();

		parentSearch.setVisibility(i);

	}

	public void setAddressBackgroundResource(boolean visible) {
		searchIcon.setImageResource(R.drawable.searchbox_icon_black);

		// The icon follows isPickup as it stands at the time of the call; during init that is
		// still false, so the dropup_neworder_icon is used.
		if (isPickup == true) {
			icon.setImageResource(R.drawable.pickup_neworder_icon);
		} else {
			icon.setImageResource(R.drawable.dropup_neworder_icon);
		}

	}



	private void informationClicked() {
		if (onInformationClickedListener != null) {
			onInformationClickedListener.onInformationClicked();
		}
	}

	public View getSearchAddress() {
		return searchAddress;
	}

	private void currentLocationClicked() {
		if (mCurrentLocationClickListener != null) {
			mCurrentLocationClickListener.onCurrentLocationClicked();
		}
	}

	public void setShowingDestinationAddress() {
	}

	public void setShowingPickupAddress() {
	}
	
	
	public void setIndicator(int res) {
		
	}

	@Override
	public Place getPlace() {
		return this.place;
	}

	@Override
	public void setPlace(Place mPlace) {
		this.place = mPlace;
	}

	// Not View's hidden onActivityResult(int, int, Intent), which this name would clash with.
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 12345 with non-null data is handled. The "pickup_address" extra goes
		// through onNewPlace like a geocoded result, so a missing extra yields null and is ignored
		// there. The method returns false in every case, whether or not it handled the result.
		if (requestCode == 12345 && data != null) {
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

}
