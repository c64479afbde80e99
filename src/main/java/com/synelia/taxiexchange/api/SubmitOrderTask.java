/*
 * Records an order's start and end as a recent trip in the local database. It then submits the
 * order with the chosen payment method and returns the new order id.
 */
package com.synelia.taxiexchange.api;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;
import com.synelia.api.DialogApiAsyncTask;
import com.synelia.entity.Order;
import com.synelia.taxiexchange.database.DatabaseHelper;

public class SubmitOrderTask extends
		DialogApiAsyncTask<Long> {

	@Inject
	OrderManager orderManager;
	@Inject
	DatabaseHelper databaseHelper;

	private Order order;
	private String selectedPayment;

	public SubmitOrderTask(Context context, Order order, String selectedPayment) {
		super(context);
		this.order = order;
		this.selectedPayment = selectedPayment;
	}

	public Long call() throws Exception {
		Log.d("ordersubmission", "Order is being submitted");
		
		// The recent entry is written before submission, so it remains even if submitNewOrder
		// throws.
		databaseHelper.insertRecent(order.getStartLocation(), order.getEndLocation());
		
		
		return orderManager.submitNewOrder(order,selectedPayment);
	}

	@Override
	protected void onSuccess(Long createdOrderId) throws Exception {
	}

}
