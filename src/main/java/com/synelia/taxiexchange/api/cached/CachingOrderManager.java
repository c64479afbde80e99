/*
 * Serves the order list cache-first: getOrders emits the orders stored by DatabaseHelper, then
 * fetches fresh orders through OrderManager. The fetched list replaces the stored rows, and a
 * "fetched" flag is then set in SharedPreferences. That flag decides whether an empty stored list
 * is emitted, and clearCachingIndicator resets it. Single-order fetches and cancellations also
 * write the order into the database.
 */
package com.synelia.taxiexchange.api.cached;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.synelia.entity.Order;
import com.synelia.entity.json.JsonArrayParser;
import com.synelia.entity.json.OrderJsonParser;
import com.synelia.http.HttpHandler;
import com.synelia.taxiexchange.api.OrderManager;
import com.synelia.taxiexchange.database.DatabaseHelper;
import com.synelia.taxiexchange.widgets.MenuUtility;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

@Singleton
public class CachingOrderManager {

	@Inject DatabaseHelper dbHelper;
	@Inject OrderManager orderManager;
	@Inject HttpHandler httpHandler;
	@Inject OrderJsonParser orderJsonParser;
	@Inject JsonArrayParser<Order> ordersArrayParser;
	@Inject SharedPreferences prefs;
	/**
	 * SharedPreferences key for the flag showing that a network fetch has filled the order table
	 * at least once.
	 */
	static final String ORDERS_ARE_FETCHED = "orders are fetched";

	@Inject public CachingOrderManager() {}

	public Observable<List<Order>> getOrders() {
		MenuUtility.setCachingSharedPref(prefs);
		// concat subscribes to the network source only after the database source completes, so
		// subscribers see cached orders first and fresh orders second.
		return Observable.concat(
				dbHelper.queryOrders()
						.flatMap(new Func1<List<Order>, Observable<List<Order>>>() {
							@Override
							public Observable<List<Order>> call(List<Order> orders) {
								Log.d("ordernumbersview1", String.valueOf(orders.size()));
								// An empty table before any fetch means "nothing cached yet" and
								// is skipped; after a fetch it is a real empty result and is
								// emitted. On a first launch with an empty table and the flag
								// false, only the network list arrives.
								return orders.isEmpty() && !ordersAreFetched() ? Observable.<List<Order>>empty() : Observable.just(orders);
							}
						}),
				networkOrders().doOnNext(new Action1<List<Order>>() {
					@SuppressLint("CommitPrefEdits")
					@Override public void call(List<Order> orders) {
						Log.d("ordernumbersview2", String.valueOf(orders.size()));
						// The table is replaced before the flag is set, so the flag is never true
						// without a completed store; commit() writes synchronously.
						dbHelper.clearAndInsertOrders(orders);
						prefs.edit().putBoolean(ORDERS_ARE_FETCHED, true).commit();
					}
				}));
	}

	/**
	 * Nothing runs until subscription; the blocking OrderManager call then emits one list and
	 * completes, or reports any exception through onError.
	 */
	@NotNull Observable<List<Order>> networkOrders() {
		return Observable.create(new Observable.OnSubscribe<List<Order>>() {
			@Override public void call(Subscriber<? super List<Order>> subscriber) {
				try {
					List<Order> orders = orderManager.getOrders();
					Log.d("ordernumbersview3", String.valueOf(orders.size()));
					subscriber.onNext(orders);
					subscriber.onCompleted();
				} catch (Exception e) {
					subscriber.onError(e);
				}
			}
		});
	}

	@NotNull
	public Order getOrderById(long orderId) throws IOException, JSONException {
		Order order = orderManager.getOrderById(orderId);
		dbHelper.insert(order);
		return order;
	}

	public void cancelOrder(Order order, String reasonId, String state_name) throws IOException, JSONException {
		orderManager.cancelOrder(order.getOrderId(), reasonId, state_name);
		// The order is stored only if cancelOrder returns without throwing, and it is stored as
		// the caller passed it.
		dbHelper.insert(order);
	}

	boolean ordersAreFetched() {
		return prefs.getBoolean(ORDERS_ARE_FETCHED, false);
	}

	public void clearCachingIndicator() {
		// Guarded because prefs is injected and may still be null when this is called.
		if (prefs != null) prefs.edit().putBoolean(ORDERS_ARE_FETCHED, false).commit();
	}
}
