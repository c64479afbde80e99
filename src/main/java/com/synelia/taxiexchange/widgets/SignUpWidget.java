/*
 * A LinearLayout that inflates a sign-up and profile form (name, email, password, phone with dial
 * code, referral code), checks the input, and sends it either straight to registration or through
 * SMS phone verification first. The host activity must call initialize before any click, because
 * that is where parentActivity and preferencesStorage are set and where the form is filled in for
 * a logged-in user. A button click runs onClick, then submitDetails, then either submitSignUp
 * (SignCustomerTask) or launchWaitingScreen (SmsProcessor service plus PopupSms screen). Both
 * paths build the request body with createCustomer, which merges the fields with OAuth data kept
 * on the shared NewPerson singleton. Every text edit re-runs afterTextChanged, which updates the
 * completion ticks.
 */
package com.synelia.taxiexchange.widgets;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.synelia.api.ApiConstants;
import com.synelia.entity.Customer;
import com.synelia.entity.NewPerson;
import com.synelia.entity.Profile;
import com.synelia.taxiexchange.LoginPreferences;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.Utils;
import com.synelia.taxiexchange.activities.GenericPopup;
import com.synelia.taxiexchange.activities.PopupPhoneValidation;
import com.synelia.taxiexchange.activities.PopupSms;
import com.synelia.taxiexchange.activities.PreferencesStorage;
import com.synelia.taxiexchange.activities.SettingsActivity;
import com.synelia.taxiexchange.adapters.CountryCodesAdapter;
import com.synelia.taxiexchange.api.CountryCodes;
import com.synelia.taxiexchange.api.RegistrationResponse;
import com.synelia.taxiexchange.api.SignCustomerTask;
import com.synelia.taxiexchange.api.UpdateProfileTask;
import com.synelia.taxiexchange.data.country;
import com.synelia.taxiexchange.models.CountryCode;
import com.synelia.taxiexchange.utils.SetFont;
import com.synelia.verification.SmsProcessor;
import com.synelia.widget.ToastFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the click listener for the sign-up button and as the text watcher for all five input
 * fields.
 */
public class SignUpWidget extends LinearLayout implements View.OnClickListener, TextWatcher {
    private static final String TAG = SignUpWidget.class.getSimpleName();

    /**
     * Set as the host activity's result after a non-null sign-up response.
     */
    public static final int RESULT_CUSTOMER_UPDATED = 922;
    /**
     * Equal to the request code 923 that submitSignUp uses for the "profile created" popup.
     */
    public static final int PROFILE_POPUP_CLOSE = 923;

    /**
     * Replaced by the storage passed to initialize; createCustomer writes the selected dial code
     * into it, so it must be non-null by then.
     */
    @Inject
    private PreferencesStorage preferencesStorage;

    private List<String> countriesList = new ArrayList<String>();

    /**
     * Static, so every instance shares it; it is set through setLoginPrefs, and initialize skips
     * all prefilling while it is null.
     */
    @Inject
    private static LoginPreferences mLoginPrefs;

    /**
     * Set only in initialize; the selector dialog, toasts, popups and tasks all use it, so clicks
     * before initialize have no activity to work with.
     */
    private Activity parentActivity;

    RelativeLayout signupButton;
    TextView signUp;

    /**
     * Dial code without the leading "+", for example "1" while the label shows "+1"; it is sent as
     * the country_code extra to the SMS screen.
     */
    String phoneCountryCode = "";
    /**
     * Stays "USA" until initialize or a selection in the country dialog replaces it;
     * createCustomer sends it as the customer country.
     */
    String countryName = "USA";

    public EditText customerName;
    public EditText customerPass;
    public EditText customerPhone;
    public EditText customerEmail;
    private View password_divider;
    private View password_view;

    public String googleId;
    public String fb_id;
    public String google_id;

    public boolean fb;
    public boolean google;
    public String oauthId;
    public String oauthToken;
    public String oauthType;

    public EditText referCode;
    private ImageView img2;
    private ImageView img33;
    public ImageView flag;
    private ImageView img5;
    private ImageView img_message;

    private static final int CONFIRM_SMS_SENDING = 78;
    private static final int CONFIRM_SMS_SENDING_UPDATE = 79;
    /**
     * Request code for the PopupSms screen, so the host activity can recognise the verification
     * result.
     */
    public static final int WAIT_FOR_SMS_ACTIVITY = 12;

    /**
     * Process-wide singleton shared with the network tasks: it holds the OAuth identity read by
     * createCustomer, and submitSignUp reads statusCode and isReferrerCodeInvalid from it after a
     * response.
     */
    private NewPerson mPerson;

    public LinearLayout balanceLayout;

    public View social_block ;

    public Button fbSignInButton ;

    public Button signInButton ;

    public TextView balanceTextView;

    /**
     * Set to true by submitSignUp when the button label equals the register_title string; nothing
     * in this class sets it back to false.
     */
    public boolean go_credit_card;

    /**
     * Holds the "+code" text; createCustomer puts it in front of the local phone number and also
     * sends it as the country code.
     */
    TextView countryCode;

    private Spinner cities ;
    private Spinner countries ;
    private Spinner howtopays;


    private List<country> countries_list ;


    /**
     * Each of the three constructors loads the NewPerson singleton before init, because init wires
     * listeners whose handlers read mPerson.
     */
    public SignUpWidget(Context context) {
        super(context);

        mPerson = NewPerson.getInstance();

        init();
    }

    public SignUpWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPerson = NewPerson.getInstance();
        init();
    }

    public SignUpWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mPerson = NewPerson.getInstance();
        init();
    }

    /**
     * Inflates the form into this layout, looks up its views, applies fonts and attaches
     * listeners; initialize calls it again if the name field is still missing.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_signup, this);


        signupButton = (RelativeLayout) findViewById(R.id.sign_up);
        signUp = (TextView) findViewById(R.id.btn_sign_up);
        customerName = (EditText) findViewById(R.id.et_driver_name_refree);
        customerPass = (EditText) findViewById(R.id.et_driver_password);
        customerPhone = (EditText) findViewById(R.id.et_driver_phone_refree);
        customerEmail = (EditText) findViewById(R.id.et_driver_email_refree);
        referCode = (EditText) findViewById(R.id.enterPromoCode);
        password_view = findViewById(R.id.password_view);
        password_divider = findViewById(R.id.password_divider);

        img5 = (ImageView) findViewById(R.id.img5);
        img_message = (ImageView) findViewById(R.id.img_message);
        img2 = (ImageView) findViewById(R.id.img2);
        img33 = (ImageView) findViewById(R.id.img33);

        SetFont.setNeoSansCyrRegular(getContext(), customerName);
        SetFont.setNeoSansCyrRegular(getContext(), customerEmail);
        SetFont.setNeoSansCyrRegular(getContext(), customerPhone);
        SetFont.setNeoSansCyrRegular(getContext(), customerPass);
        SetFont.setNeoSansCyrRegular(getContext(), referCode);
        SetFont.setNeoSansMedium(getContext(), signUp);


        signupButton.setOnClickListener(this);


        spinnersVisibility(false);

        countryCode = (TextView)findViewById(R.id.countryCode);

        // Text watchers are attached only when the name field was found; the other four fields are
        // assumed to exist alongside it.
        if (customerName != null) {
            customerName.addTextChangedListener(this);
            customerPass.addTextChangedListener(this);
            customerPhone.addTextChangedListener(this);
            customerEmail.addTextChangedListener(this);
            referCode.addTextChangedListener(this);
        } else {
            Log.d(TAG + ": ", "Customer Name not initialized");
        }

        flag = (ImageView) findViewById(R.id.img_flag);




        // The flag image and the dial-code label open the same country selector.
        flag.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
               showCountryCodeSelector();
            }
        });

        countryCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryCodeSelector();
            }
        });
    }

    /**
     * Entry i of the adapter pairs countries[i] with "+" and the zip code at index i, so the
     * clicked position can be used as an index for the flag, zip code and English name lookups
     * below; this works only while CountryCodes keeps one index order for all of them.
     */
    private void showCountryCodeSelector(){
        String[] countries = CountryCodes.getAllCountries(parentActivity);
        List<CountryCode> countryCodes = new ArrayList<>();
        for(int i=0; i<countries.length; i++){
            String code = CountryCodes.getCountryZipCode(parentActivity, i);
            countryCodes.add(new CountryCode(countries[i], "+"+code));
        }
        CountryCodesAdapter adapter = new CountryCodesAdapter(parentActivity, countryCodes);

        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
        builder.setTitle(R.string.select_country_title);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(DialogInterface dialog, int item) {
                int res = CountryCodes.getCountryFlag(parentActivity, item);
                flag.setImageResource(res);

                // The code is stored without "+" and shown with it; the null check guards only the
                // label, so a null code still replaces phoneCountryCode.
                phoneCountryCode =  CountryCodes.getCountryZipCode(parentActivity.getBaseContext(), item);
                countryName = CountryCodes.getEngCountryName(getContext(), item);
                Log.d(TAG, "-country="+countryName);
                if(phoneCountryCode!=null){
                    countryCode.setText("+"+phoneCountryCode);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    public void spinnersVisibility(boolean isVisible) {

    }


    /**
     * Hiding password_view also turns off the password checks in submitDetails and leaves the
     * password out of createCustomer, because both test that view's visibility.
     */
    public void hidePasswordView() {
        password_view.setVisibility(GONE);
        password_divider.setVisibility(GONE);
        flag.setVisibility(GONE);
    }

    /**
     * Writes to the NewPerson singleton rather than to this widget's own oauth fields, because
     * createCustomer reads the OAuth data from mPerson.
     */
    public void setOauthData(String googleId, String oauthId, String oauthType, String oauthToken) {
        mPerson.googleId = googleId;
        mPerson.oauthId = oauthId;
        mPerson.oauthType = oauthType;
        mPerson.token = oauthToken;
    }

    /**
     * Shows only password_view; the divider and the flag that hidePasswordView hid stay hidden.
     */
    public void showPasswordView() {
        password_view.setVisibility(VISIBLE);
    }

    /**
     * Connectivity is checked before any validation, so an offline click shows only a toast and no
     * field gets focus.
     */
    @Override
    public void onClick(View w) {
        Log.d("authdata3", mPerson.googleId + "/" + mPerson.oauthId + "/" + mPerson.oauthType);
        if (Utils.checkInternetConnection(getContext())) {
            submitDetails(w);
        } else {
            Toast.makeText (parentActivity.getApplicationContext(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets a default dial code and flag from the device, then, if the user has a non-empty SSO
     * token, overwrites name, email, phone, dial code and flag with the stored profile. The
     * referral field gets the invite code outside register mode and the referral code inside it.
     */
    public void initialize(Activity activity, PreferencesStorage storage, boolean isRegisterMode) {
        parentActivity = activity;
        preferencesStorage = storage;
        if(customerName == null){
            init();
        }

        phoneCountryCode =  CountryCodes.getCountryZipCode(parentActivity.getBaseContext());

        int res = CountryCodes.getCountryFlag(parentActivity);
        flag.setImageResource(res);

        Log.d(TAG, "---phoneCountryCode="+ phoneCountryCode);
        countryName = CountryCodes.getEngCountryName(getContext(), phoneCountryCode);
        Log.d(TAG, "---country="+ countryName);

        if(phoneCountryCode!=null){
            countryCode.setText("+"+phoneCountryCode);
        }

        if (preferencesStorage != null && mLoginPrefs != null) {

            if (!TextUtils.isEmpty(mLoginPrefs.getSsoToken())) {
                customerName.setText(preferencesStorage.getName());
                customerEmail.setText(preferencesStorage.getEmailID());
                // Saved in fields because submitDetails compares the edited phone with tel to
                // decide whether SMS verification is needed.
                tel = preferencesStorage.getPhoneNumber();
                ccode = preferencesStorage.getCountryCode();


                if(ccode!=null){
                    Log.d(TAG, "tel="+tel);
                    Log.d(TAG, "code="+ccode);

                    // strip the stored country code from the phone number
                    if(tel.startsWith(ccode)){
                        tel = tel.replace(ccode, "");
                    }
                    countryCode.setText(ccode);
                    // The flag and English name lookups take the code without "+".
                    res =    CountryCodes.getCountryFlag(parentActivity, ccode.replace("+", ""));
                    flag.setImageResource(res);

                    Log.d(TAG, "---phoneCountryCode="+ ccode);
                    countryName = CountryCodes.getEngCountryName(getContext(), ccode.replace("+", ""));
                    Log.d(TAG, "---country="+ countryName);

                    phoneCountryCode = ccode.replace("+", "");
                }

                customerPhone.setText(tel);

                Log.i(TAG, "--country="+mLoginPrefs.getCountry());
                // A stored country name, if present, is turned into a short code that names a
                // "flag_<code>" drawable and replaces the flag again; any exception is logged and
                // the rest of initialize goes on.
                try{
                    if(!TextUtils.isEmpty(mLoginPrefs.getCountry())){
                        Log.i(TAG, "--country="+mLoginPrefs.getCountry());
                        String code = CountryCodes.getShort(parentActivity.getApplicationContext(), mLoginPrefs.getCountry());
                        Log.i(TAG, "--code="+code);
                        if(!TextUtils.isEmpty(code)){
                            flag.setImageResource(getResources().getIdentifier("drawable/flag_" + code, null, parentActivity.getPackageName()));
                        }
                    }
                }catch(Exception ex){
                    Log.e(TAG, "Unexpected error = "+ex.getMessage());
                }

            }
            if (!isRegisterMode) {
                referCode.setText(mLoginPrefs.getInviteCode());
            } else
                referCode.setText(mLoginPrefs.getReferralCode());

        } else {
            Log.d(TAG + ": ", "Preferences not initialized");
        }


    }
    
    /**
     * tel starts empty, so for a user with no stored profile any entered phone differs from it and
     * goes through SMS verification.
     */
    String tel = "";
    String ccode = "";

    /**
     * Checks run in a fixed order and the first failure shows a toast, focuses the field and
     * stops: name, email format, password presence and length (only while the password row is
     * visible), then phone. For example, a 7-character password such as "abc1234" is rejected with
     * the pass_length message.
     */
    public void submitDetails(View v) {
        Log.i(TAG, "begin...");
        if (TextUtils.isEmpty(customerName.getText().toString())) {
            ToastFactory.generateStatic(getContext(), "Please, enter your name", Toast.LENGTH_SHORT).show();
            customerName.requestFocusFromTouch();
        } else if (!isValidEmailId(customerEmail.getText().toString())) {
            ToastFactory.generateStatic(getContext(), getResources().getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
            customerEmail.requestFocusFromTouch();
        } else if (password_view.getVisibility() == View.VISIBLE &&
                TextUtils.isEmpty(customerPass.getText().toString())) {
            ToastFactory.generateStatic(getContext(), "Please, enter the password", Toast.LENGTH_SHORT).show();
            customerPass.requestFocusFromTouch();
        }
        else if (password_view.getVisibility() == View.VISIBLE &&
                !TextUtils.isEmpty(customerPass.getText()) && customerPass.getText().length() < 8) {
            ToastFactory.generateStatic(getContext(), parentActivity.getString(R.string.pass_length), Toast.LENGTH_LONG).show();
            customerPass.requestFocusFromTouch();
        }
        else if (TextUtils.isEmpty(customerPhone.getText().toString())) {
            ToastFactory.generateStatic(getContext(), "Please, enter the phone number", Toast.LENGTH_SHORT).show();
            customerPhone.requestFocusFromTouch();
        } else {
            // A number SmsProcessor already reports as verified is submitted at once. Otherwise,
            // an unchanged prefilled number is also submitted, and only a new or edited number
            // triggers verification.
            if (SmsProcessor.isPhoneVerified(parentActivity, customerPhone.getText().toString())) {
                submitSignUp();
            } else {
                // a changed phone number has to be verified by SMS first
                if (!tel.equals(customerPhone.getText().toString())) {
                    verifyUserIdentity();
                } else {
                    submitSignUp();
                }
            }
        }
    }


    /**
     * Opens GenericPopup with a single OK button and request code 555, used for the failure and
     * info messages from both tasks.
     */
    private void showPopup(String message) {

        Intent i = new Intent(parentActivity, GenericPopup.class);
        i.putExtra("btn_yes", true);
        i.putExtra("yes_btn_txt", getContext().getString(R.string.refer_ok));
        i.putExtra("btn_no", false);
        i.putExtra("title", getContext().getString(R.string.info_title));
        i.putExtra("mess", message);
        i.putExtra("is_cancel", false);
        parentActivity.startActivityForResult(i, 555);
        parentActivity.overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
    }
    
    /**
     * Sign-up verification passes update=false, so the PopupSms screen receives the customer under
     * "customer_signup".
     */
    private void verifyUserIdentity() {
        confirmBeforeSendingSMS(false);
    }
    
    private void verifyUserIdentityUpdate() {
        confirmBeforeSendingSMS(true);
    }

    /**
     * Asks the SmsProcessor service (request_code 2) to send a code to the number built from the
     * local digits and the displayed "+code".
     */
    private void initiateSmsSendingProcess(String mobileNumber) {
        Intent serviceIntent = new Intent(parentActivity, SmsProcessor.class);
        serviceIntent.putExtra("request_code", 2);
        serviceIntent.putExtra("mobile_number", SmsProcessor.getInternationalPhoneNumber(mobileNumber, countryCode.getText().toString()));
        parentActivity.startService(serviceIntent);
    }

    private void confirmBeforeSendingSMS(boolean update) {
        Intent i = new Intent(parentActivity, PopupPhoneValidation.class);
        if (update) {
            launchWaitingScreen(true);
        } else {
            launchWaitingScreen(false);
        }
    }

    /**
     * Starts the SMS service before opening the waiting screen, and passes the full international
     * number and the local digits separately. The Customer is placed under "customer_update" or
     * "customer_signup" depending on update. Building it with createCustomer also stores the dial
     * code and sets mPerson.customer.
     */
    public void launchWaitingScreen(boolean update) {
        initiateSmsSendingProcess(customerPhone.getText().toString());
        Intent waitScreenIntent = new Intent(parentActivity, PopupSms.class);
        waitScreenIntent.putExtra("mobile_number", SmsProcessor.getInternationalPhoneNumber(customerPhone.getText().toString(), countryCode.getText().toString()));
        waitScreenIntent.putExtra("mobile_number_wo_cc", customerPhone.getText().toString());
        Customer customer = createCustomer(update);
        if (update) {
            waitScreenIntent.putExtra("customer_update", customer);
            waitScreenIntent.putExtra("country_code", phoneCountryCode);
            waitScreenIntent.putExtra("goMainActivity", SettingsActivity.goMainActivity);
            waitScreenIntent.putExtra("parent_source", "PROFILE");

        } else {
            waitScreenIntent.putExtra("customer_signup", customer);
            waitScreenIntent.putExtra("country_code", phoneCountryCode);
            waitScreenIntent.putExtra("goMainActivity", SettingsActivity.goMainActivity);
            // The credit-card step is requested only when the button label equals the "next"
            // string, so updateSignUpButtonText controls this path.
            if (signUp.getText().toString().equals(getResources().getString(R.string.next))) {
                waitScreenIntent.putExtra("goCreditCardActivity", true);
            }
            // The host class decides the parent_source tag: SettingsActivity gives "PROFILE", any
            // other activity gives "DRIVER".
            if (parentActivity instanceof SettingsActivity) {
                waitScreenIntent.putExtra("parent_source", "PROFILE");
            } else {
                waitScreenIntent.putExtra("parent_source", "DRIVER");
            }
        }
        parentActivity.startActivityForResult(waitScreenIntent, WAIT_FOR_SMS_ACTIVITY);
        parentActivity.overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
    }

    /**
     * Sends the form with SignCustomerTask. A null response means rejection: an invalid referral
     * code if mPerson flags it, otherwise a taken email or phone. A non-null response opens
     * GenericPopup with a request code picked by mPerson.statusCode: 201 gives 923 (created), 200
     * gives 159 (already registered, with login or stay buttons), and any other status gives 0
     * with the profile_update message.
     */
    public void submitSignUp() {
        Log.d(TAG + ":  ", "submitSignUp");

        if (signUp.getText().toString().equals(getResources().getString(R.string.register_title)) ) {
            go_credit_card = true;
        }

        Customer referDriver = createCustomer(false);

        new SignCustomerTask(parentActivity, referDriver) {

            @Override
            protected void onSuccess(RegistrationResponse response) throws Exception {
                if (response == null) {
                    if (mPerson.isReferrerCodeInvalid) {
                        showPopup(getContext().getString(R.string.referrer_code_invalid));
                        // The flag is cleared after its popup, so a later rejection for another
                        // reason is not reported as a bad referral code.
                        mPerson.isReferrerCodeInvalid = false;
                    } else {
                        showPopup(getContext().getString(R.string.email_phone_taken));
                    }
                } else {
                    super.onSuccess(response);

                    int resultCode = 0;
                    Intent i = new Intent(parentActivity, GenericPopup.class);
                    i.putExtra("btn_yes", true);

                    if (mPerson.statusCode == 201) {
                        i.putExtra("yes_btn_txt", parentActivity.getBaseContext().getString(R.string.refer_ok));
                        i.putExtra("btn_no", false);
                        i.putExtra("title", parentActivity.getBaseContext().getString(R.string.profile_success));
                        i.putExtra("mess", parentActivity.getBaseContext().getString(R.string.profile_create));
                        resultCode = 923;
                    } else if (mPerson.statusCode == 200) {
                        i.putExtra("yes_btn_txt", parentActivity.getBaseContext().getString(R.string.login_button));
                        i.putExtra("yes_no_txt", parentActivity.getBaseContext().getString(R.string.stay_button));
                        i.putExtra("btn_no", true);
                        i.putExtra("title", parentActivity.getBaseContext().getString(R.string.info_title));
                        i.putExtra("mess", parentActivity.getBaseContext().getString(R.string.already_registered));
                        resultCode = 159;
                    } else {
                        i.putExtra("mess", parentActivity.getBaseContext().getString(R.string.profile_update));
                    }
                    i.putExtra("is_cancel", false);
                    parentActivity.startActivityForResult(i, resultCode);
                    parentActivity.overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
                    // Set after every non-null response, so the caller sees
                    // RESULT_CUSTOMER_UPDATED whichever popup was shown.
                    parentActivity.setResult(RESULT_CUSTOMER_UPDATED);
                }
            }
        }.execute();
    }

    /**
     * Rejects a referral code containing any character outside a-z, A-Z and 0-9; for example
     * "AB-12" fails on the hyphen, while an empty code passes because find finds nothing. The
     * profile update then treats a null Profile as either a duplicate (ApiConstants.duplicate) or
     * an unauthorized request.
     */
    public void submitUpdate() {
        Log.d(TAG + ":  ", "submitUpdate");


        final Pattern p;
        p = Pattern.compile("[^a-zA-Z0-9]");
        boolean hasSpecialChar = p.matcher(referCode.getText().toString()).find();
        if (hasSpecialChar) {
            ToastFactory.generateStatic(getContext(), getResources().getString(R.string.alpha_numeric), Toast.LENGTH_SHORT).show();
            referCode.requestFocusFromTouch();
        } else {

            Customer customer = createCustomer(true);

            new UpdateProfileTask(parentActivity, customer) {
                @Override
                protected void onSuccess(Profile profile) throws Exception {

                    if (profile != null) {
                        super.onSuccess(profile);
                        showPopup(getContext().getString(R.string.profile_update));
                    } else if (ApiConstants.duplicate) {
                        showPopup(getContext().getString(R.string.is_taken_already));
                    } else {
                        showPopup(getContext().getString(R.string.unauthorized));
                    }
                }

            }.execute();
        }
    }

    /**
     * Builds the request body from the fields: the phone is label plus digits, for example "+1"
     * and "5551234" give "+15551234". With customerUpdated the referral field is sent as an invite
     * code, otherwise as a referral code, and it is left out when empty. As side effects it stores
     * the dial code in preferencesStorage and sets mPerson.customer.
     */
    public Customer createCustomer(boolean customerUpdated) {
        Customer customer = new Customer();
        customer.setEmail(customerEmail.getText().toString());
        customer.setName(customerName.getText().toString());
        customer.setPhone(countryCode.getText().toString() + customerPhone.getText().toString());

        customer.setCountry(countryName);
        customer.setCountryCode(countryCode.getText().toString());
        if (customerUpdated) {
            if (!TextUtils.isEmpty(referCode.getText().toString())) {
                customer.setInviteCode(referCode.getText().toString());
            }
        } else {
            if (!TextUtils.isEmpty(referCode.getText().toString())) {
                customer.setReferralCode(referCode.getText().toString());
            }
        }

        if (password_view.getVisibility() == View.VISIBLE) {
            customer.setPass(customerPass.getText().toString());
        }

        // mPerson.oauthType and mPerson.token must be non-null here, because equals is called on
        // them; an empty string means no OAuth login.
        if (mPerson.oauthType.equals("google")) {
            customer.setGoogle_id(mPerson.googleId);

            customer.setOauthId(mPerson.oauthId);
        } else if (mPerson.oauthType.equals("facebook")) {
            customer.setFb_id(mPerson.oauthId);
            customer.setOauthId(mPerson.oauthId);
        }

        preferencesStorage.storeCountryCode(countryCode.getText().toString());

        if (!mPerson.oauthType.equals("")) {
            customer.setOauthType(mPerson.oauthType);
        }
        if (!mPerson.token.equals("")) {
            customer.setOauthToken(mPerson.token);
        }

        mPerson.customer = customer;

        return customer;
    }

    public boolean isValidEmailId(String email) {

        boolean check = false;
        if (email.length() != 0) {
            String EMAIL_PATTERN = "^\\D.+@.+\\.[a-z]+";
            Pattern p = Pattern.compile(EMAIL_PATTERN);
            Matcher m = p.matcher(email);
            if (m.matches()) {
                check = true;
            }
        }
        return check;
    }

    /**
     * The label text matters beyond display: submitSignUp and launchWaitingScreen compare it with
     * the register_title and next strings to decide on the credit-card step.
     */
    public void updateSignUpButtonText(String text) {
        signUp.setText(text);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Any edit in any of the five fields re-checks all five ticks. The thresholds are a valid
     * email, a non-empty name, more than 8 phone characters (so 9 or more), a password of at least
     * 8 characters, and a code of at least 6 characters. An 8-digit phone is accepted by
     * submitDetails but shows no tick.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (customerEmail.getText().length() > 0 && isValidEmailId(customerEmail.getText().toString())) {
            findViewById(R.id.isEmailCompleteRefree).setBackgroundResource(R.drawable.profile_check_ic);
        } else {
            findViewById(R.id.isEmailCompleteRefree).setBackgroundColor(getContext().getResources()
                    .getColor(R.color.transparent));
        }
        if (customerName.getText().length() > 0) {
            findViewById(R.id.isNameCompleteRefree).setBackgroundResource(R.drawable.profile_check_ic);
        } else {
            findViewById(R.id.isNameCompleteRefree).setBackgroundColor(getContext().getResources()
                    .getColor(R.color.transparent));
        }
        if (customerPhone.getText().length() > 8) {
            findViewById(R.id.isPhoneCompleteRefree).setBackgroundResource(R.drawable.profile_check_ic);
        } else {
            findViewById(R.id.isPhoneCompleteRefree).setBackgroundColor(getContext().getResources()
                    .getColor(R.color.transparent));
        }
        if (customerPass.getText().length() >= 8) {
            findViewById(R.id.isPasswordCompleteRefree).setBackgroundResource(R.drawable.profile_check_ic);
        } else {
            findViewById(R.id.isPasswordCompleteRefree).setBackgroundColor(getContext().getResources()
                    .getColor(R.color.transparent));
        }
        if (referCode.getText().length() >= 6) {
            findViewById(R.id.isCodeCompleteRefree).setBackgroundResource(R.drawable.profile_check_ic);
        } else {
            findViewById(R.id.isCodeCompleteRefree).setBackgroundColor(getContext().getResources()
                    .getColor(R.color.transparent));
        }
    }

    /**
     * Static, so it applies to every instance; it must be called before initialize for the
     * logged-in prefill to run.
     */
    public static void setLoginPrefs(LoginPreferences loginPrefs) {
        mLoginPrefs = loginPrefs;

    }
}
