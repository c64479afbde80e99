/*
 * Voucher redemption panel: construction inflates the layout, finds the balance label, code field
 * and redeem button, and makes this view their listener. A tap on redeem checks the code for
 * emptiness and a length of exactly 16 before starting a RedeemVoucherTask. A 200 response clears
 * the field and runs GetProfileTask to show the first wallet's balance, while 400 and 404 show
 * error toasts. parentActivity, which is handed to the task, stays null until the host calls
 * initialize. While the code is typed, a status view's background reflects whether it has 16
 * characters.
 */
package com.synelia.taxiexchange.widgets;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synelia.entity.Profile;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.activities.PreferencesStorage;
import com.synelia.taxiexchange.api.GetProfileTask;
import com.synelia.taxiexchange.api.RedeemVoucherTask;
import com.synelia.taxiexchange.data.serverResponce;
import com.synelia.utils.DecimalFormating;
import com.synelia.widget.ToastFactory;

import org.json.JSONObject;

/**
 * Voucher redeem view group
 * Inflates layout as well
 * Hold reference for widget in layout
 *
 */
public class PaymentRedeemWidget extends LinearLayout implements View.OnClickListener, TextWatcher {

    // ---------------------------------------------------------
    // Declarations
    private static final String TAG = "PaymentWidget";

    /**
     * Set only by initialize and passed to RedeemVoucherTask at submission time.
     */
    private Activity parentActivity;
    private PreferencesStorage preferencesStorage;

    private RelativeLayout redeemButton;

    private EditText vouchCode;
    /**
     * Public so the host can set the balance directly; it is also rewritten after a successful
     * redeem.
     */
    public TextView balanceTextView;

    public PaymentRedeemWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaymentRedeemWidget(Context context) {
        super(context);
        init();
    }

    public PaymentRedeemWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater li = LayoutInflater.from(getContext());
        li.inflate(R.layout.widget_payment_redeem, this);
        balanceTextView = (TextView) findViewById(R.id.tv_balance);
        vouchCode = (EditText) findViewById(R.id.et_vouch_code);

        // The text watcher is attached only if the inflated layout supplied the code field.
        if (vouchCode != null) {
            vouchCode.addTextChangedListener(this);
        }

        redeemButton = (RelativeLayout) findViewById(R.id.redeem);
        redeemButton.setOnClickListener(this);
    }

    /**
     * Only the redeem button registers this listener in the shown code, so every click here is a
     * redeem request.
     */
    @Override
    public void onClick(View view) {
        submitDetails(view);
    }

    /**
     * Initialize method by parent activity, form there we get all objects.
     */
    public void initialize(Activity parentActivity, PreferencesStorage preferencesStorage) {
        this.parentActivity = parentActivity;
        this.preferencesStorage = preferencesStorage;
        // A null field means init found no code field, so init runs again, inflating the layout
        // into this group a second time and repeating the lookups.
        if (vouchCode == null) {
            init();
        }
    }

    /**
     * Responsible for submitting details, perform local checks and fields validation
     *
     * @param view
     */
    public void submitDetails(View view) {
        Log.i(TAG, "Its working");
        // The checks run in order, so 0 characters gives the empty-code message, while 15 or 17
        // gives the 16-digit message; only the count is checked, not whether the characters are
        // digits.
        if (TextUtils.isEmpty(vouchCode.getText())) {
            ToastFactory.generateStatic(getContext(), getResources().getString(R.string.payment_voucher_cannot_be_empty), Toast.LENGTH_SHORT).show();
            vouchCode.requestFocusFromTouch();
        } else if (vouchCode.getText().length() != 16) {
            ToastFactory.generateStatic(getContext(), getResources().getString(R.string.payment_enter_16_digits_voucher_code), Toast.LENGTH_SHORT).show();
            vouchCode.requestFocusFromTouch();
        } else
            submitSignUp();
    }

    /**
     * Sends the voucher code to the server to be redeemed.
     * On success clears the field and refreshes the balance, otherwise shows the error.
     */
    public void submitSignUp() {
        Log.d(TAG, "submitSignUp");


        // The code text is read once here, so edits made after submission do not change this
        // request.
        RedeemVoucherTask task = new RedeemVoucherTask(parentActivity, vouchCode.getText().toString()) {
            protected void onSuccess(serverResponce res) throws Exception {
                super.onSuccess(res);
                Log.e("reali", "res - " + res.getText() + " code " + res.getStatusCode());

                // Any status other than 200, 400 or 404, for example 500, falls through with no
                // message to the user.
                if (res.getStatusCode() == 200) {
                    vouchCode.setText("");
                    ToastFactory.generateStatic(getContext(), PaymentRedeemWidget.this.getResources().getString(R.string.payment_voucher_successfully_proceed), Toast.LENGTH_SHORT).show();
                    new GetProfileTask(context) {
                        @Override
                        protected void onSuccess(Profile t) throws Exception {
                            super.onSuccess(t);
                            if (t != null) {
                                super.onSuccess(t);
                                String blnc = "";
                                // Only the first wallet is shown; an empty wallet list or a blank
                                // currency leaves the label unchanged. For example, currency "EUR"
                                // and balance 12.5 give "EUR " followed by DecimalFormating's
                                // rendering of 12.5.
                                if (t.mMultiCurrencyWallets.size() > 0) {
                                    String currency = t.mMultiCurrencyWallets.get(0).getCurrency();
                                    if (!TextUtils.isEmpty(currency)) {
                                        double bal = t.mMultiCurrencyWallets.get(0).getBalance();
                                        blnc = currency + " " + DecimalFormating.getStringFormatted(bal);
                                        balanceTextView.setText(blnc);
                                    }
                                }
                            }
                        }
                    }.execute();
                } else if (res.getStatusCode() == 400) {
                    // The 400 body is parsed as JSON and its reason field is shown after "Error:
                    // "; a body that is not JSON, or one without reason, throws out of onSuccess.
                    JSONObject jso = new JSONObject(res.getText());
                    ToastFactory.generateStatic(getContext(), "Error: " + jso.getString("reason"), Toast.LENGTH_SHORT).show();
                } else if (res.getStatusCode() == 404) {
                    ToastFactory.generateStatic(getContext(), PaymentRedeemWidget.this.getResources().getString(R.string.payment_voucher_was_not_found), Toast.LENGTH_SHORT).show();
                }
            }
        };

        task.execute();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The length is read from vouchCode rather than from s, which holds the same text because
        // only vouchCode registers this watcher. Exactly 16 characters selects
        // select_cab_right_en, and any other length, including 17, selects popup_btn_right.
        int val = vouchCode.getText().length();
        if (val == 16) {
            findViewById(R.id.isNameCompleteRefree).setBackgroundResource(R.drawable.select_cab_right_en);
        } else {
            findViewById(R.id.isNameCompleteRefree).setBackgroundResource(R.drawable.popup_btn_right);
        }
    }

}
