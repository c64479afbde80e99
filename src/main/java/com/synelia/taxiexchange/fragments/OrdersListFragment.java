/*
 * Shows the user's orders as a list and fills the injected adapter from two sources. The cached
 * order manager fills it once when the view is created, and the local database fills it on each
 * resume. While resumed, the fragment listens for order-status broadcasts guarded by a permission
 * and re-queries the database on each one. An acceptance broadcast also opens tracking for the
 * accepted order. The progress dialog is created in onActivityCreated, and the cached-orders
 * subscriber dismisses it on success or error, so those callbacks depend on it having been set.
 */
package com.synelia.taxiexchange.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.synelia.async.BaseSubscriber;
import com.synelia.entity.Order;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.activities.Intents;
import com.synelia.taxiexchange.adapters.OrdersAdapter;
import com.synelia.taxiexchange.api.cached.CachingOrderManager;
import com.synelia.taxiexchange.database.DatabaseHelper;
import com.synelia.taxiexchange.gcm.GcmMessageHandler;
import com.synelia.utils.AdapterFiller;

import java.util.List;
import java.util.Locale;

import roboguice.fragment.RoboListFragment;

import rx.android.observables.AndroidObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrdersListFragment extends RoboListFragment {
    
    private static final String TAG = OrdersListFragment.class.getSimpleName();

    @Inject CachingOrderManager cachedOrderManager;
    @Inject DatabaseHelper dbHelper;
    @Inject AdapterFiller<Order> orderAdapterFiller;
    @Inject OrdersAdapter ordersAdapter;

    Button newBooking;
    LinearLayout noBookingLayout;

    ProgressDialog progDialog;

    /**
     * One receiver instance is kept so that the same object registered in onResume can be
     * unregistered in onPause.
     */
    private Receiver receiver = new Receiver();
    
    
    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.synelia.customer.ACCEPTED");
        filter.addAction("com.synelia.customer.END_JOURNEY");
        filter.addAction("com.synelia.customer.START_JOURNEY");
        filter.addAction("com.synelia.customer.ELAPSE");
        filter.addAction("com.synelia.customer.NOSERVICE");
        filter.addAction("com.synelia.customer.CANCEL");

        // Database rows replace the adapter contents only when the list is non-empty, so an empty
        // query leaves whatever the cached load already showed. bindFragment ties delivery to this
        // fragment's lifecycle.
        AndroidObservable.bindFragment(this, dbHelper.queryOrders().subscribeOn(Schedulers.io())).subscribe(new BaseSubscriber<List<Order>>(){
        	@Override
        	public void onError(Throwable e) {
        		super.onError(e);
        		Log.e(TAG, "Error getting orders from database", e);
        	}
			@Override
			public void onNext(List<Order> orders) {
				if(orders != null && !orders.isEmpty()){
					orderAdapterFiller.fill(ordersAdapter, orders);
				}
			}
        });

        // Registering with the broadcast permission limits delivery to senders holding it. The
        // register here and the unregister in onPause keep the calls paired across each resume and
        // pause.
        getActivity().registerReceiver(receiver, filter, GcmMessageHandler.ORDER_BROADCAST_PERMISSION, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListAdapter(ordersAdapter);
        getListView().setDivider(null);
        
        // Unlike the resume query, this load shows the empty-bookings layout when the result is
        // null or has size 0. It also dismisses the progress dialog on both success and error.
        AndroidObservable.bindFragment(this, cachedOrderManager.getOrders())
        .subscribeOn(Schedulers.io())
        .subscribe(new BaseSubscriber<List<Order>>(){

            @Override
            public void onError(Throwable e) {
                super.onError(e);

                Log.e(TAG, "Error getting orders from database", e);
                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                progDialog.dismiss();
            }

            @Override
            public void onNext(List<Order> values) {
            	if(values!=null){
	                orderAdapterFiller.fill(ordersAdapter, values);	            	
	                if(values.size()==0){
	                	//Tell the user there are no bookings
	                	noBookingLayout.setVisibility(View.VISIBLE);
	                }
            	}else{
            		//Tell the user there are no bookings
            		noBookingLayout.setVisibility(View.VISIBLE);
            	}
            	progDialog.dismiss();
            }});
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		progDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_booking_history));
		
		//initialize the views
		noBookingLayout = (LinearLayout)getActivity().findViewById(R.id.no_bookings);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        final Order item = ordersAdapter.getItem(position);

        // Only upcoming orders open the tracking screen; tapping any other row does nothing.
        if (item.isUpcoming()) {
            Intents.openTrackingActivity(getActivity(), item.getOrderId(), true);
            // When the default language is Arabic, the enter and exit slide animations are
            // swapped.
            if(Locale.getDefault().getLanguage().equals("ar")){
            	getActivity().overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }else{
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);   	
            }
        }
    }

    private class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast runs a fresh query on the io scheduler and delivers rows on the main
            // thread, where the adapter is updated. Unlike onResume, this result is not bound to
            // the fragment lifecycle, and an empty list is passed to the filler as is.
            dbHelper.queryOrders()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new BaseSubscriber<List<Order>>(){

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    Log.e(TAG, "Error getting orders from database", e);
                }

                @Override
                public void onNext(List<Order> values) {
                    orderAdapterFiller.fill(ordersAdapter, values);
                }
            });

            // Only the acceptance action reads an "order" parcelable from the intent, and its id
            // opens tracking through the two-argument overload.
            if (intent.getAction().equals("com.synelia.customer.ACCEPTED")) {
                final Order order = (Order) intent.getParcelableExtra("order");
                long orderId = order.getOrderId();
                Intents.openTrackingActivity(context, orderId);
            }
        }
    }
}
