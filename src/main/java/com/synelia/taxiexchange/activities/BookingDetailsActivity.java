/*
 * Collects a passenger's name, email, phone number with country code and an optional promo code on
 * a full-width dialog-style screen, prefilled from stored preferences, before an order is sent.
 * Edits to the four fields go through the TextWatcher callbacks. These repaint the completion
 * indicators and keep promoCodeValid tied to the last code the server accepted. The apply action
 * sends the typed code through ValidatePromoTask, whose success callback marks it accepted. The
 * next action checks the fields and opens a phone confirmation screen. onActivityResult then
 * starts the SMS service and a waiting screen carrying the order filled in by updateOrder, and it
 * returns RESULT_ORDER_SENT to the caller once that screen reports it.
 */
package com.synelia.taxiexchange.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.synelia.api.DialogApiAsyncTask;
import com.synelia.entity.Order;
import com.synelia.entity.PromoCodes;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.adapters.ArrayAdapterWithIcon;
import com.synelia.taxiexchange.api.CountryCodes;
import com.synelia.taxiexchange.api.OrderManager;
import com.synelia.taxiexchange.database.DatabaseHelper;
import com.synelia.utils.DecimalFormating;
import com.synelia.verification.SmsProcessor;
import com.synelia.widget.ToastFactory;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectExtra;

/**
 * Listens to its own four input fields as a TextWatcher, so every callback below fires for an edit
 * in any of them.
 */
public class BookingDetailsActivity extends RoboActivity implements TextWatcher
        {

    private static final String TAG = "BookingDetailsActivity";

    /**
     * Result code that the waiting screen must return for this screen to pass the same code on to
     * its caller and close.
     */
    public static final int RESULT_ORDER_SENT = 919;
    /**
     * Request codes for the two screens started here; they must differ so onActivityResult can
     * tell the waiting screen from the confirmation screen.
     */
    public static final int WAIT_FOR_SMS_ACTIVITY = 12;
    private static final int CONFIRM_SMS_SENDING = 78;


    EditText phone;
    EditText email;
    EditText name;
    TextView countryCode;
    EditText promo;

    @Inject
    private ToastFactory toastFactory;


    TextView bookingPromoMessage;


    @Inject
    private DatabaseHelper dbHelper;

    @Inject
    private PreferencesStorage preferencesStorage;
    private ImageView mImageViewFlag;

    /**
     * Starts as the "country_code" extra and is replaced by the country picker; it is what gets
     * forwarded to the waiting screen, while the visible code field may hold a "+"-prefixed or
     * stored value instead.
     */
    @InjectExtra("country_code")
    private String countryCodeString = "";

    @InjectExtra("order")
    private Order orderRequest;
    /**
     * Whether the text now in the promo field is the one the server last accepted; nextClicked
     * reads it only when the field has text.
     */
    private boolean promoCodeValid = false;
    private String lastValidatedPromoCode = "";
    /**
     * Stored phone number with the stored country-code prefix stripped off, so the phone field
     * shows only the local part.
     */
    private String tel = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_booking_details);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Copies the current attributes so only width and height change: full screen width, height
        // fitted to the content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        // set dimension of the ActivityDialog
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        findViewById(R.id.closeLayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        phone = (EditText) findViewById(R.id.bookingDetailPhone);
        email = (EditText) findViewById(R.id.bookingDetailEmail);
        name = (EditText) findViewById(R.id.name);
        countryCode = (TextView) findViewById(R.id.countryCode);

        mImageViewFlag = (ImageView) findViewById(R.id.img_flag_booking_details);
        // The default flag is looked up here but applied only after the picker listener is set up.
        int res = CountryCodes.getCountryFlag(getApplicationContext());

        // lets the user pick a country from a list with flags
        mImageViewFlag.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ListAdapter adapter =
                        new ArrayAdapterWithIcon(BookingDetailsActivity.this, CountryCodes.getAllCountries(BookingDetailsActivity.this), CountryCodes.getAllFlags(BookingDetailsActivity.this));

                AlertDialog.Builder builder = new AlertDialog.Builder(BookingDetailsActivity.this,
                        R.style.MyDialog);
                builder.setTitle(R.string.select_country_title);
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        int res = CountryCodes.getCountryFlag(BookingDetailsActivity.this, item);
                        mImageViewFlag.setImageResource(res);
                        // The same list index picks both the flag and the dialling code, so both
                        // lists must be in the same order; a null code leaves the visible code
                        // text unchanged.
                        countryCodeString = CountryCodes.getCountryZipCode(BookingDetailsActivity.this, item);
                        if (countryCodeString != null) {
                            countryCode.setText("+" + countryCodeString);
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.getWindow().setBackgroundDrawableResource(R.color.white);
                dialog.show();
            }
        });

        mImageViewFlag.setImageResource(res);
        promo = (EditText) findViewById(R.id.bookingDetailPromo);
        bookingPromoMessage = (TextView) findViewById(R.id.bookingPromoMessage);

        name.setHint(Html.fromHtml("<small><small>" + getString(R.string.type) + " <b>" + getString(R.string.name) + "</b></small></small>"));
        phone.setHint(Html.fromHtml("<small><small>" + getString(R.string.type) + " <b>" + getString(R.string.phone) + "</b></small></small>"));
        email.setHint(Html.fromHtml("<small><small>" + getString(R.string.type) + " <b>" + getString(R.string.email) + "</b></small></small>"));
        promo.setHint(Html.fromHtml("<small><small>" + getString(R.string.type) + " <b>" + getString(R.string.popup_promo_code) + "</b></small></small>"));

        // sets user's data saved into phone ( or after last booking)
        name.setText(preferencesStorage.getName());
        email.setText(preferencesStorage.getEmailID());

        // prefer the stored country code over the one passed in
        if (!preferencesStorage.getCountryCode().equals("")) {
            countryCode.setText(preferencesStorage.getCountryCode());
        } else {
            countryCode.setText(countryCodeString);
        }

        tel = preferencesStorage.getPhoneNumber();
        // only a stored code (the default is "") replaces the one passed in
        if (!preferencesStorage.getCountryCode().equals("")) {
            Log.d(TAG, "tel=" + tel);
            Log.d(TAG, "code=" + preferencesStorage.getCountryCode());
            if (tel.startsWith(preferencesStorage.getCountryCode())) {
                tel = tel.replace(preferencesStorage.getCountryCode(), "");
            }
            countryCode.setText(preferencesStorage.getCountryCode());
        }

        phone.setText(tel);

        // Initial indicators; here the apply button is highlighted only for a promo of six or more
        // characters, while the text callbacks use any non-empty text.
        onValidationResult(phone.getText().length() > 0, email.getText().length() > 0,
                name.getText().length() > 0, promo.getText().length() < 6 ? false : true);

        phone.addTextChangedListener(this);
        email.addTextChangedListener(this);
        name.addTextChangedListener(this);
        promo.addTextChangedListener(this);

    }

    /**
     * An empty field does nothing; a code containing a space is rejected locally without a server
     * request.
     */
    public void applyPromo(View v) {

        Log.i(TAG, "Its working");

        if (!TextUtils.isEmpty(promo.getText().toString())) {
            if (promo.getText().toString().contains(" ")) {
                promo.setError(getString(R.string.invalid_promo));
            } else {
                validatePromo();
            }
        }
    }

    /**
     * Goes on to the phone check once name, email and phone are filled in and a typed promo code
     * has been accepted; the order is sent after the check (see launchWaitingScreen).
     */
    public void nextClicked(View v) {
        // The checks run in this order and only the first failure is reported: missing name or
        // phone, then a bad email, then an unaccepted promo code.
        if (name.getText().length() == 0 || phone.getText().length() == 0) {
            toastFactory.generate(R.string.fill_gaps, Toast.LENGTH_SHORT).show();
        } else if (!isValidEmailId(email.getText().toString())) {
            toastFactory.generate(R.string.invalid_email, Toast.LENGTH_SHORT).show();
        } else if (promo.getText().length() > 0 && !promoCodeValid) {
            promo.setError(getString(R.string.invalid_promo));
        } else {
            verifyUserIdentity();
        }
    }

    private void validatePromo() {

        // The flag is cleared first, so a failed, rejected or still-pending request leaves the
        // code unaccepted.
        promoCodeValid = false;
        promo.setError(null);
        // Writes into the same order object that updateOrder fills in later and that is sent to
        // the waiting screen.
        orderRequest.setPromoCode(promo.getText().toString());

        new ValidatePromoTask(this, orderRequest) {

            @Override
            protected void onSuccess(PromoCodes promos) throws Exception {
                // A null response changes nothing, so the code stays unaccepted; the base
                // onSuccess in ValidatePromoTask is empty.
                if (promos != null) {
                    super.onSuccess(promos);
                    if (promos.getErrors() != null) {
                        // The server's error text is shown as the field's error popup.
                        promo.setError(promos.getErrors());
                        promo.requestFocus();

                    } else {
                        String discountString = "";
                        // The first positive discount wins, in the order fee, fixed, percent.
                        // Example: fee 0, fixed 0, percent 10 gives the formatted 10 followed by
                        // "%".
                        if (promos.getFeeDiscount() > 0) {
                            discountString = DecimalFormating.getStringFormatted(promos.getFeeDiscount());
                        } else if (promos.getFixedDiscount() > 0) {
                            discountString = DecimalFormating.getStringFormatted(promos.getFixedDiscount());
                        } else if (promos.getPercentDiscount() > 0) {
                            discountString = DecimalFormating.getStringFormatted(promos.getPercentDiscount()) + "%";
                        }

                        ArrayList<String> cabTypes = promos.getCab_types_desc();
                        String commaCabTypes = TextUtils.join(", ", cabTypes);

                        String promoText = BookingDetailsActivity.this.getString(R.string.promo_text_msg).replace("xx", discountString).replace("yy", commaCabTypes);

                        // The promo title is shown in the error popup with a success icon instead
                        // of the error icon, then cleared after 2000 ms.
                        promo.setError(promos.getTitle(), BookingDetailsActivity.this.getResources().getDrawable(R.drawable.promo_success));
                        promo.requestFocus();
                        promoCodeValid = true;
                        // Remembered so afterTextChanged can tell whether later edits moved the
                        // field away from the accepted code.
                        lastValidatedPromoCode = promo.getText().toString();
                        handler = new Handler();
                        Runnable r = new Runnable() {
                            public void run() {
                                promo.setError(null);
                            }
                        };
                        handler.postDelayed(r, 2000);
                    }
                }
            }
        }.execute();
    }

    /**
     * Only the confirmation screen opens here; onActivityResult carries on from there and the SMS
     * service starts once the user confirms (launchWaitingScreen).
     */
    private void verifyUserIdentity() {
        confirmBeforeSendingSMS();
    }

    /*
     * Starts the service that sends the validation sms
     */
    private void initiateSmsSendingProcess(String mobileNumber) {
        Intent serviceIntent = new Intent(this, SmsProcessor.class);
        // Extras the SMS service reads; the number sent is the local number combined with the
        // displayed country code.
        serviceIntent.putExtra("request_code", 2);
        // Also adds the country code
        serviceIntent.putExtra("mobile_number", SmsProcessor.getInternationalPhoneNumber(mobileNumber, countryCode.getText().toString()));
        startService(serviceIntent);
    }

    /*
     * Just launch a confirmation activity
     */
    private void confirmBeforeSendingSMS() {
        Intent askForConfirmation = new Intent(this, PopupPhoneValidation.class);
        startActivityForResult(askForConfirmation, CONFIRM_SMS_SENDING);
        overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
        // This screen is hidden while the confirmation screen is up; onActivityResult shows it
        // again if the user does not confirm.
        setVisible(false);
    }

    /*
     * Send the sms, then start waiting for it in a different screen
     */
    private void launchWaitingScreen() {
        // The SMS service is started before the waiting screen opens, and both use the same
        // international number built from the current fields.
        initiateSmsSendingProcess(phone.getText().toString());
        Intent waitScreenIntent = new Intent(this, PopupSms.class);
        waitScreenIntent.putExtra("mobile_number", SmsProcessor.getInternationalPhoneNumber(phone.getText().toString(), countryCode.getText().toString()));
        // updateOrder also saves the details to preferences, which prefill this screen next time.
        Order order = updateOrder();
        waitScreenIntent.putExtra("order", order);
        // Forwards the picked or passed-in code, not the text of the visible code field.
        waitScreenIntent.putExtra("country_code", countryCodeString);
        startActivityForResult(waitScreenIntent, WAIT_FOR_SMS_ACTIVITY);
        overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
    }

    /**
     * This runs before the edit is applied, so it paints from the old text; onTextChanged and
     * afterTextChanged repaint from the new text.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

        onValidationResult(phone.getText().length() > 0, email.getText().length() > 0, name.getText().length() > 0, promo.getText().length() > 0);

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        onValidationResult(phone.getText().length() > 0, email.getText().length() > 0, name.getText().length() > 0, promo.getText().length() > 0);

    }

    @Override
    public void afterTextChanged(Editable editable) {

        onValidationResult(phone.getText().length() > 0, email.getText().length() > 0, name.getText().length() > 0, promo.getText().length() > 0);

        // Editing away from the accepted code revokes it, and typing it back restores it without a
        // new request. Example: accepted "ABC123", typed "ABC1234" gives false; deleting back to
        // "ABC123" gives true.
        if (promoCodeValid && !promo.getText().toString().equals(lastValidatedPromoCode)) {
            promoCodeValid = false;
        } else if (promo.getText().length() >= 0 && promo.getText().toString().equals(lastValidatedPromoCode)) {
            promoCodeValid = true;
        }

        // An edit in any of the four fields clears the promo popup, including the success message
        // shown after validation.
        promo.setError(null);

    }


    /**
     * Copies the four fields into the order and saves them to preferences. The code is normalised
     * to a leading "+": "44" becomes "+44", while "+44" stays as it is. The phone is stored as
     * code plus local digits, which onCreate splits apart again.
     */
    private Order updateOrder() {
        orderRequest.setPhone(SmsProcessor.getInternationalPhoneNumber(phone.getText().toString(), countryCode.getText().toString()));
        orderRequest.setEmailId(email.getText().toString());
        orderRequest.setName(name.getText().toString());
        orderRequest.setPromoCode(promo.getText().toString());

        String code;
        if (countryCode.getText().toString().startsWith("+")) {
            code = countryCode.getText().toString();
        } else {
            code = "+" + countryCode.getText().toString();
        }


        preferencesStorage.storePhoneNumber(code + phone.getText().toString());
        preferencesStorage.storeEmailID(email.getText().toString());
        preferencesStorage.storeName(name.getText().toString());
        preferencesStorage.storeCountryCode(code);
        return orderRequest;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG + ":", "Request Code: " + requestCode + ", Result Code: " + resultCode);
        if (requestCode == CONFIRM_SMS_SENDING) {
            // The confirmation screen must return 1 to proceed; any other result, including a
            // cancel, only shows this screen again.
            if (resultCode == 1) {
                launchWaitingScreen();
            } else {
                setVisible(true);
            }
        } else if (requestCode == WAIT_FOR_SMS_ACTIVITY) {
            // The order was sent from the waiting screen, so the result is passed up and this
            // screen closes; any other result makes it visible again.
            if (resultCode == RESULT_ORDER_SENT) {
                setResult(RESULT_ORDER_SENT);
                finish();
            } else {
                setVisible(true);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean isValidEmailId(String email) {
        boolean isValid = false;

        if (email.length() != 0) {
            String expression = "^\\D.+@.+\\.[a-z]+";
            CharSequence inputStr = email;

            Pattern pattern = Pattern.compile(expression);
            Matcher matcher = pattern.matcher(inputStr);
            if (matcher.matches()) {
                isValid = true;
            }
        }
        return isValid;
    }


    /**
     * Callers pass only whether each field is non-empty. Each flag picks the filled or empty style
     * for its indicator, and the promo flag highlights the apply button.
     */
    private void onValidationResult(boolean isPhoneValid, boolean isEmailValid, boolean isNameValid, boolean isPromoValid) {

        if (isPhoneValid) {
            findViewById(R.id.isPhoneComplete).setBackgroundResource(R.drawable.select_cab_right_en);
        } else {
            findViewById(R.id.isPhoneComplete).setBackgroundResource(R.drawable.popup_btn_right);
        }


        if (isEmailValid) {
            findViewById(R.id.isEmailComplete).setBackgroundResource(R.drawable.select_cab_right_en);
        } else {
            findViewById(R.id.isEmailComplete).setBackgroundResource(R.drawable.popup_btn_right);
        }

        if (isNameValid) {
            findViewById(R.id.isNameComplete).setBackgroundResource(R.drawable.select_cab_right_en);
        } else {
            findViewById(R.id.isNameComplete).setBackgroundResource(R.drawable.popup_btn_right);
        }

        if (isPromoValid) {
            ((TextView) findViewById(R.id.bookingApplyButton)).setTextColor(getResources().getColor(R.color.mess_title_orange));
            findViewById(R.id.bookingApplyButton).setBackgroundResource(R.drawable.select_cab_right_empty);
        } else {
            ((TextView) findViewById(R.id.bookingApplyButton)).setTextColor(getResources().getColor(R.color.white));
            findViewById(R.id.bookingApplyButton).setBackgroundResource(R.drawable.popup_btn_right);
        }

    }


    /**
     * Being static, the task keeps no hidden reference to the activity; it sees only the context
     * and order it is given. Its onSuccess is empty, so callers override it to react to the
     * result.
     */
    public static class ValidatePromoTask extends DialogApiAsyncTask<PromoCodes> {

        private Order order;

        @Inject
        private OrderManager orderManager;

        public ValidatePromoTask(Context context, Order order) {
            super(context);
            this.order = order;
        }

        @Override
        public PromoCodes call() throws Exception {
            Log.d("ValidatePromoTask", "Promo code is being validated");
            // Sends the order, whose promo code was set just before, to the order manager and
            // returns its answer, which may be null.
            return orderManager.validatePromoCode(order);
        }

        @Override
        protected void onSuccess(PromoCodes promoCodes) throws Exception {
        }
    }
}
