/*
 * Shows a payment failure on the shared payment_method_request layout, with the order id from the
 * launch intent. It hides the amount, receipt and OK views, shows the failure text, the failure
 * icon and a retry button, and sets the header to the payment-failed title. Retry broadcasts
 * "FINISH_ACTIVITY", which PaymentActivity's receiver turns into a wallet refresh, and then closes
 * this screen.
 */
package com.synelia.taxiexchange.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.utils.SetFont;
import com.synelia.taxiexchange.widgets.HeaderWidget;

import java.util.ArrayList;
import java.util.Arrays;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.payment_method_request)
public class PaymentFailActivity extends BaseActivity {

    @Inject
    private PreferencesStorage preferencesStorage;
    @InjectView(R.id.payments_amount_paid)
    private TextView paymentsAmountPaid;
    @InjectView(R.id.payments_amount_credited)
    private TextView paymentsAmountCredited;
    @InjectView(R.id.payments_order_id)
    private TextView paymentsOrderId;
    @InjectView(R.id.reciept_message)
    private TextView recieptMessage;
    @InjectView(R.id.reciept_email)
    private TextView recieptMmail;
    @InjectView(R.id.payments_method_request)
    private TextView paymentsMethodRequest;
    @InjectView(R.id.payment_credit_ok)
    private TextView paymentCreditOk;
    @InjectView(R.id.retry_credit)
    private TextView retryCredit;
    @InjectView(R.id.payment_method_ic)
    private ImageView paymentMethodIc;
    @InjectView(R.id.header)
    private HeaderWidget headerWidget;

    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        headerWidget.initialize(this, preferencesStorage, "single_mode", true, new ArrayList<String>(Arrays.asList(getResources().getString(R.string.payment_failed))), null, null);
        goneElements();
        initFont();
        // The launching intent must carry extras, because getExtras() gives null when it has none;
        // a missing "orderId" gives a null id.
        orderId = getIntent().getExtras().getString("orderId");
        // Adds to the label's text from the layout: a label "Order" and id "123" become "Order :
        // 123".
        paymentsOrderId.setText(paymentsOrderId.getText().toString() + " : " + orderId);

        retryCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PaymentActivity reloads its wallets on this broadcast, but only while its main
                // payment view has the receiver registered.
                Intent i = new Intent("FINISH_ACTIVITY");
                sendBroadcast(i);
                PaymentFailActivity.this.finish();
            }
        });
    }

    private void initFont() {
        SetFont.setNeoSansRegular(this, paymentsMethodRequest);
        SetFont.setNeoSansRegular(this, paymentsOrderId);
        SetFont.setNeoSansRegular(this, retryCredit);
    }

    /**
     * Turns the shared layout into the failure form: hides the success-only views, shows retry and
     * swaps in the failure text and icon.
     */
    private void goneElements() {
        paymentsMethodRequest.setText(getResources().getString(R.string.payment_method_failed));
        paymentMethodIc.setImageResource(R.drawable.payment_failed_ic);
        paymentsAmountPaid.setVisibility(View.GONE);
        paymentsAmountCredited.setVisibility(View.GONE);
        recieptMessage.setVisibility(View.GONE);
        recieptMmail.setVisibility(View.GONE);
        paymentCreditOk.setVisibility(View.GONE);
        retryCredit.setVisibility(View.VISIBLE);
    }
}
