/*
 * Collects credit card and billing details in an inflated form, formats and checks them, and
 * registers the card with the server. The constructors inflate the layout and bind listeners
 * through init. The host must then call initialize with its activity, preferences and location
 * provider, which fills the country spinner and the state from a geocoded last location and the
 * cardholder name from the stored profile. The widget is its own text watcher: afterTextChanged
 * groups the card number in blocks of four and moves focus from number to month, year, CVV and
 * zip. A tap on the button runs submitDetails, which checks the fields in a fixed order and, if
 * all pass, fetches a key, encrypts the card data with it, sends it with the billing details, and
 * on success passes the new card to the hosting activity.
 */
package com.synelia.taxiexchange.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.synelia.entity.PaymentMethod;
import com.synelia.navigation.MyLocationProvider;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.activities.ClearNegotivePayActivity;
import com.synelia.taxiexchange.activities.PaymentActivity;
import com.synelia.taxiexchange.activities.PopupScreenNew;
import com.synelia.taxiexchange.activities.PreferencesStorage;
import com.synelia.taxiexchange.activities.SelectPaymentActivity;
import com.synelia.taxiexchange.adapters.ArrayAdapterWithIcon;
import com.synelia.taxiexchange.api.CountryCodes;
import com.synelia.taxiexchange.api.GetLocationTask;
import com.synelia.taxiexchange.api.payment.AddRegisteredCardTask;
import com.synelia.taxiexchange.api.payment.GetKeyTask;
import com.synelia.taxiexchange.data.serverResponce;
import com.synelia.taxiexchange.utils.RSAUtility;
import com.synelia.taxiexchange.utils.SetFont;
import com.synelia.widget.ToastFactory;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own button and as the single TextWatcher for several of its
 * fields, so one afterTextChanged call re-checks every watched field whichever one changed.
 */
public class PaymentWidget extends LinearLayout implements View.OnClickListener, TextWatcher {
    private static final String TAG = "PaymentWidget";
    RelativeLayout signupButton;
    TextView signUp;
    private View credit_card_details;
    private EditText cardNum;
    /**
     * Last text written back into cardNum by the grouping code, used to detect and stop the
     * re-entrant afterTextChanged call that cardNum.setText triggers.
     */
    private String myPreviousText;
    private EditText cardMM;
    private EditText cardYY;
    private EditText cardCvv;
    private EditText cardOwner;
    private EditText cardEmail;
    private EditText billingAddr;
    private EditText billingState;
    private EditText billingZip;
    private Spinner billingCountry;
    /**
     * Set only by initialize; submitDetails, the popups and the focus check in afterTextChanged
     * all rely on it.
     */
    private Activity parentActivity;
    private PreferencesStorage preferencesStorage;
    private MyLocationProvider myLocationProvider;
    /**
     * Auto-advance flags, set once in afterTextChanged when a field becomes complete; the shown
     * code never clears them, so each focus jump happens at most once per widget instance.
     */
    private boolean creditnumflag = false;
    /**
     * Highlight views, one per field; the focus listeners show the one for the focused field and
     * hide the rest.
     */
    private View cardname_selector;
    private View cardnum_selector;
    private View cardmmyy_selector;
    private View cardcvv_selector;
    private View cardzip_selector;
    /**
     * Billing country name, written only by the spinner's item-selected listener and required
     * non-empty by submitDetails.
     */
    private String country;
    private JSONObject jsonObjectResp;
    private boolean creditmmflag = false;
    private boolean credityyflag = false;
    private boolean creditcvvflag = false;

    public PaymentWidget(Context context) {
        super(context);
        init();
    }

    public PaymentWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaymentWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflates the layout into this LinearLayout, binds the views, sets fonts and installs the
     * listeners; every constructor calls it, so the fields are bound before initialize runs.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_payment, this);

        signupButton = (RelativeLayout) findViewById(R.id.sign_up);
        signUp = (TextView) findViewById(R.id.btn_sign_up);
        credit_card_details = findViewById(R.id.credit_card_details);

        cardNum = (EditText) findViewById(R.id.et_card_number);
        // Only card number, month, year, CVV and billing address are watched; owner, state and zip
        // changes never reach afterTextChanged.
        cardNum.addTextChangedListener(this);
        cardOwner = (EditText) findViewById(R.id.et_card_owner);
        cardMM = (EditText) findViewById(R.id.et_card_mm);
        cardMM.addTextChangedListener(this);
        cardYY = (EditText) findViewById(R.id.et_card_yy);
        cardYY.addTextChangedListener(this);
        cardCvv = (EditText) findViewById(R.id.et_card_cvv);
        cardCvv.addTextChangedListener(this);
        billingAddr = (EditText) findViewById(R.id.et_bill_addr);
        billingAddr.addTextChangedListener(this);
        billingState = (EditText) findViewById(R.id.et_state);
        billingZip = (EditText) findViewById(R.id.et_zip);
        billingCountry = (Spinner) findViewById(R.id.spinner_country);


        cardname_selector = findViewById(R.id.cardname_selector);
        cardnum_selector = findViewById(R.id.cardnum_selector);
        cardmmyy_selector = findViewById(R.id.cardmmyy_selector);
        cardcvv_selector = findViewById(R.id.cardcvv_selector);
        cardzip_selector = findViewById(R.id.cardzip_selector);

        SetFont.setNeoSansMedium(getContext(), signUp);
        SetFont.setNeoSansCyrRegular(getContext(), cardOwner);
        SetFont.setNeoSansCyrRegular(getContext(), cardMM);
        SetFont.setNeoSansCyrRegular(getContext(), cardYY);
        SetFont.setNeoSansCyrRegular(getContext(), cardCvv);
        SetFont.setNeoSansCyrRegular(getContext(), billingAddr);
        SetFont.setNeoSansCyrRegular(getContext(), billingState);
        SetFont.setNeoSansCyrRegular(getContext(), billingZip);
        SetFont.setNeoSansCyrRegular(getContext(), cardNum);

        // The card section is shown from the start, and initialize shows it again when preferences
        // are present.
        showCardDetails(true);
        signupButton.setOnClickListener(this);


        // Unlike the other focus listeners this one has no else branch, so the name highlight
        // stays until another listened field gains focus or removeSelector runs.
        cardOwner.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    cardnum_selector.setVisibility(GONE);
                    cardname_selector.setVisibility(VISIBLE);
                    cardmmyy_selector.setVisibility(GONE);
                    cardcvv_selector.setVisibility(GONE);
                    cardzip_selector.setVisibility(GONE);
                }
            }
        });

        // Focus on the number field shows only its highlight; losing focus hides all highlights.
        cardNum.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    cardnum_selector.setVisibility(VISIBLE);
                    cardname_selector.setVisibility(GONE);
                    cardmmyy_selector.setVisibility(GONE);
                    cardcvv_selector.setVisibility(GONE);
                    cardzip_selector.setVisibility(GONE);
                } else {
                    removeSelector();
                }
            }
        });

        // The month field's highlight also covers the year field, which has no focus listener of
        // its own.
        cardMM.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    cardnum_selector.setVisibility(GONE);
                    cardname_selector.setVisibility(GONE);
                    cardmmyy_selector.setVisibility(VISIBLE);
                    cardcvv_selector.setVisibility(GONE);
                    cardzip_selector.setVisibility(GONE);
                } else {
                    removeSelector();
                }
            }
        });

        cardCvv.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    cardnum_selector.setVisibility(GONE);
                    cardname_selector.setVisibility(GONE);
                    cardmmyy_selector.setVisibility(GONE);
                    cardcvv_selector.setVisibility(VISIBLE);
                    cardzip_selector.setVisibility(GONE);
                } else {
                    removeSelector();
                }
            }
        });

        // The zip highlight is the target of the last auto-advance step, from CVV to zip.
        billingZip.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    cardnum_selector.setVisibility(GONE);
                    cardname_selector.setVisibility(GONE);
                    cardmmyy_selector.setVisibility(GONE);
                    cardcvv_selector.setVisibility(GONE);
                    cardzip_selector.setVisibility(VISIBLE);
                } else {
                    removeSelector();
                }
            }
        });
    }

    /**
     * Hides all five highlight views; called whenever a listened field other than the owner field
     * loses focus.
     */
    public void removeSelector() {
        cardnum_selector.setVisibility(GONE);
        cardname_selector.setVisibility(GONE);
        cardmmyy_selector.setVisibility(GONE);
        cardcvv_selector.setVisibility(GONE);
        cardzip_selector.setVisibility(GONE);
    }

    @Override
    public void onClick(View view) {
        submitDetails(view);
    }

    /**
     * Must be called before submitDetails: it stores the activity and preferences that submission
     * uses for the server tasks, the profile email and the phone number. It also starts a location
     * lookup that fills in the country and state.
     */
    public void initialize(Activity activity, PreferencesStorage preferencesStorage, MyLocationProvider myLocationProvider) {
        parentActivity = activity;
        this.preferencesStorage = preferencesStorage;
        this.myLocationProvider = myLocationProvider;

        // The lookup starts from the provider's last known location, so the prefill depends on
        // what that location is when initialize runs.
        new GetLocationTask(parentActivity, myLocationProvider.getLastLocation()) {

            @Override
            protected void onPreExecute() {
                // The hint "Country" is appended after all real countries, so its index equals the
                // number of countries and real entries keep their CountryCodes indices.
                ArrayList<String> countryArray = new ArrayList<>(Arrays.asList(CountryCodes.getAllCountries(parentActivity)));
                String hintCountry = "Country";
                countryArray.add(hintCountry);
                String[] countryStrArray = new String[countryArray.size()];
                String[] countryNames = countryArray.toArray(countryStrArray);
                ArrayAdapterWithIcon adapter = new ArrayAdapterWithIcon(parentActivity,
                        countryNames, CountryCodes.getAllFlags(parentActivity));
                billingCountry.setAdapter(adapter);
                billingCountry.setSelected(true);
                // the trailing "Country" entry acts as a hint
                billingCountry.setSelection(countryNames.length - 1);
                // Set here, not only once geocoding succeeds, so a country picked by hand counts.
                billingCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                    // Spinner position i is passed straight to CountryCodes.getCountryName, so
                    // positions must match CountryCodes ordering, which appending the hint at the
                    // end keeps.
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        country = CountryCodes.getCountryName(getContext(), i);
                        Log.e("reali", "selected " + i + " " + country);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }

            @Override
            protected void onSuccess(Address address) {
                if (address != null) {

                    ArrayList<String> countryArray = new ArrayList<>(Arrays.asList(CountryCodes.getAllCountries(parentActivity)));
                    String hintCountry = "Country";
                    countryArray.add(hintCountry);
                    String[] countryStrArray = new String[countryArray.size()];
                    String[] countryNames = countryArray.toArray(countryStrArray);
                    ArrayAdapterWithIcon adapter = new ArrayAdapterWithIcon(parentActivity,
                            countryNames, CountryCodes.getAllFlags(parentActivity));
                    billingCountry.setAdapter(adapter);
                    billingCountry.setSelected(true);
                    billingCountry.setSelection(CountryCodes.getCountryIdFromName(getContext(), address.getCountryCode()));
                    // The locality fills the state field; a null locality and the literal text
                    // "null" both leave the field as it was.
                    if (address.getLocality() != null && !address.getLocality().equals("null"))
                        billingState.setText(address.getLocality());

                }
            }
        }.execute();

        // Binds the views again only if cardOwner is still unbound.
        if (cardOwner == null) {
            init();
        }


        if (preferencesStorage != null) {
            showCardDetails(true);
            // The cardholder name is prefilled from the stored profile and can still be edited.
            cardOwner.setText(preferencesStorage.getName());
        } else {
            Log.d(TAG, "PreferencesStorage not initialized");
        }

        // The submit button's label is replaced with the save string once the widget is
        // initialized.
        signUp.setText(getResources().getString(R.string.calendar_save));

    }


    /**
     * Clears the card and address inputs but not the owner, state, country or auto-advance flags,
     * so focus jumps do not repeat after a clear.
     */
    public void clearCache() {
        cardNum.setText("");
        cardMM.setText("");
        cardYY.setText("");
        cardCvv.setText("");
        billingZip.setText("");
        billingAddr.setText("");
    }

    private void showCardDetails(boolean show) {
        if (show) {
            credit_card_details.setVisibility(VISIBLE);
        } else {
            credit_card_details.setVisibility(GONE);
        }
    }

    /**
     * Runs the checks as one else-if chain in the order shown; the first failure shows a toast,
     * moves focus to that field and stops, so only one problem is reported per tap and nothing is
     * sent.
     */
    public void submitDetails(View v) {
        Log.i(TAG, "Its working");
        // Validate Card Owner name
        if (TextUtils.isEmpty(cardOwner.getText())) {
            ToastFactory.generateStatic(getContext(), getResources().getString(R.string.payment_enter_cardholder_name), Toast.LENGTH_SHORT).show();
            cardOwner.requestFocusFromTouch();
        }
        //Validate Cardnumber
        else if (TextUtils.isEmpty(cardNum.getText()) || cardNum.getText().length() != 19) {
            // The length 19 matches 16 digits plus the three spaces the grouping code inserts, for
            // example "1234 5678 9012 3456".
            ToastFactory.generateStatic(getContext(), getResources().getString(R.string.payment_enter_card_number), Toast.LENGTH_SHORT).show();
            cardNum.requestFocusFromTouch();
        } else if (!luhnTest(cardNum.getText().toString().replace(" ", ""))) {
            ToastFactory.generateStatic(getContext(), getResources().getString(R.string.payment_card_number_is_not_valid), Toast.LENGTH_SHORT).show();
            cardNum.requestFocusFromTouch();
        }
        // Validate Cardcvv number
        else if (TextUtils.isEmpty(cardCvv.getText()) || cardCvv.getText().length() != 3) {
            ToastFactory.generateStatic(getContext(), getResources().getString(R.string.payment_enter_card_cvv), Toast.LENGTH_SHORT).show();
            cardCvv.requestFocusFromTouch();
        }

        // Validate Card month number
        else if (TextUtils.isEmpty(cardMM.getText()) || cardMM.getText().length() != 2) {
            ToastFactory.generateStatic(getContext(), getResources().getString(R.string.payment_enter_card_month), Toast.LENGTH_SHORT).show();
            cardMM.requestFocusFromTouch();
        }

        // Validate Card year number
        else if (TextUtils.isEmpty(cardYY.getText()) || cardYY.getText().length() != 2) {
            ToastFactory.generateStatic(getContext(), "Please enter Card YY", Toast.LENGTH_SHORT).show();
            cardYY.requestFocusFromTouch();
        }

        //Validate Email Id
        else if (preferencesStorage == null || !isValidEmailId(preferencesStorage.getEmailID())) {
            // The email comes from the stored profile, not from an input field; a missing
            // preferences object fails this check as well. Focus moves only if cardEmail is
            // non-null, and init never binds it.
            ToastFactory.generateStatic(getContext(), "Please check email address if you have a valid email on the profile", Toast.LENGTH_SHORT).show();
            if (cardEmail != null) {
                cardEmail.requestFocusFromTouch();
            }
        }

        // Validate Billing Address

        else if (TextUtils.isEmpty(billingAddr.getText().toString()) || billingAddr.getText().length() < 5) {
            // The address needs at least 5 characters; a 4-character address fails here.
            ToastFactory.generateStatic(getContext(), getResources().getString(R.string.payment_enter_billing_adress), Toast.LENGTH_SHORT).show();
            billingAddr.requestFocusFromTouch();
        }

        // Validate country
        else if (TextUtils.isEmpty(country)) {
            // Fails until a spinner selection has set country, which happens through the listener
            // added in initialize.
            ToastFactory.generateStatic(getContext(), getResources().getString(R.string.payment_please_select_country), Toast.LENGTH_SHORT).show();
            billingCountry.requestFocusFromTouch();
        }

        // Validate billing state
        else if (TextUtils.isEmpty(billingState.getText().toString())) {
            ToastFactory.generateStatic(getContext(), getResources().getString(R.string.payment_please_enter_state), Toast.LENGTH_SHORT).show();
            billingState.requestFocusFromTouch();
        }

        //Validate billing zip
        else if (TextUtils.isEmpty(billingZip.getText().toString())) {
            ToastFactory.generateStatic(getContext(), getResources().getString(R.string.payment_enter_zip_code), Toast.LENGTH_SHORT).show();
            billingZip.requestFocusFromTouch();
        } else {

            // Submission is two chained requests: the key request runs first, and the card is
            // registered only inside its success callback, so a key failure goes to onException
            // and no card data is sent.
            new GetKeyTask(parentActivity) {
                @Override
                protected void onSuccess(serverResponce res) throws Exception {
                    super.onSuccess(res);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The two-digit year is widened by a "20" prefix, so "27" is sent as
                        // "2027"; the card number is sent with the grouping spaces removed.
                        jsonObject.put("exp_year", "20" + cardYY.getText().toString());
                        jsonObject.put("card_number", cardNum.getText().toString().replace(" ", ""));
                        jsonObject.put("exp_month", cardMM.getText().toString());
                        jsonObject.put("cvv", cardCvv.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // card data is encrypted with the key returned by the server
                    String encoded = RSAUtility.encrypt(jsonObject.toString(), res.getText());

                    // Only the encrypted string carries the card number, expiry and CVV; the
                    // email, address, state, country, zip, phone and owner name are passed as
                    // separate arguments.
                    new AddRegisteredCardTask(context, encoded, preferencesStorage.getEmailID(), billingAddr.getText().toString(),
                            billingState.getText().toString(), country, billingZip.getText().toString(),
                            preferencesStorage.getPhoneNumber(), cardOwner.getText().toString()) {
                        @Override
                        protected void onSuccess(serverResponce res) throws Exception {
                            super.onSuccess(res);
                            JSONObject json;
                            JsonReader jsonReader = null;
                            try {
                                Gson gson = new Gson();
                                // The body is peeked with a Gson JsonReader so that an object body
                                // is read as an error model and an array body as the result list.
                                jsonReader = new JsonReader(new StringReader(res.getText()));
                                // An object body never registers a card; a popup appears only if
                                // its error field is non-null.
                                if (jsonReader.peek() == JsonToken.BEGIN_OBJECT) {
                                    com.synelia.taxiexchange.api2.models.Error result = gson.fromJson(jsonReader,
                                            com.synelia.taxiexchange.api2.models.Error.class);
                                    if (result.getError() != null) {
                                        showError(result.getError());
                                    }
                                } else if (jsonReader.peek() == JsonToken.BEGIN_ARRAY) {
                                    // Only the first element of the array is read, and the status
                                    // code then decides between success and an error popup built
                                    // from that element's "error" field.
                                    json = new JSONArray(res.getText()).getJSONObject(0);
                                    if (res.getStatusCode() >= 200 && res.getStatusCode() < 300) {
                                        String token = json.getString("token");
                                        String last4 = json.getString("last4");
                                        String brand = json.getString("brand");

                                        // Builds the label shown for the card, for example brand
                                        // "visa" with last4 "1234" gives "VISA - 1234".
                                        String name = brand.toUpperCase() + " - " + last4;

                                        if (parentActivity instanceof PaymentActivity) {
                                            PaymentActivity activity = (PaymentActivity) parentActivity;
                                            // addPaymentMethod returns -1 when it adds nothing,
                                            // and only a real index is saved as the default.
                                            int index = activity.getPayMainWidget().addPaymentMethod(new PaymentMethod(2, name, token, true));
                                            if (index != -1) {
                                                activity.getPayMainWidget().savePaymentMethodAsDefault(index, false);
                                            }
                                            // The static flag is cleared before leaving the screen
                                            // with onBackPressed.
                                            PaymentActivity.getCards = false;
                                            activity.onBackPressed();
                                        }

                                        // The instanceof checks are separate ifs rather than
                                        // else-ifs; each matching host type gets its own handling,
                                        // and other host types get none.
                                        if (parentActivity instanceof SelectPaymentActivity) {
                                            SelectPaymentActivity activity = (SelectPaymentActivity) parentActivity;

                                            activity.hidePaymentWidget();
                                        }
                                        if (parentActivity instanceof ClearNegotivePayActivity) {
                                            ClearNegotivePayActivity activity = (ClearNegotivePayActivity) parentActivity;
                                            activity.hidePaymentWidget();
                                        }

                                    } else {
                                        // A non-2xx response whose body is an array shows that
                                        // first element's "error" text in the OK popup.
                                        showOkPopup(json.getString("error"));
                                    }
                                }

                            } finally {
                                // Closes the reader in finally so it is released on both the
                                // error-object and the array paths, even if parsing throws.
                                if (jsonReader != null)
                                    jsonReader.close();
                            }

                        }

                        @Override
                        protected void onException(Exception e) throws RuntimeException {
                            super.onException(e);
                        }
                    }.execute();
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                }
            }.execute();
        }
    }


    public boolean isValidEmailId(String email) {

        boolean isValid = false;
        if (email.length() != 0) {
            String expression = "^\\D.+@.+\\.[a-z]+";
            Pattern pattern = Pattern.compile(expression);
            Matcher matcher = pattern.matcher(email);
            if (matcher.matches()) {
                isValid = true;
            }
        }
        return isValid;
    }


    /**
     * Luhn checksum on a digits-only string, returning true when the weighted digit sum is a
     * multiple of 10.
     */
    private boolean luhnTest(String number) {
        int s1 = 0, s2 = 0;
        // Reversing the string puts the check digit at index 0, so even indices are added as they
        // are and odd indices are doubled.
        String reverse = new StringBuffer(number).reverse().toString();
        for (int i = 0; i < reverse.length(); i++) {
            int digit = Character.digit(reverse.charAt(i), 10);
            if (i % 2 == 0) {
                s1 += digit;
            } else {
                // A doubled digit of 5 or more gives a two-digit value, and subtracting 9 equals
                // adding its digits: 7 doubles to 14, and 14 - 9 = 5 = 1 + 4.
                s2 += 2 * digit;
                if (digit >= 5) {
                    s2 -= 9;
                }
            }
        }
        // For example "79927398713" gives 70, and 70 % 10 == 0, so it passes.
        return (s1 + s2) % 10 == 0;
    }

    /**
     * Both popups use request code 56, so the result reaches parentActivity's onActivityResult
     * under that code.
     */
    private void showOkPopup(String msg) {
        Intent intent = new Intent(getContext(), PopupScreenNew.class);
        intent.putExtra("message", msg);
        parentActivity.startActivityForResult(intent, 56);
    }

    /**
     * Unlike showOkPopup, this also sets a title and a close-button label.
     */
    private void showError(@NonNull String error) {
        Intent intent = new Intent(getContext(), PopupScreenNew.class);
        intent.putExtra("title", getResources().getString(R.string.error));
        intent.putExtra("message", error);
        intent.putExtra("submit_text", getResources().getString(R.string.close));
        parentActivity.startActivityForResult(intent, 56);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        Log.d("beforetyping", "beforetyping");
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // When the billing address has 4 characters or fewer, the completeness indicator's
        // background is set to transparent.
        if (billingAddr.getText().length() > 4) {
            if (creditnumflag == true && creditmmflag == true && credityyflag == true && creditcvvflag == true) {
            }
        } else {
            findViewById(R.id.isBillAddrCompleteRefree).setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
        }
        // move focus to the next field once the current one is complete
        if (cardNum.getText().length() > 18) {
            // A 19-character number field is 16 grouped digits; the jump to month happens only
            // while no later step has fired yet.
            if (creditnumflag == false && creditmmflag == false && credityyflag == false) {
                cardMM.requestFocus();
                creditnumflag = true;
            }
        }
        // Each later step requires all earlier flags to be set and its own flag clear, so the
        // jumps happen strictly in the order number, month, year, CVV.
        if (cardMM.getText().length() > 1) {
            if (creditnumflag == true && creditmmflag == false && credityyflag == false && creditcvvflag == false) {
                cardYY.requestFocus();
                creditmmflag = true;
            }

        }
        // Two characters complete the year and focus moves to CVV.
        if (cardYY.getText().length() > 1) {
            if (creditnumflag == true && creditmmflag == true && credityyflag == false && creditcvvflag == false) {
                cardCvv.requestFocus();
                credityyflag = true;
            }

        }
        // Three CVV characters move focus to the zip field, skipping address and state.
        if (cardCvv.getText().length() > 2) {
            if (creditnumflag == true && creditmmflag == true && credityyflag == true && creditcvvflag == false) {
                billingZip.requestFocus();
                creditcvvflag = true;
            }

        }

        // group the card number digits in blocks of four
        if (parentActivity != null && parentActivity.getCurrentFocus() == cardNum) {
            // Grouping runs only while cardNum has focus, because this watcher also fires for the
            // other fields and editable would then hold their text.
            String str = editable.toString();

            // The setText call below triggers this method again with the text just written;
            // matching myPreviousText ends that nested call here.
            if (str.equals(myPreviousText)) {
                return;
            }

            // Spaces are removed first so that both typing and deleting are regrouped from plain
            // digits.
            str = str.replace(" ", "");

            String newStr = "";

            // Steps by 4 and appends each full block when i passes it, with a trailing space
            // unless the block ends the string; the remainder of fewer than 4 digits is appended
            // when fewer than 4 are left. For example "12345" gives "1234 " at i=4 and then "5",
            // so "1234 5"; "12345678" gives "1234 5678" with no trailing space.
            for (int i = 0; i <= str.length(); i = i + 4) {
                if (i > 3) {
                    if (i != str.length()) {
                        newStr += str.substring(i - 4, i) + " ";
                    } else {
                        newStr += str.substring(i - 4, i);
                    }
                }

                // When exactly 4 digits remain this adds nothing; the next iteration adds that
                // block as the last one, without a space.
                if (str.length() - i < 4) {
                    newStr += str.substring(i);
                }

            }
            // Stored before setText so that the nested callback sees the same text and returns
            // early.
            myPreviousText = newStr;
            cardNum.setText(newStr);
            // Moves the cursor to the end, because replacing the text would otherwise move it away
            // from where the user is typing.
            cardNum.setSelection(newStr.length());

        }
    }


}
