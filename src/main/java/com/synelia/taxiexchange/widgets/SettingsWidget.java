/*
 * A LinearLayout that inflates the settings screen, binds its child views, sets their fonts and
 * sends taps on the edit-profile and travel rows to other activities. Every constructor runs
 * init(), which only wires up the views. initialize() must then be called with the host activity
 * and a PreferencesStorage, because onClick and the photo loader start activities and run Glide
 * through parentActivity, and the home and work taps read preferencesStorage. initialize fills the
 * name, the shortened addresses, the ride and referral counts and the photo from that storage.
 * After a picker returns, the host can overwrite the address labels through settingsHome and
 * settingsWork.
 */
package com.synelia.taxiexchange.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.inject.Inject;
import com.synelia.taxiexchange.LoginPreferences;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.activities.PreferencesStorage;
import com.synelia.taxiexchange.activities.ProfileEditActivity;
import com.synelia.taxiexchange.activities.SettingsHomeActivity;
import com.synelia.taxiexchange.activities.SettingsMonthlyActivity;
import com.synelia.taxiexchange.activities.SettingsWorkActivity;
import com.synelia.taxiexchange.activities.TravelBusinessActivity;
import com.synelia.taxiexchange.activities.TravelPersonalActivity;
import com.synelia.taxiexchange.utils.SetFont;
import com.synelia.widget.RoundedImageView;

public class SettingsWidget extends LinearLayout implements View.OnClickListener, TextWatcher {

    private static final String TAG = "SettingsWidget";
    public static  final int PROFILE_POPUP_CLOSE = 923;

    private RoundedImageView userPhoto;

    @Inject
    private static LoginPreferences mLoginPrefs;

    /**
     * Although this field is injected, initialize replaces it with the storage passed in; the home
     * and work taps in onClick read it, so it must be non-null by then.
     */
    @Inject
    private PreferencesStorage preferencesStorage;

    TextView editProfile;
    RelativeLayout photoEditStatus;

    public EditText customerName;
    RelativeLayout nameUnderline;
    TextView referrals;
    TextView referralsTitle;
    TextView rideValue;
    TextView rideTitle;


    //Settings
    RelativeLayout travelHome;
    public TextView enterHome;

    RelativeLayout travelAddress;
    public TextView enterAddress;

    RelativeLayout travelMonthly;
    RelativeLayout travelPersonal;
    RelativeLayout travelBusiness;


    TextView settingsMonthlyBook;
    TextView settingsTravelProfile;
    TextView settingsMylocation;
    TextView personalText;
    TextView businessText;
    TextView monthlyText;



    private View homeSelector;
    private View workSelector;
    private View nameSelector;


    private Activity parentActivity;
    private boolean isEditStatus = false;

    public SettingsWidget(Context context) {
        super(context);
        init();
    }

    public SettingsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SettingsWidget(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflating with this view as root attaches widget_settings as children, which is what lets
     * the findViewById calls below resolve. Fonts and click listeners are applied only after every
     * view is bound, since they dereference those fields.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_settings, this);

        userPhoto = (RoundedImageView) findViewById(R.id.user_photo);

        customerName = (EditText) findViewById(R.id.et_driver_name_refree);

        enterHome = (TextView) findViewById(R.id.enter_home);
        settingsMylocation = (TextView) findViewById(R.id.settings_mylocation);
        settingsTravelProfile = (TextView) findViewById(R.id.settings_travel_profile);
        settingsMonthlyBook = (TextView) findViewById(R.id.settings_monthly_book);
        monthlyText = (TextView) findViewById(R.id.monthly_text);
        personalText = (TextView) findViewById(R.id.personal_text);
        businessText = (TextView) findViewById(R.id.business_text);
        enterAddress = (TextView) findViewById(R.id.enter_address);

        rideValue = (TextView) findViewById(R.id.ride_value);
        referrals = (TextView) findViewById(R.id.referrals);
        rideTitle = (TextView) findViewById(R.id.ride_title);
        referralsTitle = (TextView) findViewById(R.id.referrals_title);

        editProfile = (TextView) findViewById(R.id.edit_profile);
        photoEditStatus = (RelativeLayout) findViewById(R.id.photo_edit_status);

        nameUnderline = (RelativeLayout) findViewById(R.id.name_underline);

        travelHome = (RelativeLayout) findViewById(R.id.travel_home);
        travelAddress = (RelativeLayout) findViewById(R.id.travel_address);
        travelMonthly = (RelativeLayout) findViewById(R.id.travel_monthly);
        travelPersonal = (RelativeLayout) findViewById(R.id.travel_personal);
        travelBusiness = (RelativeLayout) findViewById(R.id.travel_business);

        nameSelector = findViewById(R.id.name_selector);

        // The name_selector view is shown only while the name field has focus and hidden
        // otherwise; initialize makes the field unfocusable in touch mode.
        customerName.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasfocus) {
                if (hasfocus) {
                    nameSelector.setVisibility(View.VISIBLE);
                } else {
                    nameSelector.setVisibility(View.GONE);
                }
            }
        });

        initFonts();

        // All six clickable views share one listener, and onClick tells them apart by view id.
        editProfile.setOnClickListener(this);
        travelHome.setOnClickListener(this);
        travelAddress.setOnClickListener(this);
        travelMonthly.setOnClickListener(this);
        travelPersonal.setOnClickListener(this);
        travelBusiness.setOnClickListener(this);

    }

    private void initFonts() {
        SetFont.setNeoSansRegular(getContext(), customerName);
        SetFont.setNeoSansRegular(getContext(), editProfile);
        SetFont.setNeoSansRegular(getContext(), rideValue);
        SetFont.setNeoSansRegular(getContext(), referrals);
        SetFont.setNeoSansRegular(getContext(), rideTitle);
        SetFont.setNeoSansRegular(getContext(), referralsTitle);
        SetFont.setNeoSansRegular(getContext(), settingsMylocation);
        SetFont.setNeoSansRegular(getContext(), settingsTravelProfile);
        SetFont.setNeoSansRegular(getContext(), settingsMonthlyBook);
        SetFont.setNeoSansRegular(getContext(), monthlyText);
        SetFont.setNeoSansRegular(getContext(), enterHome);
        SetFont.setNeoSansRegular(getContext(), enterAddress);
        SetFont.setNeoSansRegular(getContext(), personalText);
        SetFont.setNeoSansRegular(getContext(), businessText);
    }

    /**
     * Each branch uses parentActivity, which only initialize sets. Results arrive in the host
     * activity's onActivityResult under request codes 2 (profile), 100 (home), 101 (work) and 102
     * (monthly). The personal and business screens use startActivity, so they return no result.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_profile : {
                //Call the Activity for Editing Profile
                Intent editProfile = new Intent(parentActivity , ProfileEditActivity.class);
                // Here '2' is a char literal, so this resolves to the char overload of putExtra;
                // the receiver must read it as a char, not as an int or String.
                editProfile.putExtra("key", '2');
                parentActivity.startActivityForResult(editProfile, 2);
                break;
            }
            case R.id.travel_home : {
                Intent homeIntent = new Intent(parentActivity, SettingsHomeActivity.class);
                // The stored work address (the one shown may be shortened) is sent so the picker
                // can refuse the same place for home.
                homeIntent.putExtra("workLocation", preferencesStorage.getWorkAddress());
                homeIntent.putExtra("settings", true);
                parentActivity.startActivityForResult(homeIntent, 100);
                break;
            }
            case R.id.travel_address  : {
                Intent work = new Intent(parentActivity , SettingsWorkActivity.class);
                // This mirrors the home case by sending the stored home address to the work
                // picker.
                work.putExtra("homeLocation", preferencesStorage.getHomeAddress());
                work.putExtra("settings", true);
                parentActivity.startActivityForResult(work, 101);
                break;
            }
            case R.id.travel_personal:{
                Intent personal = new Intent(parentActivity, TravelPersonalActivity.class);
                parentActivity.startActivity(personal);
                break;
            }
            case R.id.travel_business :{
                Intent business = new Intent(parentActivity, TravelBusinessActivity.class);
                parentActivity.startActivity(business);
                break;
            }
            case R.id.travel_monthly : {
                Intent monthly = new Intent(parentActivity, SettingsMonthlyActivity.class);
                parentActivity.startActivityForResult(monthly, 102);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Glide is bound to parentActivity, so initialize must run before this is called. The image is
     * centre-cropped into the rounded view with a cross-fade.
     */
    public void uploadPhotoFromServer(final String photoUrl) {
        Glide.with(parentActivity).load(photoUrl)
                .centerCrop()
                .crossFade()
                .into(userPhoto);
    }

    /**
     * The order of calls matters: the fields are stored first, views are bound if needed, the name
     * field is locked, and then the labels are filled from prefs.
     */
    public void initialize(Activity parentActivity, PreferencesStorage prefs, boolean isEditStatus) {
        this.parentActivity = parentActivity;
        this.preferencesStorage = prefs;
        this.isEditStatus = isEditStatus;

        // If the views have not been bound yet, init runs again so the setters below have targets.
        if (customerName == null) {
            init();
        }
        // Disabling the field and removing touch focus make the name read-only here, and the
        // hidden underline matches that state.
        customerName.setEnabled(false);
        customerName.setFocusableInTouchMode(false);
        nameUnderline.setVisibility(GONE);

        // This checks the field that was just assigned from prefs, so a null prefs argument skips
        // all filling and only logs.
        if (preferencesStorage != null) {
            customerName.setText(prefs.getName());

            // Addresses longer than 41 characters are cut to their first 40 plus "...". For
            // example, a 45-character address shows as 43 characters, while one of exactly 41 is
            // shown whole. getHomeAddress must not return null, or length() throws.
            if (prefs.getHomeAddress().length() > 41) {
                enterHome.setText(prefs.getHomeAddress().substring(0, 40)+ "...");
            } else {
                enterHome.setText(prefs.getHomeAddress());
            }

            // The work address uses the same 41/40 rule as the home address above.
            if (prefs.getWorkAddress().length() > 41) {
                enterAddress.setText(prefs.getWorkAddress().substring(0, 40)+ "...");
            } else {
                enterAddress.setText(prefs.getWorkAddress());
            }

            // The counts are turned into text first, because passing a bare int to setText would
            // be read as a string resource id.
            rideValue.setText(String.valueOf(prefs.getTotalRides()));
            referrals.setText(String.valueOf(prefs.getTotalInvitee()));

            // An empty URL shows the bundled profile_avator drawable; any other value is loaded
            // remotely. getPhotoUrl must not return null, because equals is called on its result.
            if (!prefs.getPhotoUrl().equals("")) {
                uploadPhotoFromServer(prefs.getPhotoUrl());
            } else {
                userPhoto.setImageResource(R.drawable.profile_avator);
            }
        } else {
            Log.d("SettingsWidget: ", "Preferences not initialized");
        }
    }

    /**
     * The address is shown as given, without the 40-character shortening that initialize applies.
     */
    public void settingsHome(String address) {
        enterHome.setText(address);
    }

    /**
     * As with the home label, the work text is set as-is with no truncation.
     */
    public void settingsWork(String address) {
        enterAddress.setText(address);
    }

    /**
     * All three TextWatcher callbacks have empty bodies, so text changes trigger no action in this
     * widget.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
