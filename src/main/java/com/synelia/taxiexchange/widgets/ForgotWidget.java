/*
 * A compound view that lets a user ask for a password reset by email or by phone number. init
 * inflates the layout and wires the radio buttons, the submit button, the country picker and the
 * text watchers. The host activity must then call initialize, which stores the activity and
 * prefills the country code, flag and phone number from saved preferences. On submit, the input
 * for the chosen mode is checked, connectivity is tested, and resetCall runs
 * ForgotPassCustomerTask; its reply text selects a toast, and on success the activity's
 * addForgotPassFragment is called. The isEmail flag is shared by submit, the "have token" link and
 * the task callback.
 */
package com.synelia.taxiexchange.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.synelia.taxiexchange.LoginPreferences;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.Utils;
import com.synelia.taxiexchange.activities.ForgotPassActivity;
import com.synelia.taxiexchange.activities.GenericPopup;
import com.synelia.taxiexchange.activities.PreferencesStorage;
import com.synelia.taxiexchange.adapters.ArrayAdapterWithIcon;
import com.synelia.taxiexchange.api.CountryCodes;
import com.synelia.taxiexchange.api.ForgotPassCustomerTask;
import com.synelia.taxiexchange.utils.SetFont;
import com.synelia.widget.ToastFactory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgotWidget extends LinearLayout implements View.OnClickListener, TextWatcher {
    private static final String TAG = "forgotPassWidget";

	public static final int PROFILE_POPUP_CLOSE = 923;
    public static final int RESULT_CUSTOMER_UPDATED = 922;

    /**
     * Set only by initialize; the click handlers and the task callback use it to show popups and
     * toasts and to switch screens.
     */
    private ForgotPassActivity parentActivity;

    TextView sendResetPassword;
    TextView haveTaken;

    View new_pass;
    View email_layout;
    View phone_layout;
    RadioButton rb_email;
    RadioButton rb_phone;
    EditText customerEmail;
    /**
     * Starts in email mode; only the two radio buttons change it, and it decides which input
     * submit validates and which success message appears.
     */
    boolean isEmail = true;
    RelativeLayout signupButton;

    EditText customerPhone;
    TextView countryCode;
    /**
     * Country dialling code without the "+", updated by initialize and by the country picker.
     */
    String phoneCountryCode = "";
    String countryName = "USA";
    TextView signUp;

    ImageView flag;
    /**
     * Saved phone number, with the saved country code removed from its front, and that saved code;
     * submit compares the current inputs against both pair values.
     */
    String tel = "";
    String ccode = "";

    PreferencesStorage preferencesStorage;
    @Inject
    private static LoginPreferences mLoginPrefs;

    public ForgotWidget(Context context) {
        super(context);
        init();
    }

    public ForgotWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ForgotWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Each constructor calls this, and initialize calls it again only when the views were never
     * found.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_forgot_pass, this);

        signupButton = (RelativeLayout) findViewById(R.id.sign_up);
        signUp = (TextView)findViewById(R.id.btn_sign_up);
        customerEmail = (EditText) findViewById(R.id.et_driver_email_refree);
        customerPhone = (EditText) findViewById(R.id.et_driver_phone_refree);
        countryCode = (TextView)findViewById(R.id.countryCode);
        rb_email = (RadioButton) findViewById(R.id.radio1);
        rb_phone = (RadioButton) findViewById(R.id.radio2);
        email_layout = findViewById(R.id.email_layout);
        phone_layout = findViewById(R.id.phone_layout);

        sendResetPassword = (TextView) findViewById(R.id.send_password_reset);
        haveTaken = (TextView) findViewById(R.id.have_token);

        SetFont.setNeoSansProRegular(getContext(), sendResetPassword);
        SetFont.setNeoSansProRegular(getContext(), rb_email);
        SetFont.setNeoSansProRegular(getContext(), rb_phone);
        SetFont.setNeoSansProRegular(getContext(), customerEmail);
        SetFont.setNeoSansProRegular(getContext(), customerPhone);
        SetFont.setNeoSansMedium(getContext(), signUp);
        SetFont.setNeoSansProRegular(getContext(), haveTaken);

        rb_email.setOnClickListener(this);
        rb_phone.setOnClickListener(this);
        signupButton.setOnClickListener(this);
        // The "have token" link skips the request and goes straight to the next step, passing the
        // current mode.
        haveTaken.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (parentActivity != null)
                parentActivity.addForgotPassFragment(isEmail);
            }
        });

        // The widget itself watches both fields, so an edit in either one refreshes both
        // completion marks in afterTextChanged.
        if (customerEmail != null) {
            customerEmail.addTextChangedListener(this);
            customerPhone.addTextChangedListener(this);
        } else
            Log.d("ProfileWidget: ", "Customer Name not initialized");

        flag = (ImageView) findViewById(R.id.img_flag);
        flag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker list is built from the activity context, so it needs initialize to
                // have run first.
                ListAdapter adapter = new ArrayAdapterWithIcon(parentActivity,
                        CountryCodes.getAllCountries(parentActivity),
                        CountryCodes.getAllFlags(parentActivity));

                AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.MyDialog);
                builder.setTitle(R.string.select_country_title);
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // The chosen row index is used for the flag, the dialling code and the
                        // English name alike, so all three describe the same country.
                        int drawable = CountryCodes.getCountryFlag(parentActivity, item);
                        flag.setImageResource(drawable);
                        phoneCountryCode = CountryCodes.getCountryZipCode(parentActivity.getBaseContext(), item);
                        countryName = CountryCodes.getEngCountryName(getContext(), item);
                        Log.d(TAG, "-country=" + countryName);
                        // The label is rewritten only when a code was found, so a failed lookup
                        // leaves the previous "+code" in place, and resetCall reads that label.
                        if (phoneCountryCode != null)
                            countryCode.setText("+" + phoneCountryCode);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Submit validates only the input for the active mode, but resetCall always sends both the
        // email and the full phone number.
        if (v == signupButton) {
            if (isEmail) {
                // An invalid email opens the generic popup as a one-button info dialog that cannot
                // be cancelled, and no request is made.
                boolean isValid = isValidEmailId(customerEmail.getText().toString());
                if (!isValid) {
                    Intent intent = new Intent(parentActivity, GenericPopup.class);
                    intent.putExtra("btn_yes", true);
                    intent.putExtra("yes_btn_txt", parentActivity.getString(R.string.refer_ok));
                    intent.putExtra("btn_no", false);
                    intent.putExtra("title", parentActivity.getString(R.string.info_title));
                    intent.putExtra("mess", parentActivity.getString(R.string.invalid_email));
                    intent.putExtra("is_cancel", false);
                    parentActivity.startActivity(intent);
                    parentActivity.overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
                } else {
                    if (parentActivity != null) {
                        // Without a connection a long toast is shown instead of the request.
                        if (Utils.checkInternetConnection(parentActivity)) {
                            resetCall();
                        } else
                            Toast.makeText(
                                    parentActivity.getApplicationContext(),
                                    getContext().getString(
                                            R.string.server_problems),
                                    Toast.LENGTH_LONG).show();
                    }
                }
            } else if (!isEmail) {
                // An empty phone field shows a short toast and moves focus to that field.
                if (TextUtils.isEmpty(customerPhone.getText().toString())) {
                    ToastFactory.generateStatic(getContext(), getResources().getString(R.string.missing_phone), Toast.LENGTH_SHORT).show();
                    customerPhone.requestFocusFromTouch();
                } else {
                     // For example, with a saved number "612345678" under "+33", typing the same
                     // digits while the label still reads "+33" matches both saved values. A null
                     // saved code never equals the label, so the request then goes ahead.
                     if (tel.equals(customerPhone.getText().toString()) && ccode.equals(countryCode.getText().toString())) {
                        // same number and country code as stored: no request is sent
                    } else {
                        if (parentActivity != null) {
                            if (Utils.checkInternetConnection(parentActivity)) {
                                resetCall();
                            } else
                                Toast.makeText(
                                        parentActivity.getApplicationContext(),
                                        getContext().getString(
                                                R.string.server_problems),
                                        Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        } else if (v == rb_email) {
            // The radio buttons only swap which input section is visible; the hidden field keeps
            // its text.
            isEmail = true;
            phone_layout.setVisibility(GONE);
            email_layout.setVisibility(VISIBLE);
        } else if (v == rb_phone) {
            isEmail = false;
            email_layout.setVisibility(GONE);
            phone_layout.setVisibility(VISIBLE);
        }
    }

    private void resetCall() {
        String email = customerEmail.getText().toString();
        // The full number is the label text followed by the typed digits, for example "+33" and
        // "612345678" give "+33612345678".
        String phone = countryCode.getText().toString() + customerPhone.getText().toString();
        // No task is started once the activity is finishing.
        if (!parentActivity.isFinishing()) {
            new ForgotPassCustomerTask(parentActivity, email, phone, isEmail) {


                @Override
                protected void onSuccess(final String result) throws Exception {
                    // The reply is matched as plain text. Empty gives the no-connection toast,
                    // "email is invalid" gives email not found, and "phone is invalid" gives phone
                    // not found. Any other reply counts as success.
                    if (TextUtils.isEmpty(result) || result.contains("email is invalid") || result.contains("phone is invalid")) {
                        if (!TextUtils.isEmpty(result) && result.contains("email is invalid")) {
                            Toast.makeText(parentActivity.getApplicationContext(), getContext().getString(R.string.email_not_found), Toast.LENGTH_LONG).show();
                        } else  if (!TextUtils.isEmpty(result) && result.contains("phone is invalid")){
                            Toast.makeText(parentActivity.getApplicationContext(), getContext().getString(R.string.phone_not_found), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(parentActivity.getApplicationContext(), getContext().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        super.onSuccess(result);
                        // isEmail is read from the widget when the reply arrives, not when the
                        // request was made, so the message follows the mode shown at that moment.
                        if (isEmail) {

                            Toast.makeText(parentActivity.getApplicationContext(), parentActivity.getString(R.string.instruction_sent), Toast.LENGTH_LONG).show();
                            parentActivity.addForgotPassFragment(isEmail);
                        } else {
                            Toast.makeText(parentActivity.getApplicationContext(), parentActivity.getString(R.string.instruction_sent_phone), Toast.LENGTH_LONG).show();
                            parentActivity.addForgotPassFragment(isEmail);
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * Must run before any click that reaches parentActivity. The order of steps matters: first the
     * default code and flag are set, then the saved phone data replaces them, and then the saved
     * login country can change the flag again.
     */
    public void initialize(ForgotPassActivity activity,
                           PreferencesStorage preferencesStorage) {
        parentActivity = activity;
        this.preferencesStorage = preferencesStorage;
        // Guards against a widget whose views were never looked up, so the field references below
        // exist.
        if (customerEmail == null) init();

        phoneCountryCode = CountryCodes.getCountryZipCode(parentActivity.getBaseContext());
        int drawable = CountryCodes.getCountryFlag(parentActivity);
        flag.setImageResource(drawable);
        Log.d(TAG, "---phoneCountryCode=" + phoneCountryCode);
        countryName = CountryCodes.getEngCountryName(getContext(), phoneCountryCode);
        Log.d(TAG, "---country=" + countryName);
        if (phoneCountryCode != null)
            countryCode.setText("+" + phoneCountryCode);

        // Prefilling needs both stores; without them the defaults from the lookup above stay in
        // place.
        if (preferencesStorage != null && mLoginPrefs != null) {
            tel = preferencesStorage.getPhoneNumber();
            ccode = preferencesStorage.getCountryCode();
            if (ccode != null) {
                Log.d(TAG, "tel=" + tel);
                Log.d(TAG, "code=" + ccode);
                // Removes the saved code from the saved number, for example "+33612345678" with
                // code "+33" becomes "612345678". The resulting tel is what submit later compares
                // against.
                if (tel.startsWith(ccode)) {
                    tel = tel.replace(ccode, "");
                }
                // The saved code is shown as stored, so its text must match the label exactly for
                // the unchanged-number check on submit.
                countryCode.setText(ccode);
                drawable = CountryCodes.getCountryFlag(parentActivity, ccode.replace("+", ""));
                flag.setImageResource(drawable);
                Log.d(TAG, "---phoneCountryCode=" + ccode);
                countryName = CountryCodes.getEngCountryName(getContext(), ccode.replace("+", ""));
                Log.d(TAG, "---country=" + countryName);
                // The dialling code is kept without "+" here, matching the form used by the
                // picker.
                phoneCountryCode = ccode.replace("+", "");
            }
            customerPhone.setText(tel);


            Log.i(TAG, "--country=" + mLoginPrefs.getCountry());
            try {
                if (!TextUtils.isEmpty(mLoginPrefs.getCountry())) {
                    Log.i(TAG, "--country=" + mLoginPrefs.getCountry());
                    // The login country is turned into a short code that names a flag drawable,
                    // for example code "fr" looks up "drawable/flag_fr" in the app's package.
                    String code = CountryCodes.getShort(parentActivity.getApplicationContext(), mLoginPrefs.getCountry());
                    Log.i(TAG, "--code=" + code);
                    if (!TextUtils.isEmpty(code)) {
                        flag.setImageResource(
                        getResources().getIdentifier("drawable/flag_" + code, null, parentActivity.getPackageName()));
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "Unexpected error = " + ex.getMessage());
            }
        } else {
            Log.d("ProfileWidget: ", "PreferencesStorage not initialized");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs after edits in either field and always updates both marks.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // The email mark appears only for text that also passes isValidEmailId; any other text
        // clears it to transparent.
        if (customerEmail.getText().length() > 0 && isValidEmailId(customerEmail.getText().toString())) {
            findViewById(R.id.isEmailCompleteRefree).setBackgroundResource(
                    R.drawable.profile_check_ic);
        } else {
            findViewById(R.id.isEmailCompleteRefree).setBackgroundColor(
                    getResources()
                            .getColor(R.color.transparent));
        }
        // The phone mark only needs at least one character; the number's format is not checked.
        if (customerPhone.getText().length() > 0) {
            findViewById(R.id.isPhoneCompleteRefree).setBackgroundResource(
                    R.drawable.profile_check_ic);
        } else {
            findViewById(R.id.isPhoneCompleteRefree).setBackgroundColor(
                    getResources()
                            .getColor(R.color.transparent));
        }
    }


    /**
     * Returns false at once for empty text; otherwise the whole string must match the pattern.
     */
    public boolean isValidEmailId(String email) {
        if (email.length() == 0) {
            return false;
        }
        String expression = "^\\D.+@.+\\.[a-z]+";
        CharSequence inputStr = email;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            return true;
        }
        return false;
    }
}
