/*
 * Shows a payment receipt built from intent extras: order id, amount paid, amount credited with
 * currency, and the receipt email. The OK button broadcasts FINISH_ACTIVITY so a registered
 * PaymentRechargeActivity closes, then closes this screen too.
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

/**
 * Receipt Activity after successful transaction of payment
 */
@ContentView(R.layout.payment_method_request)

public class PaymentSuccessActivity extends BaseActivity {

    @InjectView(R.id.header) private HeaderWidget headerWidget;
    @Inject private PreferencesStorage preferencesStorage;

    @InjectView(R.id.payments_method_request) private TextView paymentsMethodRequest;
    @InjectView(R.id.payments_order_id) private TextView paymentsOrderId;
    @InjectView(R.id.payments_amount_paid) private TextView paymentsAmountPaid;
    @InjectView(R.id.payments_amount_credited) private TextView paymentsAmountCredited;
    @InjectView(R.id.reciept_message) private TextView recieptMessage;
    @InjectView(R.id.reciept_email) private TextView recieptMmail;
    @InjectView(R.id.payment_credit_ok) private TextView paymentCreditOk;
    @InjectView(R.id.retry_credit) private TextView retryCredit;
    @InjectView(R.id.payment_method_ic) private ImageView paymentMethodIc;



    private String orderId;
    private int price,credited;
    private String currency,email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        headerWidget.initialize(this, preferencesStorage, "single_mode", true, new ArrayList<String>(Arrays.asList(new String[]{
                getResources().getString(R.string.payment_successful)
        })), null, null);
        // Every value comes from the launching intent's extras, which must be present; price and
        // credited must be numeric strings or parseDouble throws.
        orderId = getIntent().getExtras().getString("orderId");
        // Amounts are rounded to whole units for display, e.g. "49.5" becomes 50 and "49.4"
        // becomes 49.
        price = (int)Math.round(Double.parseDouble(getIntent().getExtras().getString("price")));
        currency = getIntent().getExtras().getString("currency");
        credited = (int)Math.round(Double.parseDouble(getIntent().getExtras().getString("credited")));
        email = getIntent().getExtras().getString("email");
        initFont();
        // The layout's existing label text is kept as a prefix, and " : " plus the value is
        // appended to it.
        paymentsOrderId.setText(paymentsOrderId.getText().toString()+" : "+ orderId);
        paymentsAmountPaid.setText(paymentsAmountPaid.getText().toString()+" : "+ currency +" "+price);
        paymentsAmountCredited.setText(paymentsAmountCredited.getText().toString()+" : "+ currency +" "+credited);
        recieptMmail.setText(email);
        paymentCreditOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Broadcasts first so the recharge screen receives FINISH_ACTIVITY while still
                // registered, then finishes this receipt screen.
                Intent i = new Intent("FINISH_ACTIVITY");

                sendBroadcast(i);
                finish();
            }
        });


    }
    public void initFont(){
        SetFont.setNeoSansRegular(this,paymentsMethodRequest);
        SetFont.setNeoSansRegular(this,paymentsOrderId);
        SetFont.setNeoSansRegular(this,paymentsAmountPaid);
        SetFont.setNeoSansRegular(this,paymentsAmountCredited);
        SetFont.setNeoSansRegular(this,recieptMessage);
        SetFont.setNeoSansRegular(this,recieptMmail);
        SetFont.setNeoSansRegular(this,paymentCreditOk);
    }

}
