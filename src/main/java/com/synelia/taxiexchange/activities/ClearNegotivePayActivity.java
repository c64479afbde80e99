/*
 * Collects payment for a negative balance whose amount and currency come from the intent extras.
 * It loads the customer's saved payment methods from the server and lets the user pick one or add
 * a card. It then sends a clear-outstanding request with the chosen card token and the currency.
 * The shared methods list always ends with the ADD_CARD row. Positions from the adapter index
 * straight into that list: the save handler records the chosen index and token, and tapping the
 * last row swaps the page for the payment widget. A "FINISH_ACTIVITY" broadcast closes the screen;
 * its receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.synelia.taxiexchange.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.synelia.api2.Api;
import com.synelia.async.NetworkSubscriber;
import com.synelia.models.CustomerPaymentMethod;
import com.synelia.models.OutStanding;
import com.synelia.models.OutStandingRequest;
import com.synelia.navigation.MyLocationProvider;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.adapters.PaymentMethodAdapter;
import com.synelia.taxiexchange.utils.SetFont;
import com.synelia.taxiexchange.widgets.HeaderWidget;
import com.synelia.taxiexchange.widgets.PaymentWidget;
import com.synelia.taxiexchange.widgets.nonscrollablelistview.ExpandableListView;
import com.synelia.utils.ObservableUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.functions.Action0;

@ContentView(R.layout.activity_clear_payment)
public class ClearNegotivePayActivity extends BaseActivity {

	@InjectView(R.id.total_payment_title)
	private TextView totalPaymentTitle;

	@InjectView(R.id.loading)
	private ProgressBar loading;

	@InjectView(R.id.header)
	private HeaderWidget headerWidget;

	@InjectView(R.id.select_payment_firstPage)
	private RelativeLayout selectPaymentFirstPage;
	private PaymentMethodAdapter adapter;
	/**
	 * Server methods in order, followed by ADD_CARD. Both the save handler and the click listener
	 * treat adapter positions as indices into this list.
	 */
	private List<CustomerPaymentMethod> methods;

	@Inject
	private Api api;

	/**
	 * Row built in onCreate with the localized add-card label, and always appended as the last
	 * entry of methods.
	 */
	private CustomerPaymentMethod ADD_CARD;

	@InjectView(R.id.payment_methods)
	private ExpandableListView paymentsMethodList;

	@InjectView(R.id.payment_widget)
	private PaymentWidget paymentWidget;

	@Inject
	MyLocationProvider myLocationProvider;

	@Inject
	private PreferencesStorage preferencesStorage;

	@InjectView(R.id.negative_value)
	private TextView negativeValue;

	@InjectView(R.id.pay_button)
	private TextView payButton;

	private int currentValue = 0;
	private String currentCurrency = "";

	/**
	 * Holds only currentCurrency and is sent with the clear request.
	 */
	ArrayList<String> currenciesList;

	/**
	 * Token of the chosen method, set by the save handler and sent by clearOutStanding.
	 */
	private String cardToken = "";
	ActivityFinishReceiver activityFinishReceiver;

	/**
	 * Index into methods of the chosen entry; -1 means none, and the pay button refuses to proceed
	 * until the save handler sets it.
	 */
	private int selectedStatus = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		headerWidget.initialize(
				this,
				preferencesStorage,
				"single_mode",
				false,
				new ArrayList<String>(Arrays.asList(getResources().getString(
						R.string.payment_required))), null, null);

		currenciesList = new ArrayList<String>();
		currentValue = getIntent().getExtras().getInt("currentValue");
		currentCurrency = getIntent().getExtras().getString("currentCurrency");

		currenciesList.add(currentCurrency);
		// The amount is shown without its sign behind a fixed minus, so currentValue -25 with
		// "USD" displays "-USD 25", and so would 25.
		negativeValue.setText("-" + currentCurrency + " "
				+ Math.abs(currentValue));
		// Must exist before init, which puts it in the list as the only entry shown until the
		// server answers.
		ADD_CARD = new CustomerPaymentMethod("", "", getResources().getString(
				R.string.add_credit_card));
		adapter = new PaymentMethodAdapter(ClearNegotivePayActivity.this);

		// init shows only the add-card row, and paymentMethodList then replaces the list with the
		// server's methods.
		init();
		initFont();
		paymentMethodList();

		payButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectedStatus == -1) {
					Toast.makeText(
							ClearNegotivePayActivity.this,
							getResources().getString(
									R.string.select_payment_method),
							Toast.LENGTH_SHORT).show();
				} else {
					clearOutStanding();
				}
			}
		});

		activityFinishReceiver = new ActivityFinishReceiver();
		ClearNegotivePayActivity.this.registerReceiver(
				activityFinishReceiver, new IntentFilter("FINISH_ACTIVITY"));
	}

	private void init() {
		methods = new ArrayList<CustomerPaymentMethod>();
		methods.add(ADD_CARD);

		// msg.what is the position the adapter reports. It becomes both the selected index and the
		// source of the token, and the list is redrawn with that row checked.
		Handler.Callback hc_save = new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				Log.d("reali_save", "handleMessage = " + msg.what);
				selectedStatus = msg.what;
				cardToken = methods.get(msg.what).getToken();
				refreshPaymentMethodList(msg.what);
				// Returning false lets the Handler also run its own handleMessage after this
				// callback.
				return false;
			}
		};

		adapter.addAll(methods);
		adapter.setOnSaveClickedHandler(new Handler(hc_save));
		adapter.setOnButtonClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// the last entry is the "add credit card" item
				if (position == methods.size() - 1) {
					selectPaymentFirstPage.setVisibility(View.GONE);
					paymentWidget.setVisibility(View.VISIBLE);

					paymentWidget
							.initialize(ClearNegotivePayActivity.this,
									preferencesStorage, myLocationProvider);
					paymentWidget.clearCache();

				}

			}

		});

		paymentsMethodList.setAdapter(adapter);
	}

	
	/**
	 * Rebuilds the adapter from methods, marks position checked and reattaches it to the list.
	 */
	private void refreshPaymentMethodList(int checked) {

		adapter.clear();
		adapter.addAll(methods);
		adapter.checkedSetting(checked);
		adapter.notifyDataSetChanged();
		paymentsMethodList.setAdapter(adapter);
	}
	
	/**
	 * Returns from the widget to the list page and fetches the methods again so the list matches
	 * the server.
	 */
	public void hidePaymentWidget() {
		paymentWidget.setVisibility(View.GONE);
		selectPaymentFirstPage.setVisibility(View.VISIBLE);
		paymentMethodList();
	}

	/**
	 * Progress shows on subscribe. onNext replaces methods, keeping ADD_CARD last, and onCompleted
	 * pushes the list into the adapter. On error only the progress is hidden, so the previous list
	 * stays as it was.
	 */
	private void paymentMethodList() {
		api.getOrdersApi().getCustomerPaymentMethod()
				.compose(ObservableUtils.<List<CustomerPaymentMethod>> applyIoSchedulers())
				.doOnSubscribe(new Action0() {
					@Override
					public void call() {
						showProgress();
					}
				}).doOnCompleted(new Action0() {
					@Override
					public void call() {
						
						hideProgress();
						adapter.clear();
						adapter.addAll(methods);
						adapter.notifyDataSetChanged();
						paymentsMethodList.setAdapter(adapter);
					}
				}).subscribe(new NetworkSubscriber<List<CustomerPaymentMethod>>(this) {
					@Override
					public void onError(Throwable e) {
						super.onError(e);
						hideProgress();
					}

					@Override
					public void onNext(List<CustomerPaymentMethod> paymentMethods) {
						// For example, two server methods land at indices 0 and 1, with ADD_CARD
						// at 2.
						methods.clear();
						for (int i = 0; i < paymentMethods.size(); i++) {
							methods.add(paymentMethods.get(i));
						}
						methods.add(ADD_CARD);
 					}
				});
	}

	
	/**
	 * Sends the chosen token with the currency list. Completion hides progress and closes the
	 * screen, an error shows a retry toast and keeps the screen open, and the returned
	 * outstandings are only logged.
	 */
	private void clearOutStanding() {
		Log.d("currentToekn", cardToken);
		OutStandingRequest outStandingRequest = new OutStandingRequest(
				cardToken, currenciesList);

		api.getOrdersApi().clearOutStandings(outStandingRequest)
				.compose(ObservableUtils.<List<OutStanding>> applyIoSchedulers())
				.doOnSubscribe(new Action0() {
					@Override
					public void call() {
						showProgress();
					}
				}).doOnCompleted(new Action0() {
					@Override
					public void call() {
						hideProgress();
						finish();
					}
				}).subscribe(new NetworkSubscriber<List<OutStanding>>(this) {
					@Override
					public void onError(Throwable e) {
						super.onError(e);
						hideProgress();
						Toast.makeText(ClearNegotivePayActivity.this,
								"Please try again", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onNext(List<OutStanding> outStandings) {
						Log.d("outstandingsre",
								String.valueOf(outStandings.size()));

					}
				});
		
	}

	/**
	 * Finishes the activity when the "FINISH_ACTIVITY" broadcast arrives.
	 */
	class ActivityFinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("finishactivity", "finishactivity");
			finish();

		}

	}

	/**
	 * Paired with the registerReceiver call in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ClearNegotivePayActivity.this
				.unregisterReceiver(activityFinishReceiver);
	}

	private void initFont() {

		SetFont.setNeoSansCyrRegular(this, totalPaymentTitle);
		SetFont.setNeoSansCyrRegular(this, payButton);
	}

	private void showProgress() {
		loading.setVisibility(View.VISIBLE);
	}

	private void hideProgress() {
		loading.setVisibility(View.GONE);
	}

}
