/*
 * Lists the refer-driver history and refreshes it when order broadcasts arrive. initLoader starts
 * DriversLoader, which fetches the history off the main thread. A progress dialog opened in
 * onCreateLoader stays up until onLoadFinished fills the adapter or shows the empty-history view.
 * While the fragment is resumed, a receiver restarts that same loader on any of five order actions
 * and, for an accepted order, opens its tracking screen.
 */
package com.synelia.taxiexchange.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.inject.Inject;
import com.synelia.entity.Order;
import com.synelia.entity.ReferDriver;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.activities.Intents;
import com.synelia.taxiexchange.adapters.DriversAdapter;
import com.synelia.taxiexchange.api.ReferDriverManager;
import com.synelia.taxiexchange.gcm.GcmMessageHandler;
import com.synelia.utils.AdapterFiller;

import java.util.List;

import roboguice.content.RoboAsyncTaskLoader;
import roboguice.fragment.RoboListFragment;

public class DriversListFragment extends RoboListFragment implements LoaderManager.LoaderCallbacks<List<ReferDriver>> {

	@Inject private DriversAdapter driversAdapter;
	@Inject private AdapterFiller<ReferDriver> driverAdapterFiller;
	/**
	 * A single receiver instance is registered in onResume and unregistered in onPause; the two
	 * calls must stay paired, since unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	private Receiver receiver = new Receiver();
	ProgressDialog progDialog;
	LinearLayout layout;
	Button newBooking;
	
	public void onResume(){
		
		super.onResume();
		IntentFilter intentFliter=new IntentFilter();
		intentFliter.addAction("com.synelia.customer.ACCEPTED");
		intentFliter.addAction("com.synelia.customer.END_JOURNEY");
		intentFliter.addAction("com.synelia.customer.START_JOURNEY");
		intentFliter.addAction("com.synelia.customer.ELAPSE");
		intentFliter.addAction("com.synelia.customer.NOSERVICE");
		// Only senders holding the order broadcast permission can reach this receiver.
		getActivity().registerReceiver(receiver, intentFliter, GcmMessageHandler.ORDER_BROADCAST_PERMISSION, null);
	}

	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(receiver);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setListAdapter(driversAdapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// Loader id 0 is the same id the receiver restarts, so a restart replaces this load.
		getLoaderManager().initLoader(0, null, this);
		// Looked up among the activity's views, not this fragment's, so the activity layout must
		// contain no_driver_history.
		layout = (LinearLayout)getActivity().findViewById(R.id.no_driver_history);
	}
	
	public static class DriversLoader extends RoboAsyncTaskLoader<List<ReferDriver>> {
		@Inject private ReferDriverManager referDriverManager;

		public DriversLoader(Context context) {
			super(context);
		}

		@Override
		protected void onStartLoading() {
			super.onStartLoading();
			// No cached result is kept, so each start fetches the history again.
			forceLoad();
		}

		@Override
		public List<ReferDriver> loadInBackground() {
	
			try {
				return referDriverManager.getHistory();
			} catch (Exception e) {
				Log.e(this.getClass().getName(), "Something wrong during downloading the refer history", e);
			}
			
			// null marks a failed fetch; onLoadFinished then shows the empty view.
			return null;
		}

	}
	
	private class Receiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			getLoaderManager().restartLoader(0, null, DriversListFragment.this);
			
			if(intent.getAction().equals("com.synelia.customer.ACCEPTED"))
			{
			// ACCEPTED broadcasts must carry an Order parcelable under "order"; without it the
			// next line throws.
			final Order order = (Order) intent.getParcelableExtra("order");
		  	final long orderId = order.getOrderId();
		   
		  	Intents.openTrackingActivity(context,orderId);
		  	
			}
		
		}
		
	}	

	@Override
	public Loader<List<ReferDriver>> onCreateLoader(int id, Bundle args) {
		// A restart while loading replaces the dialog, so the earlier one must not stay behind.
		if (progDialog != null) progDialog.dismiss();
		progDialog=ProgressDialog.show(getActivity(), "", "Loading refer history");
		return new DriversLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<List<ReferDriver>> loader, List<ReferDriver> data) {
		if (data != null) {
			// Both an empty list and a failed load (null) show the empty-history view; nothing
			// here hides it again.
			driverAdapterFiller.fill(driversAdapter, data);
			if(data.size()==0)
				layout.setVisibility(View.VISIBLE);
		} else {
			layout.setVisibility(View.VISIBLE);
		}
		progDialog.dismiss();
	}
	
	public void onLoaderReset(Loader<List<ReferDriver>> loader) {
		
	}
	
}
