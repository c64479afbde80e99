/*
 * Loads, shows and saves the personal travel profile: its default payment method and its invoice
 * email. On creation it fetches the profile under the "personal" key, fills the payment label and
 * email field, and stores the payment name in preferences. Tapping the monthly travel row opens
 * PaymentActivity for a result, and the returned token and label replace the current ones. Saving
 * starts when a "SAVE_PERSONAL_CLICKED" broadcast arrives, not from a control on this screen: the
 * receiver sends the typed email with the current token, and a successful response closes the
 * screen. The token, email and paymentName fields are shared by the fetch, the payment result and
 * the save path.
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
public class TravelPersonalActivity extends BaseActivity {

    @InjectView(R.id.default_payment_value)
    private TextView defaultPayment;
    @Inject
    private Api api;
    @InjectView(R.id.monthly_travel_selection)
    private RelativeLayout monthlyTravelSelection;
    @InjectView(R.id.invoice_email)
    private EditText invoiceEmail;
    @InjectView(R.id.header)
    private HeaderWidget headerWidget;
    @InjectView(R.id.configure_title)
    private TextView configureTitle;
    @InjectView(R.id.loading)
    private ProgressBar loading;
    /**
     * Card token of the selected payment. A null or empty value is shown as cash by the response
     * handlers. It is set by the fetch, by the payment result and by the update response, and it
     * is read when saving.
     */
    String token;
    String email;
    /**
     * Profile key passed to both the fetch and the update calls.
     */
    String personal = "personal";
    /**
     * Label shown in defaultPayment and sent to PaymentActivity as the "selectedCard" extra.
     */
    String paymentName;
    @Inject
    private PreferencesStorage preferencesStorage;
    /**
     * Held in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    dialogCloseReceiver dialogCloseReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        headerWidget.initialize(this, preferencesStorage, "single_mode", true, new ArrayList<>(Arrays.asList(getResources().getString(R.string.settings_travel_personal))), null, null);
        initFont();
        getTravelProfile(personal);
        SetFont.setNeoSansCyrRegular(TravelPersonalActivity.this, configureTitle);
        monthlyTravelSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 50. onActivityResult does not check the request or result code, so
                // any returned intent with data overwrites the selection.
                startActivityForResult(new Intent(TravelPersonalActivity.this, PaymentActivity.class).
                        putExtra("key", 3).
                        putExtra("finishOnSelectMethod", true).
                        putExtra("comeFromTravel", true).putExtra("selectedCard", paymentName),50
                        );
            }
        });
        dialogCloseReceiver= new dialogCloseReceiver();
        // Stays registered for the whole life of the activity. It is paired with
        // unregisterReceiver in onDestroy, and dropping either call would leak the receiver or
        // throw when unregistering.
        registerReceiver(this.dialogCloseReceiver, new IntentFilter("SAVE_PERSONAL_CLICKED"));
    }

    /**
     * Reads the email field at the moment the broadcast arrives, so edits the user has typed are
     * sent. The token is whatever the last fetch or payment pick left, which can be null.
     */
    class dialogCloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            email = invoiceEmail.getText().toString();
            travelProfileRequest = new TravelProfileRequest(email, token);
            updateTravelProfile(travelProfileRequest, personal);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data leaves the current token and label unchanged. When data is
        // present, a missing "token" or "text" extra becomes null.
        if (data != null) {
            token = data.getStringExtra("token");
            paymentName = data.getStringExtra("text");
            defaultPayment.setText(paymentName);
        }
    }

    /**
     * Last request built by the receiver. It is kept as a field but is only passed straight on to
     * updateTravelProfile.
     */
    TravelProfileRequest travelProfileRequest;

    /**
     * Runs the request through ObservableUtils.applyIoSchedulers and shows progress on subscribe.
     * Completion hides the progress bar, but doOnCompleted does not fire on an error, so onError
     * hides it as well.
     */
    private void getTravelProfile(String key) {
        api.getOrdersApi().getTravelProfile(key)
                .compose(ObservableUtils.applyIoSchedulers())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showProgress();
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {

                        hideProgress();
                    }
                })
                .subscribe(new NetworkSubscriber<TravelProfile>(TravelPersonalActivity.this) {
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
                        // A missing or empty token is treated as cash: the label and stored name
                        // become "CASH". Otherwise the card text from the profile is used, so a
                        // token of "" shows "CASH" even if card text is present.
                        if (token == null || (token != null && token.equals(""))) {
                            defaultPayment.setText("CASH");
                            paymentName = "CASH";
                            preferencesStorage.storeTravelPersonal(paymentName);
                        } else {
                            defaultPayment.setText(travelProfles.getCustomerCardText());
                            paymentName = travelProfles.getCustomerCardText();
                            preferencesStorage.storeTravelPersonal(paymentName);
                        }
                        // Overwrites anything already typed with the email from the server.
                        invoiceEmail.setText(travelProfles.getEmails());
                    }
                });
    }


    /**
     * Handles the response the same way as the fetch, then closes the screen. On an error the
     * progress bar is hidden and the screen stays open, so the user can try saving again.
     */
    private void updateTravelProfile(TravelProfileRequest travelProfileRequest, String key) {
        api.getOrdersApi().updateTravelProfile(travelProfileRequest, key)
                .compose(ObservableUtils.applyIoSchedulers())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showProgress();
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {

                        hideProgress();
                    }
                })
                .subscribe(new NetworkSubscriber<TravelProfile>(TravelPersonalActivity.this) {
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
                        if (token == null || (token != null && token.equals(""))) {
                            defaultPayment.setText("CASH");
                            paymentName = "CASH";
                            preferencesStorage.storeTravelPersonal(paymentName);
                        } else {
                            defaultPayment.setText(travelProfles.getCustomerCardText());
                            paymentName = travelProfles.getCustomerCardText();
                            preferencesStorage.storeTravelPersonal(paymentName);
                        }
                        invoiceEmail.setText(travelProfles.getEmails());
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must match the registerReceiver call in onCreate.
        unregisterReceiver(dialogCloseReceiver);

    }
    private void initFont(){
        SetFont.setNeoSansCyrRegular(this, defaultPayment);
        SetFont.setNeoSansCyrRegular(this, configureTitle);
        SetFont.setNeoSansCyrRegular(this, invoiceEmail);
    }
}
