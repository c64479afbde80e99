/*
 * Login form view that checks a typed email and password, then sends them to a login task. Callers
 * must call initialize with the host activity, storage and location provider before any tap,
 * because the forgot-password link, the password-length message, the connectivity check and every
 * login callback use those fields. After a login whose stored profile is present, the widget
 * copies the response into preferences, sends the last location, starts push registration, and
 * fetches the user's orders to choose between the tracking screen and the destination screen. A
 * null response shows a popup about wrong credentials instead.
 */
package com.synelia.taxiexchange.widgets;

import android.app.Activity;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.synelia.api.ApiAsyncTask;
import com.synelia.entity.NewPerson;
import com.synelia.entity.Order;
import com.synelia.navigation.MyLocationProvider;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.Utils;
import com.synelia.taxiexchange.activities.DestinationActivity;
import com.synelia.taxiexchange.activities.ForgotPassActivity;
import com.synelia.taxiexchange.activities.GenericPopup;
import com.synelia.taxiexchange.activities.Intents;
import com.synelia.taxiexchange.activities.LoginActivity;
import com.synelia.taxiexchange.activities.PreferencesStorage;
import com.synelia.taxiexchange.api.CountryCodes;
import com.synelia.taxiexchange.api.LoginCustomerTask;
import com.synelia.taxiexchange.api.OrderManager;
import com.synelia.taxiexchange.api.RegistrationResponse;
import com.synelia.taxiexchange.utils.SetFont;
import com.synelia.widget.ToastFactory;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginWidget extends LinearLayout implements View.OnClickListener, TextWatcher {

    private static final String TAG = LoginWidget.class.getSimpleName();
    public final static int RESULT_CUSTOMER_UPDATED = 922;
    public final static int PROFILE_POPUP_CLOSE = 923;
    /**
     * Shared singleton; its profileCreatedContent is read after the login task's own onSuccess has
     * run, and an empty value skips every post-login step.
     */
    private NewPerson mPerson = NewPerson.getInstance();
    public Button signInButton;
    public Button fbSignInButton;
    public EditText customerEmail;
    public EditText customerPass;
    private Activity parentActivity;
    PreferencesStorage preferencesStorage;
    MyLocationProvider myLocationProvider;
    TextView signUp, signUsingEmail;
    RelativeLayout signupButton;
    TextView forgot_pass;

    public LoginWidget(Context context) {
        super(context);
        init();
    }

    public LoginWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflates widget_login into this layout, so each findViewById below resolves a child of that
     * layout and the layout must hold every one of these ids.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_login, this);
        signupButton = (RelativeLayout) findViewById(R.id.sign_up);
        signUp = (TextView) findViewById(R.id.btn_sign_up);
        signUsingEmail = (TextView) findViewById(R.id.signin_using_email);
        customerPass = (EditText) findViewById(R.id.et_driver_password);
        customerEmail = (EditText) findViewById(R.id.et_driver_email_refree);
        forgot_pass = (TextView) findViewById(R.id.forgot_pass);

        SetFont.setNeoSansProRegular(getContext(), signUsingEmail);
        SetFont.setNeoSansProRegular(getContext(), customerEmail);
        SetFont.setNeoSansProRegular(getContext(), customerPass);
        SetFont.setNeoSansMedium(getContext(), signUp);
        SetFont.setNeoSansProRegular(getContext(), forgot_pass);


        // Only the sign-up container gets a click listener; a tap reaches submitDetails through
        // onClick.
        signupButton.setOnClickListener(this);
        // Both fields report to afterTextChanged, so an edit in either one refreshes both check
        // marks.
        if (customerEmail != null) {
            customerPass.addTextChangedListener((TextWatcher) this);
            customerEmail.addTextChangedListener((TextWatcher) this);
        } else
            Log.d("ProfileWidget: ", "Customer Name not initialized");

        // Opens the password-reset screen and finishes the host, which needs parentActivity from
        // initialize.
        forgot_pass.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(parentActivity, ForgotPassActivity.class);
                parentActivity.startActivity(intent);
                parentActivity.finish();
            }

        });

    }

    @Override
    public void onClick(View view) {
        submitDetails(view);
    }

    /**
     * Stores the collaborators that the login flow and the inner tasks use; init runs again only
     * if the email field was not found.
     */
    public void initialize(Activity caller, PreferencesStorage storage, MyLocationProvider myLocProvider) {
        parentActivity = caller;
        preferencesStorage = storage;
        myLocationProvider = myLocProvider;
        if (customerEmail == null)
            init();
        if (preferencesStorage == null)
            Log.d("ProfileWidget: ", "PreferencesStorage not initialized");
    }

    /**
     * Checks run in a fixed order: email format, non-empty password, password length of at least
     * 8, then connectivity. The first failure shows a toast and focuses the field, so a
     * 7-character password such as "abc1234" gets the pass_length message and no request is sent.
     */
    public  void submitDetails(View v){
        Log.i(TAG, "begin...");
        if (!isValidEmailId (customerEmail.getText().toString())) {
            ToastFactory.generateStatic(getContext(),getResources().getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
            customerEmail.requestFocusFromTouch();
        } else if (TextUtils.isEmpty(customerPass.getText())) {
            ToastFactory.generateStatic(getContext(), "Please, enter password", Toast.LENGTH_SHORT).show();
            customerPass.requestFocusFromTouch();
        } else if (!TextUtils.isEmpty(customerPass.getText()) && customerPass.getText().length()<8) {
            ToastFactory.generateStatic(getContext(), parentActivity.getString(R.string.pass_length), Toast.LENGTH_LONG).show();
            customerPass.requestFocusFromTouch();
        } else {
            if (Utils.checkInternetConnection(parentActivity)) {
                // Empty Facebook and Google ids make this a plain email login.
                submitSignUp(customerEmail.getText().toString(), customerPass.getText().toString(), "", "");
            } else {
                Toast.makeText(parentActivity.getApplicationContext(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds and runs an anonymous LoginCustomerTask whose onSuccess handles both a null response
     * and a real login.
     */
    public void submitSignUp(String customerEmail, String  customerPass, String fb_id, String google_id) {

        Log.d("ProfileWidget:  ", "submitSignUp");
        new LoginCustomerTask(parentActivity,customerEmail,customerPass,fb_id,google_id ) {
            @Override
            protected void onSuccess(RegistrationResponse response) throws Exception {

                // A null response counts as wrong credentials, and the extras set up GenericPopup
                // with a single confirm button and the incorrect email/password message.
                if(response==null)
                {
                    Intent i = new Intent(parentActivity, GenericPopup.class);
                    i.putExtra("btn_yes",true);
                    i.putExtra("yes_btn_txt",parentActivity.getString(R.string.refer_ok));
                    i.putExtra("btn_no", false);
                    i.putExtra("title",parentActivity.getString(R.string.info_title));
                    i.putExtra("mess", parentActivity.getString(R.string.email_pass_incorrect));
                    i.putExtra("is_cancel",false);
                    parentActivity.startActivity(i);
                    parentActivity.overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
                }
                else {
                    // The parent handling runs first; the profile checks below read the NewPerson
                    // singleton afterwards.
                    super.onSuccess(response);

                    if (mPerson.profileCreatedContent.equals("")) {
                    } else {
                        // The location upload runs as its own task and is not awaited before the
                        // steps below.
                        new SendLastLocation(parentActivity).execute();

                        // Country is read from the stored profile JSON, not from the login
                        // response.
                        RegistrationResponse registrationResponse = new Gson().fromJson(mPerson.profileCreatedContent, RegistrationResponse.class);

                        if (registrationResponse.getCountry() != null) {

                            String code = CountryCodes.getCountryCodeFromCountryName(parentActivity, registrationResponse.getCountry());
                            Log.d(TAG,"code="+code);
                            // Stored with a leading plus sign, so a looked-up code of "33" is
                            // saved as "+33".
                            preferencesStorage.storeCountryCode("+"+code);
                        }

                        Log.d("namenumber", response.getName() + "/" + response.getPhone() + "/" + response.getOrder_mark());

                        preferencesStorage.storeEmailID(response.getEmail());
                        preferencesStorage.storeName(response.getName());
                        preferencesStorage.storePhoneNumber(response.getPhone());
                        preferencesStorage.storeCountry(response.getCountry());
                        preferencesStorage.storeTravelProfile(response.getOrder_mark());

                        // Uses the "medium" entry of the image object; with no image an empty
                        // string is stored, so an older photo URL is overwritten.
                        if(response.getImage()!=null)
                            preferencesStorage.storePhotoUrl(response.getImage().getString("medium"));
                        else preferencesStorage.storePhotoUrl("");

                        // The cast requires the host to be a LoginActivity; registration is
                        // skipped when it has no registrar.
                        if (((LoginActivity) parentActivity).getPushRegistrar() != null) {
                            ((LoginActivity) parentActivity).getPushRegistrar().register(parentActivity);
                        }
                        // The order lookup decides which screen follows the login.
                        new CheckRunningOrders(parentActivity).execute();
                    }
                }
            }}.execute();

    }

    public boolean isValidEmailId(String email) {
        boolean isValid=false;
        if(email.length()!=0)
        {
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

    public void updateSignUpButtonText(String text) {

        signUp.setText(text);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    /**
     * Applies the same rules as submitDetails, email format and a length of at least 8, so a check
     * mark appears only for input that would pass those checks; otherwise the icon background
     * turns transparent.
     */
    @Override
    public void afterTextChanged(Editable editable) {


        if (customerEmail.getText().length() >0 && isValidEmailId(customerEmail.getText().toString())){
            findViewById(R.id.isEmailCompleteRefree).setBackgroundResource(R.drawable.profile_check_ic);
        }else{
            findViewById(R.id.isEmailCompleteRefree).setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        if (customerPass.getText().length() >=8 ){
            findViewById(R.id.isPasswordCompleteRefree).setBackgroundResource(R.drawable.profile_check_ic);
        }else{
            findViewById(R.id.isPasswordCompleteRefree).setBackgroundColor(getResources().getColor(R.color.transparent));
        }


    }

    /**
     * Finishing the host after the start keeps the login screen out of the back stack.
     */
    private void startDestinationActivity() {

        Intent mainIntent = new Intent(parentActivity, DestinationActivity.class);

        parentActivity.startActivity(mainIntent);

        parentActivity.finish();
    }

    /**
     * Fetches the user's orders through the injected OrderManager; onSuccess then opens tracking
     * or the destination screen, finishing the host in each case.
     */
    private class CheckRunningOrders extends ApiAsyncTask<List<Order>> {

        @Inject
        private OrderManager orderManager;

        public CheckRunningOrders(Context context) {
            super(context);
        }

        @Override
        public List<Order> call() throws Exception {
            return orderManager.getOrders();
        }

        // Opens tracking for an accepted/started order, else for a pending first order, else the destination screen
        @Override
        protected void onSuccess(List<Order> result) throws Exception {
            super.onSuccess(result);

            // A null or empty order list leads to the destination screen.
            if(result!=null)
            {
                if(result.size()!=0)
                {
                    Order ord = null;
                    boolean isActive = false;
                    // The first order with status accepted or started wins, and the loop stops
                    // there.
                    for (Order o: result) {
                        if(o.getStatus().equals("accepted") || o.getStatus().equals("started")){
                            ord = o;
                            isActive = true;
                            break;
                        }
                    }
                    if(isActive)
                    {
                        Intents.openTrackingActivity(parentActivity, ord.getOrderId());
                        parentActivity.finish();
                    } else {
                        // With no active order, only the first order in the list is checked for
                        // pending; for [completed, pending] the first is completed, so the
                        // destination screen opens.
                        ord  = result.get(0);
                        if(ord.getStatus().equals("pending")){
                            Intents.openTrackingActivity(parentActivity,ord.getOrderId());
                            parentActivity.finish();
                        }else{
                            startDestinationActivity();
                        }
                    }
                } else {
                    startDestinationActivity();
                }
            } else {
                startDestinationActivity();
            }
        }
    }

    /**
     * Uploads the provider's last known location; the empty string result is ignored.
     */
    private class SendLastLocation extends ApiAsyncTask<String> {

        @Inject
        private OrderManager orderManager;

        public SendLastLocation(Context context) {
            super(context);
        }

        @Override
        public String call() throws Exception {
            // Uses the provider passed to initialize.
            orderManager.sendLocation(myLocationProvider.getLastLocation());
            return "";
        }

        @Override
        protected void onSuccess(String result) throws Exception {
            super.onSuccess(result);

        }
    }
}
