/*
 * Shows and edits the "business" travel profile, which holds a default payment method and an
 * invoice email. onCreate loads the profile from the orders API and fills the screen. Picking a
 * payment in PaymentActivity replaces the token and its display name. A "SAVE_BUSINESS_CLICKED"
 * broadcast sends the current email and token back to the server and closes the screen once the
 * update succeeds. The fields token, paymentName and email are shared state, written by the load,
 * the picker result and the receiver.
 */
package com.synelia.taxiexchange.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.synelia.api2.Api;
import com.synelia.async.NetworkSubscriber;
import com.synelia.models.TravelProfile;
import com.synelia.models.TravelProfileRequest;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.utils.SetFont;
import com.synelia.taxiexchange.widgets.HeaderWidget;
import com.synelia.utils.ObservableUtils;

import java.util.ArrayList;
import java.util.Arrays;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.functions.Action0;

@ContentView(R.layout.travel_settings)
public class TravelBusinessActivity extends BaseActivity {
    @InjectView(R.id.header)
    private HeaderWidget headerWidget;
    @InjectView(R.id.configure_title)
    private TextView configureTitle;
    @InjectView(R.id.monthly_travel_selection)
    private RelativeLayout monthlyTravelSelection;
    @InjectView(R.id.invoice_email)
    private EditText invoiceEmail;
    @InjectView(R.id.default_payment_value)
    private TextView defaultPayment;
    @InjectView(R.id.loading)
    private ProgressBar loading;

    @Inject
    private PreferencesStorage preferencesStorage;

    /**
     * paymentName is the label shown for the chosen payment, and token identifies that payment to
     * the server; email holds the invoice address.
     */
    String paymentName;
    String email;
    String token;
    /**
     * Profile name passed to both the get and update calls.
     */
    String business = "business";

    TravelProfileRequest travelProfileRequest;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    dialogCloseReceiver dialogCloseReceiver;
    @Inject
    private Api api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        headerWidget.initialize(this, preferencesStorage , "single_mode", true,
                new ArrayList<String>(Arrays.asList(new String[] { getResources().getString(R.string.settings_travel_business) })),
                null, null);
        initFont();
        getTravelProfile(business);

        monthlyTravelSelection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the payment picker under request code 50 and passes the current label as
                // selectedCard; the result comes back through onActivityResult as "token" and
                // "text".
                startActivityForResult(
                        new Intent(TravelBusinessActivity.this, PaymentActivity.class).putExtra("key", 3)
                                .putExtra("finishOnSelectMethod", true).putExtra("comeFromTravel", true)
                                .putExtra("selectedCard", paymentName), 50);

            }
        });

        dialogCloseReceiver = new dialogCloseReceiver();
        registerReceiver(dialogCloseReceiver, new IntentFilter("SAVE_BUSINESS_CLICKED"));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked. Any returned data replaces token and label, while a
        // result with null data keeps the current choice.
        if (data != null) {
            token = data.getStringExtra("token");
            paymentName = data.getStringExtra("text");
            defaultPayment.setText(paymentName);
        }
    }

    private void getTravelProfile(String travelProfile) {

        // Progress is shown on subscribe and hidden on completion. RxJava never calls both
        // onCompleted and onError, so onError also hides the bar.
        api.getOrdersApi().getTravelProfile(travelProfile).compose(ObservableUtils.applyIoSchedulers())
                .doOnSubscribe(new Action0() {

                    @Override
                    public void call() {
                        showProgress();
                    }
                }).doOnCompleted(new Action0() {

                    @Override
                    public void call() {
                        hideProgress();
                    }
                }).subscribe(new NetworkSubscriber<TravelProfile>(this) {


                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideProgress();
                    }

                    @Override
                    public void onNext(TravelProfile travelProfles) {
                        Log.d("orderplan", "orderplan");

                        email = travelProfles.getEmails();
                        token = travelProfles.getCustomerCardtoken();
                        // A non-null, non-empty token shows and stores the card text. A null or
                        // empty token ("") falls back to "CASH" as both label and stored value.
                        if (token != null && (token == null || !token.equals(""))) {
                            defaultPayment.setText(travelProfles.getCustomerCardText());
                            paymentName = travelProfles.getCustomerCardText();
                            preferencesStorage.storeTravelBusiness(paymentName);
                        } else {
                            defaultPayment.setText("CASH");
                            paymentName = "CASH";
                            preferencesStorage.storeTravelBusiness(paymentName);
                        }
                        invoiceEmail.setText(travelProfles.getEmails());

                    }
                });
    }

    private void updateTravelProfile(TravelProfileRequest travelProfileRequest, String travelProfile) {

        api.getOrdersApi().updateTravelProfile(travelProfileRequest, travelProfile)
                .compose(ObservableUtils.applyIoSchedulers()).doOnSubscribe(new Action0() {

                    @Override
                    public void call() {
                        showProgress();
                    }
                }).doOnCompleted(new Action0() {

                    @Override
                    public void call() {
                        hideProgress();
                    }
                }).subscribe(new NetworkSubscriber<TravelProfile>(this) {


                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideProgress();
                    }

                    @Override
                    public void onNext(TravelProfile travelProfles) {
                        Log.d("orderplan", "orderplan");

                        email = travelProfles.getEmails();
                        token = travelProfles.getCustomerCardtoken();
                        if (token != null && (token == null || !token.equals(""))) {
                            defaultPayment.setText(travelProfles.getCustomerCardText());
                            paymentName = travelProfles.getCustomerCardText();
                            preferencesStorage.storeTravelBusiness(paymentName);
                        } else {
                            defaultPayment.setText("CASH");
                            paymentName = "CASH";
                            preferencesStorage.storeTravelBusiness(paymentName);
                        }
                        invoiceEmail.setText(travelProfles.getEmails());
                        // The screen closes only after a successful update; on error it stays open
                        // and the user's edits remain.
                        finish();
                    }
                });
    }

    private void showProgress() {
        loading.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        loading.setVisibility(View.GONE);
    }

    /**
     * Reads the email from the text field when the broadcast arrives and pairs it with the last
     * token set by either the load or the picker.
     */
    class dialogCloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            email = invoiceEmail.getText().toString();
            travelProfileRequest = new TravelProfileRequest(email, token);
            updateTravelProfile(travelProfileRequest, business);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this the receiver registered in onCreate would remain registered after the
        // activity is gone.
        unregisterReceiver(dialogCloseReceiver);
    }

    private void initFont() {
        SetFont.setNeoSansCyrRegular(this, defaultPayment);
        SetFont.setNeoSansCyrRegular(this, configureTitle);
        SetFont.setNeoSansCyrRegular(this, this.invoiceEmail);
    }

}
