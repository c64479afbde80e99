/*
 * Shows the approximated fare for each cab type for one booking and lets the user choose the types
 * before moving on to the details screen. On a fresh start the activity restarts loader 0.
 * FareInfoLoader builds its request from a PreOrder and fetches fare info off the main thread.
 * onLoadFinished then fills the adapter, picks the country code and keeps the result. After
 * recreation, the saved fare info and selected types are replayed through onLoadFinished instead
 * of loading again. Tapping next builds an Order from the same fields and starts
 * BookingDetailsActivity for a result; a RESULT_ORDER_SENT reply closes this screen and passes
 * that result on.
 */
package com.synelia.taxiexchange.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.google.inject.Inject;
import com.synelia.activities.OnSaveInstanceStateEvent;
import com.synelia.entity.Order;
import com.synelia.entity.Place;
import com.synelia.fare.ApproximatedFareForType;
import com.synelia.fare.ApproximatedFareInfo;
import com.synelia.navigation.GenerateStringDistanceFromMeters;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.adapters.CabTypesAdapter;
import com.synelia.taxiexchange.api.OrderManager;
import com.synelia.taxiexchange.api.PreOrder;
import com.synelia.taxiexchange.widgets.HeaderWidget;
import com.synelia.utils.AdapterFiller;
import com.synelia.widget.ToastFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;

import roboguice.content.RoboAsyncTaskLoader;
import roboguice.event.Observes;
import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

/**
 * Shows the available cab types with their approximated fares and lets the
 * user pick the ones to book.
 */
@ContentView(R.layout.activity_booking_summary)
public class BookingSummaryActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<ApproximatedFareInfo>, TextWatcher {

	/**
	 * Holds the cab type rows and the user's selection. createOrder and the saved-state methods
	 * read the selection from here.
	 */
	@Inject
	private CabTypesAdapter cabTypesAdapter;

	/**
	 * Hidden once the details screen is launched, and shown again in onResume when this screen
	 * comes back.
	 */
	@InjectView(R.id.btnSubmitLayout)
	private RelativeLayout mOk2;
	/**
	 * Compared against "p2p" and "hourly" to decide which extra fields are read, sent in the
	 * PreOrder and put on the Order.
	 */
	@InjectExtra(value = "order_type")
	private String bookingType;

	@InjectExtra("pickup_address")
	private Place pickup;

	/**
	 * Set only for "p2p" bookings, from the "destination_address" extra.
	 */
	private Place destination;
	/**
	 * Set only for "hourly" bookings; days_in_full_package is filled only when this equals "FULL
	 * DAY".
	 */
	private String packageType;
	private int days_in_full_package;
	private String ASAP;
	/**
	 * Zero means no requested time, so createOrder leaves the pickup time unset. A saved value
	 * replaces the injected extra on recreation.
	 */
	@InjectExtra(value = "pickup_time")
	private long pickupTime;

	@InjectView(R.id.header)
	private HeaderWidget headerWidget;

	@InjectView(R.id.cab_types_list)
	ListView cabTypeListView;

	/**
	 * The last non-null loader result, saved in the state bundle so that recreation can skip the
	 * network load.
	 */
	private ApproximatedFareInfo approximatedFareInfo;
	@Inject
	private AdapterFiller<ApproximatedFareForType> cabTypesFiller;

	@Inject
	private ToastFactory toastFactory;

	@Inject
	private PreferencesStorage preferencesStorage;
	@Inject
	private GenerateStringDistanceFromMeters generateStringDistanceFromMeters;
	private static final String KEY_PICKUP_TIME = "pickup_time";
	public static final String KEY_FARE_INFO = "fare_info";
	public static final String KEY_SELECTED_TYPES = "key_selected_types";
	/**
	 * Request code handled in onActivityResult in the same way as FROM_DETAILS_ACTIVITY.
	 */
	public static final int WAIT_FOR_SMS_ACTIVITY = 12;

	public static final int FROM_DETAILS_ACTIVITY = 9899;
	/**
	 * Result code that ends this screen and is set as this activity's own result for its caller.
	 */
	public static final int RESULT_ORDER_SENT = 919;

	/**
	 * Set in onLoadFinished and forwarded to the details screen as "country_code".
	 */
	private String countryPhoneCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The list stays hidden until onLoadFinished receives at least one cab type; the empty
		// view covers the meantime.
		cabTypeListView.setFocusable(false);
		cabTypeListView.setEmptyView(findViewById(R.id.cab_types_empty));
		cabTypeListView.setAdapter(cabTypesAdapter);
		cabTypeListView.setVisibility(View.GONE);

		if (bookingType.equals("p2p")) {
			destination = getIntent().getParcelableExtra("destination_address");
		}

		if (bookingType.equals("hourly")) {
			packageType = getIntent().getStringExtra("package_type");

			// The day count arrives as a string and is parsed, so "3" becomes 3.
			if (packageType.equals("FULL DAY")) {
				String days = getIntent().getStringExtra("DAYS_IN_FULL");
				days_in_full_package = Integer.parseInt(days);

			}

		}

		cabTypesAdapter.setCurrentDate(pickupTime);

		headerWidget.initialize(this, preferencesStorage,
				"single_mode", true,
				new ArrayList<String>(Arrays.asList(getResources().getString(
						R.string.title_booking_summary))), null, null);

		// Restore path: the saved pickup time replaces the extra, and the adapter date is set
		// again to match it before the rows are refilled.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(KEY_PICKUP_TIME)) {
				pickupTime = savedInstanceState.getLong(KEY_PICKUP_TIME);
			}

			ApproximatedFareInfo approximatedFareInfo = (ApproximatedFareInfo) savedInstanceState
					.getSerializable(KEY_FARE_INFO);

			cabTypesAdapter.setCurrentDate(pickupTime);
			// The loader argument is unused by onLoadFinished, so null is passed to replay the
			// stored data. A null fare info is ignored there.
			onLoadFinished(null, approximatedFareInfo);

			// The saved selection is reapplied only when there are two or more types; with one
			// type or none it is dropped.
			if (approximatedFareInfo != null
					&& approximatedFareInfo.getTypes().size() > 1)
				cabTypesAdapter
						.setSelectedTypes((Collection<String>) savedInstanceState
								.getSerializable(KEY_SELECTED_TYPES));

			if (savedInstanceState.getSerializable(KEY_SELECTED_TYPES) != null)
				Log.d("BookingSummary; onCreate", savedInstanceState
						.getSerializable(KEY_SELECTED_TYPES).toString());
		} else {
			// Only a fresh start contacts the server; loader id 0 creates a FareInfoLoader through
			// onCreateLoader.
			getSupportLoaderManager().restartLoader(0, null, this);
		}

	}

	/**
	 * Takes a View so it fits a click handler signature; it only delegates to okBtnClicked.
	 */
	public void nextClicked(View v) {
		okBtnClicked();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(getBaseContext(),
				"YOUR_FACEBOOK_APP_ID");
		mOk2.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Finishes first, then picks the exit animation: Arabic uses the mirrored pair, to match a
		// right-to-left layout.
		finish();

		if (Locale.getDefault().getLanguage().equals("ar"))
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
		else
			overridePendingTransition(R.anim.left_in, R.anim.right_out);

	}

	private void okBtnClicked() {

		// With nothing selected, the user gets a toast and stays on this screen.
		if (!cabTypesAdapter.isAnyTypeOfTaxiSelected()) {
			toastFactory
					.generate(
							getResources()
									.getString(R.string.no_cabs_selected),
							Toast.LENGTH_SHORT).show();

		} else {

			Intent i = new Intent(BookingSummaryActivity.this,
					BookingDetailsActivity.class);

			Order order = createOrder();
			i.putExtra("order", order);

			i.putExtra("country_code", countryPhoneCode);

			// Started for a result so that a RESULT_ORDER_SENT reply can close this screen as
			// well.
			startActivityForResult(i, FROM_DETAILS_ACTIVITY);
			overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
			mOk2.setVisibility(View.INVISIBLE);

		}
	}

	/**
	 * Mirrors the fields onCreateLoader puts on the PreOrder, and adds the selected cab types,
	 * copied into a new list. For example, with an hourly "FULL DAY" booking of 2 days and
	 * pickupTime 0, the order gets the package and 2 days but no requested pickup time.
	 */
	private Order createOrder() {
		Order order = new Order();
		order.setBookingType(bookingType);
		order.setCabTypes(new ArrayList<String>(cabTypesAdapter
				.getSelectedCabTypes()));
		order.setStartLocation(pickup);

		if (bookingType.equals("p2p")) {
			order.setEndLocation(destination);
		}
		if (bookingType.equals("hourly")) {
			order.setPackageType(packageType);
			if (packageType.equals("FULL DAY")) {
				order.setDays(days_in_full_package);
			}

		}

		if (pickupTime != 0) {
			order.setRequestedPickupTime(pickupTime);
		}
		return order;

	}

	/**
	 * approximatedFareInfo is null until the first successful load; onCreate then replays null,
	 * which onLoadFinished skips.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(KEY_PICKUP_TIME, pickupTime);
		outState.putSerializable(KEY_SELECTED_TYPES,
				(Serializable) cabTypesAdapter.getSelectedCabTypes());
		outState.putSerializable(KEY_FARE_INFO, approximatedFareInfo);

	}

	/**
	 * Observes the RoboGuice save-state event and writes the selected types into that event's
	 * bundle as well.
	 */
	public void onStoreCabTypes(
			@Observes OnSaveInstanceStateEvent onSaveInstanceStateEvent) {
		android.os.Bundle outState = onSaveInstanceStateEvent.getOutState();
		outState.putSerializable(KEY_SELECTED_TYPES,
				(Serializable) cabTypesAdapter.getSelectedCabTypes());
	}

	/**
	 * Builds the fare request from the same booking fields as createOrder. The id and args are not
	 * read.
	 */
	@Override
	public Loader<ApproximatedFareInfo> onCreateLoader(int id, Bundle args) {
		final PreOrder preOrder = new PreOrder();
		preOrder.setBookingType(bookingType);
		preOrder.setOrigin(pickup);

		if (bookingType.equals("p2p"))
			preOrder.setDestination(destination);

		if (bookingType.equals("hourly")) {
			preOrder.setPackageType(packageType);

			if (packageType.equals("FULL DAY")) {
				preOrder.setDays(days_in_full_package);
			}

		}

		return new FareInfoLoader(this, preOrder);
	}

	/**
	 * Null data, which the loader returns when the fetch throws, leaves the list, country code and
	 * stored result untouched.
	 */
	@Override
	public void onLoadFinished(Loader<ApproximatedFareInfo> loader,
			ApproximatedFareInfo data) {

		if (data != null) {
			float density = getResources().getDisplayMetrics().density;

			// For example, three types show the list and fill three rows; an empty list hides it
			// so the empty view appears.
			if (data.getTypes().size() > 0) {
				cabTypeListView.setVisibility(View.VISIBLE);
				cabTypesFiller.fill(cabTypesAdapter, data.getTypes());
				cabTypesAdapter.notifyDataSetChanged();

			} else {
				cabTypeListView.setVisibility(View.GONE);
			}

			// Uses the server-supplied code when present, otherwise the country_code_prefix string
			// resource.
			if (data.getCountryCode() != null) {
				countryPhoneCode = data.getCountryCode();
			} else {
				countryPhoneCode = getResources().getString(
						R.string.country_code_prefix);
			}

			approximatedFareInfo = data;
		}
	}

	/**
	 * Hides the list when the adapter holds exactly one row.
	 */
	private void setSingleCabFareDetails() {
		if (cabTypesAdapter.getCount() == 1) {
			cabTypeListView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onLoaderReset(Loader<ApproximatedFareInfo> loader) {
		// do nothing
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// nothing to do
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// nothing to do
	}

	@Override
	public void afterTextChanged(Editable s) {
		// nothing to do
	}

	/**
	 * Always returns false.
	 */
	public boolean isFutureDate() {

		return false;

	}

	/**
	 * Static, so it keeps no reference to the activity; the Context is passed in and OrderManager
	 * is injected.
	 */
	public static class FareInfoLoader extends
			RoboAsyncTaskLoader<ApproximatedFareInfo> {

		private PreOrder preOrder;

		@Inject
		private OrderManager orderManager;

		public FareInfoLoader(Context context, final PreOrder preOrder) {
			super(context);
			this.preOrder = preOrder;
		}

		@Override
		protected void onStartLoading() {
			super.onStartLoading();
			// No result is cached in the loader, so every start triggers a new fetch.
			forceLoad();
		}

		@Override
		public ApproximatedFareInfo loadInBackground() {
			ApproximatedFareInfo info = null;
			try {

				// Any exception from the request is swallowed and null is returned, which
				// onLoadFinished treats as nothing to show.
				info = orderManager.getApproximatedOrderData(preOrder, null);

			} catch (Exception e) {
				// ignore
			}
			return info;
		}

	}

	/**
	 * Either request code combined with RESULT_ORDER_SENT sets that result and finishes. Every
	 * other pair goes to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == WAIT_FOR_SMS_ACTIVITY
				&& resultCode == RESULT_ORDER_SENT) {
			setResult(RESULT_ORDER_SENT);
			finish();
		} else if (requestCode == FROM_DETAILS_ACTIVITY
				&& resultCode == RESULT_ORDER_SENT) {
			setResult(RESULT_ORDER_SENT);
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
