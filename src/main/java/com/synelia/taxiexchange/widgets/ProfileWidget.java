/*
 * Renders a customer profile form (photo, name, email, phone with country code, invite code, ride
 * and referral counts) either read-only or editable, fills it from PreferencesStorage and sends it
 * to the server. The host activity must call initialize first, since dialogs, intents and tasks
 * all go through the stored parentActivity. In edit mode the action button runs updateProfile, and
 * callers use submitDetails to reach submitSignUp. Both validate the fields, then either submit
 * directly or, when the phone number changed and is not verified, start SmsProcessor and the
 * PopupSms waiting screen with a Customer from createCustomer. The NewPerson singleton is shared:
 * createCustomer stores the last Customer there and the signup callback reads its status code and
 * referrer flag.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.inject.Inject;
import com.synelia.api.ApiConstants;
import com.synelia.entity.Customer;
import com.synelia.entity.NewPerson;
import com.synelia.entity.Profile;
import com.synelia.taxiexchange.LoginPreferences;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.Utils;
import com.synelia.taxiexchange.activities.GenericPopup;
import com.synelia.taxiexchange.activities.PictureCallback;
import com.synelia.taxiexchange.activities.PopupSms;
import com.synelia.taxiexchange.activities.PreferencesStorage;
import com.synelia.taxiexchange.activities.ProfileEditActivity;
import com.synelia.taxiexchange.activities.SettingsActivity;
import com.synelia.taxiexchange.adapters.CountryCodesAdapter;
import com.synelia.taxiexchange.api.CountryCodes;
import com.synelia.taxiexchange.api.RegistrationResponse;
import com.synelia.taxiexchange.api.SignCustomerTask;
import com.synelia.taxiexchange.api.UpdateProfileTask;
import com.synelia.taxiexchange.models.CountryCode;
import com.synelia.taxiexchange.utils.SetFont;
import com.synelia.verification.SmsProcessor;
import com.synelia.widget.RoundedImageView;
import com.synelia.widget.ToastFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProfileWidget extends LinearLayout implements
		View.OnClickListener, TextWatcher {
	
	/** E V E N T  C O D E S */
	public static final int ACTION_REQUEST_GALLERY = 0;
	/**
	 * Derived from the gallery code so the two photo request codes stay distinct, 0 and 1.
	 */
	public static final int ACTION_REQUEST_CAMERA = ACTION_REQUEST_GALLERY + 1;

	/**
	 * Set as the parent activity's result after a successful signup response; PROFILE_POPUP_CLOSE
	 * is the request code of the popup after a new registration and WAIT_FOR_SMS_ACTIVITY the
	 * request code of the SMS waiting screen, so the host's onActivityResult can tell them apart.
	 */
	public static final int	RESULT_CUSTOMER_UPDATED = 922;
	public static final int PROFILE_POPUP_CLOSE = 923;
	public static final int WAIT_FOR_SMS_ACTIVITY = 12;

	private static final String TAG = "ProfileWidget";
	
	/**
	 * Static, so one value is shared by every ProfileWidget; setLoginPrefs writes it.
	 */
	@Inject private static LoginPreferences mLoginPrefs;	

	/**
	 * Chosen by initialize: false shows a read-only profile whose button opens
	 * ProfileEditActivity, true makes the fields editable and the button saves.
	 */
	private boolean isEditStatus = false;
	/**
	 * Highlight views under each field; the focus listeners in init show the one for the focused
	 * field.
	 */
	private View nameSelector, phoneSelector, emailSelector, inviteSelector;
	private RoundedImageView userPhoto;
	public EditText customerName, customerPhone, customerEmail, referCode;
	RelativeLayout signupButton, photoEditStatus, nameUnderline;
	TextView signUp, rideValue, referrals, rideTitle, referralsTitle,
			countryCode;
	private Activity parentActivity;
	AlertDialog alertDialog;

	/**
	 * phoneCountryCode holds dial digits without a plus, countryName the English name sent with
	 * the customer, tel the stored phone number with its code removed, and ccode the stored code
	 * including the plus, or null; tel and ccode are the baseline for detecting whether the user
	 * changed the phone number.
	 */
	String phoneCountryCode = "", countryName = "USA", tel = "", ccode = "";
	
	@Inject private PreferencesStorage preferencesStorage;
	
	/**
	 * Process-wide singleton shared with the registration flow; createCustomer writes the customer
	 * into it and the signup callback reads its status code and referrer flag.
	 */
	private NewPerson mPerson = NewPerson.getInstance();
	     
	/**
	 * Set by the host: fb and google pick which OAuth id createCustomer attaches, with fb checked
	 * first; go_credit_card is set by submitSignUp when the button reads the register title.
	 */
	public boolean go_credit_card, fb, google;
	public String  fb_id, google_id;

	/**
	 * Every constructor inflates and wires the layout through init, so the widget works both from
	 * code and from XML.
	 */
	public ProfileWidget(Context context) {
        super(context);
        init();
    }

    public ProfileWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProfileWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates widget_profile into this layout, caches its views and installs listeners; it must
     * run before any other method touches the fields.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_profile, this);

        userPhoto = (RoundedImageView)findViewById(R.id.user_photo);
        signupButton = (RelativeLayout) findViewById(R.id.sign_up);
        signUp = (TextView) findViewById(R.id.btn_sign_up);
        customerName = (EditText) findViewById(R.id.et_driver_name_refree);
        customerPhone = (EditText) findViewById(R.id.et_driver_phone_refree);
        customerEmail = (EditText) findViewById(R.id.et_driver_email_refree);
        referCode = (EditText) findViewById(R.id.enterPromoCode);
        rideValue = (TextView) findViewById(R.id.ride_value);
        referrals = (TextView) findViewById(R.id.referrals);
        rideTitle = (TextView) findViewById(R.id.ride_title);
        referralsTitle = (TextView) findViewById(R.id.referrals_title);
        countryCode = (TextView) findViewById(R.id.countryCode);
        photoEditStatus = (RelativeLayout) findViewById(R.id.photo_edit_status);
        nameUnderline = (RelativeLayout) findViewById(R.id.name_underline);
        
        nameSelector = (View) findViewById(R.id.name_selector);
        phoneSelector = (View) findViewById(R.id.phone_selector);
        emailSelector = (View) findViewById(R.id.email_selector);
        inviteSelector = (View) findViewById(R.id.invite_selector);
        
        // The name highlight follows only the name field's own focus, while the phone, email and
        // code listeners also hide the other two highlights, so at most one of those three shows
        // at a time.
        customerName.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {//view is selected
					nameSelector.setVisibility(View.VISIBLE);
				} else {
					nameSelector.setVisibility(View.GONE);
				}
			}
		});
        
        customerPhone.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {//view is selected
					phoneSelector.setVisibility(View.VISIBLE);
					emailSelector.setVisibility(View.GONE);
					inviteSelector.setVisibility(View.GONE);
				} else {
					phoneSelector.setVisibility(View.GONE);
				}
			}
		});
        
        customerEmail.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {//view is selected
					phoneSelector.setVisibility(View.GONE);
					emailSelector.setVisibility(View.VISIBLE);
					inviteSelector.setVisibility(View.GONE);
				} else {
					emailSelector.setVisibility(View.GONE);
				}
			}
		});
        
        referCode.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {//view is selected
					phoneSelector.setVisibility(View.GONE);
					emailSelector.setVisibility(View.GONE);
					inviteSelector.setVisibility(View.VISIBLE);
				} else {
					inviteSelector.setVisibility(View.GONE);
				}
			}
		});

        initFonts();

        // The widget itself handles the action button, see onClick.
        signupButton.setOnClickListener(this);
        countryCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showCountryCodeSelector();
			}
		});
    }

    
    /**
     * Name and counter views use the regular face; the typed-in fields and the country code use
     * the Cyrillic-capable face.
     */
    private void initFonts() {
        SetFont.setNeoSansRegular(getContext(),customerName);
        SetFont.setNeoSansCyrRegular(getContext(),customerEmail);
        SetFont.setNeoSansCyrRegular(getContext(),customerPhone);
        SetFont.setNeoSansCyrRegular(getContext(),referCode);
        SetFont.setNeoSansRegular(getContext(),rideValue);
        SetFont.setNeoSansRegular(getContext(),referrals);
        SetFont.setNeoSansRegular(getContext(),rideTitle);
        SetFont.setNeoSansRegular(getContext(),referralsTitle);
        SetFont.setNeoSansCyrRegular(getContext(),countryCode);
        SetFont.setNeoSansRegular(getContext(),signUp);
    }
    	

	/**
	 * Builds the picker list by index, pairing each country name with its dial code prefixed by a
	 * plus, e.g. a code of 44 appears as "+44". Needs parentActivity, so initialize must have run
	 * before the country code is tapped.
	 */
	private void showCountryCodeSelector() {

		String[] countries = CountryCodes.getAllCountries(parentActivity);
		List<CountryCode> countryCodes = new ArrayList<CountryCode>();
		for (int i = 0; i < countries.length; i++) {
			String code = CountryCodes.getCountryZipCode(parentActivity, i);
			countryCodes.add(new CountryCode(countries[i], "+" + code));
		}

		CountryCodesAdapter adapter = new CountryCodesAdapter(parentActivity,
				countryCodes);

		AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity,
				R.style.MyDialog);
		builder.setTitle(R.string.select_country_title);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The clicked position is reused as the country index, which relies on the adapter
				// keeping the order of getAllCountries.
				phoneCountryCode = CountryCodes.getCountryZipCode(
						parentActivity.getBaseContext(), item);
				countryName = CountryCodes.getEngCountryName(getContext(), item);
				Log.d("ProfileWidget", "-country=" + countryName);

				// The label changes only when a code is found; otherwise the previous code stays
				// shown.
				if (phoneCountryCode != null) {
					countryCode.setText("+" + phoneCountryCode);
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.getWindow().setBackgroundDrawableResource(R.color.white);
		dialog.show();
	}

	/**
	 * Shows a dialog with remove, take and gallery choices; the actual capture is handed to the
	 * host activity.
	 */
	public void showPhotoPicker() {

		// Creating alert Dialog with three Options
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				parentActivity);

		LayoutInflater layoutInflater = (LayoutInflater) parentActivity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.select_photos, null);
		dialogBuilder.setView(view);
		alertDialog = dialogBuilder.create();
		WindowManager.LayoutParams wmlp = alertDialog.getWindow()
				.getAttributes();
		// With TOP gravity, y is the offset in pixels from the top edge, so the dialog sits 380 px
		// down instead of centred.
		wmlp.gravity = Gravity.TOP;
		wmlp.y = 380;
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();

		// Views are looked up after show(); alertDialog is kept in a field so the click listeners
		// below can dismiss it.
		TextView removePhoto = (TextView) view.findViewById(R.id.remove_photo);
		TextView takePhoto = (TextView) view.findViewById(R.id.take_photo);
		TextView uploadGallery = (TextView) view
				.findViewById(R.id.upload_gallery);

		SetFont.setNeoSansRegular(parentActivity, removePhoto);
		SetFont.setNeoSansRegular(parentActivity, takePhoto);
		SetFont.setNeoSansRegular(parentActivity, uploadGallery);

		removePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// Only resets the displayed image to the default avatar; nothing here changes the
				// stored photo URL or the server.
				userPhoto.setImageResource(R.drawable.profile_avator);
			}
		});

		takePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// If the host does not implement PictureCallback, the dialog just closes and
				// nothing else happens.
				if (parentActivity instanceof PictureCallback) {
					PictureCallback pictureCallback = (PictureCallback) parentActivity;
					pictureCallback.takePicture();

				}
			}
		});

		uploadGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				if (parentActivity instanceof PictureCallback) {
					PictureCallback pictureCallback = (PictureCallback) parentActivity;
					pictureCallback.pickupPicture();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Read-only mode opens the edit screen with request code 2 so the host receives its
		// result; edit mode saves, but only after a connectivity check, showing a toast when
		// offline.
		if (!isEditStatus) {
			Intent intent = new Intent(parentActivity, ProfileEditActivity.class);
			intent.putExtra("key", '2');
			parentActivity.startActivityForResult(intent, 2);
		} else {
			if (Utils.checkInternetConnection(getContext()))
				updateProfile();
			else {
				Toast.makeText(parentActivity.getApplicationContext(),
						R.string.no_internet_connection, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
	
	/**
	 * Same save path as the action button in edit mode, for callers outside the widget, without
	 * checking isEditStatus.
	 */
	public void updateProfileFromDialog() {
		if (Utils.checkInternetConnection(getContext())) {
			updateProfile();
		}
		else {
			Toast.makeText(parentActivity.getApplicationContext(),
					R.string.no_internet_connection, Toast.LENGTH_SHORT)
					.show();

		}
	}
	public void uploadPhotoFromServer(final String url) {
		// Glide loads the URL asynchronously, centre-crops it into the round photo view and
		// cross-fades it in; it is tied to parentActivity, so initialize must have set it.
		Glide.with(parentActivity)
                .load(url)
                .centerCrop()
                .crossFade()
                .into(userPhoto);

	}

	/**
	 * Must be called by the host before use: stores the activity and storage, picks the mode and
	 * fills the form. Both branches load the same stored values; the read-only branch disables
	 * input, the edit branch enables saving, photo picking and field completion marks.
	 */
	public void initialize(Activity parentActivity,
			PreferencesStorage preferencesStorage1, boolean isUpdateStatus) {
		this.parentActivity = parentActivity;
		this.preferencesStorage = preferencesStorage1;
		this.isEditStatus = isUpdateStatus;

		// Re-inflates only if the views were never bound.
		if (customerName == null)
			init();

		if (!isEditStatus) {
			// Disabling the fields and removing touch focus keeps them from opening the keyboard
			// in read-only mode.
			customerName.setEnabled(false);
			customerName.setFocusableInTouchMode(false);
			customerEmail.setEnabled(false);
			customerEmail.setFocusableInTouchMode(false);
			customerPhone.setEnabled(false);
			customerPhone.setFocusableInTouchMode(false);
			referCode.setEnabled(false);
			referCode.setFocusableInTouchMode(false);

			nameUnderline.setVisibility(View.GONE);

			// Read phone number country code
			phoneCountryCode = CountryCodes.getCountryZipCode(parentActivity
					.getBaseContext());
			// The device-derived code is only a default; a code saved in preferences replaces it
			// below.
			Log.d(TAG, "---phoneCountryCode=" + phoneCountryCode);
			countryName = CountryCodes.getEngCountryName(getContext(),
					phoneCountryCode);
			Log.d(TAG, "---country=" + countryName);

			// Update view with country code
			if (phoneCountryCode != null) {
				countryCode.setText("+" + phoneCountryCode);
			}

			if (preferencesStorage != null) {
				customerName.setText(preferencesStorage.getName());
				customerEmail.setText(preferencesStorage.getEmailID());
				referCode.setText(preferencesStorage.getInviteCode());
				rideValue.setText(String.valueOf(preferencesStorage
						.getTotalRides()));
				referrals.setText(String.valueOf(preferencesStorage
						.getTotalInvitee()));

				// An empty URL keeps the default avatar; getPhotoUrl must return non-null here.
				if (!preferencesStorage.getPhotoUrl().equals("")) {
					uploadPhotoFromServer(preferencesStorage.getPhotoUrl());
				} else {
					userPhoto.setImageResource(R.drawable.profile_avator);
				}
				tel = preferencesStorage.getPhoneNumber();
				ccode = preferencesStorage.getCountryCode();
				// A saved code wins over the device code. The number is stored with its code, e.g.
				// tel "+15551234" and ccode "+1" put "5551234" in the field, "+1" on the label and
				// "1" in phoneCountryCode.
				if (ccode != null) { // Code saved in preferences
					Log.d(TAG, "tel=" + tel);
					Log.d(TAG, "code=" + ccode);
					if (tel.startsWith(ccode)) {
						tel = tel.replace(ccode, "");
					}

					countryCode.setText(ccode);
					Log.d(TAG, "---phoneCountryCode=" + ccode);
					countryName = CountryCodes.getEngCountryName(getContext(),
							ccode.replace("+", ""));
					Log.d(TAG, "---country=" + countryName);
					phoneCountryCode = ccode.replace("+", "");
				}

				customerPhone.setText(tel);
			} else {
				Log.d("ProfileWidget: ", "Preferences not initialized");
			}
		}

		else {
			// Edit mode darkens the input text and shows the underline and the photo edit overlay.
			customerEmail.setTextColor(getResources().getColor(R.color.black));
			customerPhone.setTextColor(getResources().getColor(R.color.black));
			referCode.setTextColor(getResources().getColor(R.color.black));
			countryCode.setTextColor(getResources().getColor(R.color.black));

			nameUnderline.setVisibility(View.VISIBLE);
			photoEditStatus.setVisibility(View.VISIBLE);
			if (customerName != null) {
				InputMethodManager imm = (InputMethodManager) getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Asks for the soft keyboard on the name field so editing can start straight away.
				imm.showSoftInput(customerName, InputMethodManager.SHOW_IMPLICIT);
				// The widget watches phone, email and code so afterTextChanged can refresh the
				// completion marks.
				customerPhone.addTextChangedListener(this);
				customerEmail.addTextChangedListener(this);
				referCode.addTextChangedListener(this);
			} else {
				Log.d("ProfileWidget: ", "Customer Name not initialized");
			}

			// Only in edit mode does tapping the photo open the picker.
			userPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPhotoPicker();
				}
			});

			// The button now reads save; onClick still branches on isEditStatus, not on the text.
			signUp.setText(getResources().getString(R.string.profile_save));
			// Read phone number country code
			phoneCountryCode = CountryCodes.getCountryZipCode(parentActivity
					.getBaseContext());
			Log.d(TAG, "---phoneCountryCode=" + phoneCountryCode);
			countryName = CountryCodes.getEngCountryName(getContext(),
					phoneCountryCode);
			Log.d(TAG, "---country=" + countryName);

			// Update view with country code
			if (phoneCountryCode != null) {
				countryCode.setText("+" + phoneCountryCode);
			}

			if (preferencesStorage != null) {
				customerName.setText(preferencesStorage.getName());
				// Puts the cursor after the loaded name.
				customerName.setSelection(customerName.getText().length());
				customerEmail.setText(preferencesStorage.getEmailID());
				referCode.setText(preferencesStorage.getInviteCode());
				rideValue.setText(String.valueOf(preferencesStorage
						.getTotalRides()));
				referrals.setText(String.valueOf(preferencesStorage
						.getTotalInvitee()));

				if (!preferencesStorage.getPhotoUrl().equals("")) {
					uploadPhotoFromServer(preferencesStorage.getPhotoUrl());
				} else {
					userPhoto.setImageResource(R.drawable.profile_avator);
				}
				tel = preferencesStorage.getPhoneNumber();
				ccode = preferencesStorage.getCountryCode();
				// Same prefix stripping and code override as the read-only branch; keep the two
				// branches in step when changing either.
				if (ccode != null) { // Code saved in preferences
					Log.d(TAG, "tel=" + tel);
					Log.d(TAG, "code=" + ccode);
					if (tel.startsWith(ccode)) {
						tel = tel.replace(ccode, "");
					}
					countryCode.setText(ccode);
					Log.d(TAG, "---phoneCountryCode=" + ccode);
					countryName = CountryCodes.getEngCountryName(getContext(),
							ccode.replace("+", ""));
					Log.d(TAG, "---country=" + countryName);
					phoneCountryCode = ccode.replace("+", "");

				}
				customerPhone.setText(tel);
			} else {
				Log.d("ProfileWidget: ", "Preferences not initialized");
			}
		}
	}

	/**
	 * Hides the photo edit overlay if it is showing; calling it again has no effect.
	 */
	public void hideTransLayout() {
		if (photoEditStatus.getVisibility() == View.VISIBLE)
			photoEditStatus.setVisibility(View.GONE);
	}

	public boolean isEditStatus() {
		return isEditStatus;
	}

	/**
	 * Signup validation: name non-empty, email passing isValidEmailId, phone non-empty, in that
	 * order, with the first failure toasted and focused. Unlike updateProfile, the invite code is
	 * optional here.
	 */
	public void submitDetails(View view) {
		Log.i("ProfileWidget", "begin...");
		if (TextUtils.isEmpty(customerName.getText().toString())) {
			ToastFactory.generateStatic(getContext(),
					"Please, enter your name", Toast.LENGTH_SHORT).show();
			customerName.requestFocusFromTouch();
		} else if (!isValidEmailId(customerEmail.getText().toString())) {
			ToastFactory.generateStatic(getContext(),
					getResources().getString(R.string.invalid_email),
					Toast.LENGTH_SHORT).show();
			customerEmail.requestFocusFromTouch();
		} else if (TextUtils.isEmpty(customerPhone.getText().toString())) {
			ToastFactory.generateStatic(getContext(),
					"Please, enter the phone number", Toast.LENGTH_SHORT)
					.show();
			customerPhone.requestFocusFromTouch();
		}
		else {
			// Continue if the phone number is verified or unchanged, otherwise verify it by SMS
			if (!SmsProcessor.isPhoneVerified(parentActivity, customerPhone.getText().toString())) {
				// Reached only when SmsProcessor has not verified the phone field text, looked up
				// without country code; an edited number goes through SMS verification, while one
				// still equal to tel is submitted straight away.
				if (!tel.equals(customerPhone.getText().toString())) { // User has modified phone number
					verifyUserIdentity();
				}
				else {
					submitSignUp();
				}
			} else {
				submitSignUp();
			}
		}

	}

	/**
	 * Edit-mode validation in this order: name, email, phone, then an invite code that is required
	 * and at least six characters long; e.g. "AB12" fails the length check.
	 */
	private void updateProfile() {
		if (TextUtils.isEmpty(customerName.getText().toString())) {
			ToastFactory.generateStatic(
					getContext(),
					getResources().getString(R.string.missing_name),
					Toast.LENGTH_SHORT).show();
			customerName.requestFocusFromTouch();
		} else if (!isValidEmailId(customerEmail.getText().toString())) {
			ToastFactory.generateStatic(
					getContext(),
					getResources().getString(R.string.missing_email),
					Toast.LENGTH_SHORT).show();
			customerEmail.requestFocusFromTouch();
		} else if (TextUtils.isEmpty(customerPhone.getText().toString())) {
			ToastFactory.generateStatic(
					getContext(),
					getResources().getString(R.string.missing_phone),
					Toast.LENGTH_SHORT).show();
			customerPhone.requestFocusFromTouch();
		} else if (TextUtils.isEmpty(referCode.getText().toString())) {
			// After this branch the code is known to be non-empty, so the next check reduces to
			// the length test.
			ToastFactory.generateStatic(
					getContext(),
					getResources().getString(R.string.missing_promo_code),
					Toast.LENGTH_SHORT).show();
			referCode.requestFocusFromTouch();
		} else if (!TextUtils.isEmpty(referCode.getText().toString())
				&& referCode.getText().toString().length() < 6) {
			ToastFactory.generateStatic(
					getContext(),
					getResources().getString(
							R.string.little_length_promo_code),
							Toast.LENGTH_SHORT).show();
			referCode.requestFocusFromTouch();
		}
		else if (tel.equals(customerPhone.getText().toString()) && ccode != null && ccode.equals(countryCode.getText().toString())) {
			submitUpdate();

		} 
		else {
			// Continue if the phone number is verified, otherwise verify it by SMS
			if (!SmsProcessor.isPhoneVerified(parentActivity, countryCode.getText().toString()+customerPhone.getText().toString())) {
				// Verification is looked up with the full number, label plus digits, e.g. "+1" and
				// "5551234" as "+15551234"; an unverified number starts the SMS waiting screen in
				// update mode.
				verifyUserIdentityUpdate();
			} else {
				submitUpdate();
			}
		}

	}
	
	/**
	 * Shows a single-button information popup with the given message; request code 555 marks its
	 * result for the host.
	 */
	private void showPopup(String message) {

		Intent i = new Intent(parentActivity, GenericPopup.class);
		i.putExtra("btn_yes", true);

		i.putExtra("yes_btn_txt",
				getContext().getString(R.string.refer_ok));

		i.putExtra("btn_no", false);
		i.putExtra("title",
				getContext().getString(R.string.info_title));
		i.putExtra("mess", message);
		i.putExtra("is_cancel", false);
		parentActivity.startActivityForResult(i, 555);
		parentActivity.overridePendingTransition(R.anim.bottom_in,
				R.anim.top_out);

	}
	
	////////////////////////////////////////////////
	// R E G I S T R A T I O N  U S E R  C O D E
	////////////////////////////////////////////////

	private void verifyUserIdentity() {
		// Signup path: the waiting screen carries the customer as a signup rather than an update.
		confirmBeforeSendingSMS(false);
	}
	
	private void verifyUserIdentityUpdate() {
		confirmBeforeSendingSMS(true);
	}
	

	/**
	 * Starts the SmsProcessor service with request_code 2 and the number in international form,
	 * built from the typed digits and the country code label.
	 */
	private void initiateSmsSendingProcess(String mobileNumber) {
		Intent serviceIntent = new Intent(parentActivity, SmsProcessor.class);
		serviceIntent.putExtra("request_code", 2);
		serviceIntent.putExtra("mobile_number", SmsProcessor.getInternationalPhoneNumber(mobileNumber, countryCode.getText().toString()));
		parentActivity.startService(serviceIntent);
	}
	
	/**
	 * Passes the flag straight through to launchWaitingScreen without asking the user first.
	 */
	private void confirmBeforeSendingSMS(boolean update) {
		if (update) {
			launchWaitingScreen(true);
		}
		else {
			launchWaitingScreen(false);	
		}
	}

	/**
	 * Sends the verification SMS, then opens PopupSms with the Customer, country code and
	 * navigation hints under keys that differ between signup and update. The result comes back to
	 * the host under WAIT_FOR_SMS_ACTIVITY.
	 */
	public void launchWaitingScreen(boolean update) {

		// Send SMS service
		initiateSmsSendingProcess(customerPhone.getText().toString());
		
		// Start waiting screen
		Intent waitScreenIntent = new Intent(parentActivity, PopupSms.class);
		waitScreenIntent.putExtra("mobile_number", SmsProcessor.getInternationalPhoneNumber(customerPhone.getText().toString(), countryCode.getText().toString()));
		waitScreenIntent.putExtra("mobile_number_wo_cc", customerPhone.getText().toString());
		// createCustomer also saves the country code to preferences and puts the customer into
		// mPerson before the screen opens.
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
	          // The button label selects the follow-up: a label equal to R.string.next asks the
	          // waiting screen to continue to the credit card step.
	          if (signUp.getText().toString().equals(getResources().getString(R.string.next)))
	              waitScreenIntent.putExtra("goCreditCardActivity", true);
	          // parent_source names the kind of host: SettingsActivity gives PROFILE, any other
	          // host DRIVER.
	          if (parentActivity instanceof SettingsActivity) {
	              waitScreenIntent.putExtra("parent_source", "PROFILE");
	          } else {
	              waitScreenIntent.putExtra("parent_source", "DRIVER");
	          }
	      }
	      parentActivity.startActivityForResult(waitScreenIntent, WAIT_FOR_SMS_ACTIVITY);
		  parentActivity.overridePendingTransition(R.anim.bottom_in,
		          R.anim.top_out);

	}
	
	/**
	 * Registers the customer through SignCustomerTask and reports the outcome in a popup launched
	 * from the host.
	 */
	public void submitSignUp() {
		Log.d("ProfileWidget:  ", "submitSignUp");
		// The button label sets the credit card flag, so updateSignUpButtonText changes this
		// behaviour.
		if (signUp.getText().toString().equals(getResources().getString(R.string.register_title)))
			go_credit_card = true;

		final Customer customer = createCustomer(false);
		
		SignCustomerTask task = new SignCustomerTask(parentActivity, customer) {

			@Override
			protected void onSuccess(RegistrationResponse response) throws Exception {
				
				  // A null response is a failed signup; the shared referrer flag chooses the
				  // message and is cleared so the next attempt starts without it.
				  if (response == null) {
					  if (mPerson.isReferrerCodeInvalid) {
						  showPopup(getContext().getString(R.string.referrer_code_invalid));
						  mPerson.isReferrerCodeInvalid = false;

					  } else {
						  showPopup(getContext().getString(R.string.email_phone_taken));
					  }
				  }
				  else {
					  int resultCode = 0;

					  // The base handling runs before the popup; the status code is then read from
					  // the shared NewPerson, where 201 is treated as a new registration and 200
					  // as an existing account.
					  super.onSuccess(response);

					  Intent i = new Intent(parentActivity, GenericPopup.class);
					  i.putExtra("btn_yes", true);
					  if (mPerson.statusCode == 201) {// Registration
						  i.putExtra("yes_btn_txt",
								  parentActivity.getBaseContext().getString(
										  R.string.refer_ok));
						  i.putExtra("btn_no", false);
						  i.putExtra(
								  "title",
								  parentActivity.getBaseContext().getString(
										  R.string.profile_success));
						  i.putExtra("mess", parentActivity.getBaseContext().getString(
								  R.string.profile_create));
						  resultCode = PROFILE_POPUP_CLOSE;
					  } else if (mPerson.statusCode == 200) {// Login
						  // Existing account: the popup gets both a login and a stay button, and
						  // request code 159 so the host can react to the choice.
						  i.putExtra("yes_btn_txt",
								  parentActivity.getBaseContext().getString(
										  R.string.login_button));
						  i.putExtra("yes_no_txt",
								  parentActivity.getBaseContext().getString(
										  R.string.stay_button));
						  i.putExtra("btn_no", true);
						  i.putExtra("title",
								  parentActivity.getBaseContext().getString(
										  R.string.info_title));
						  i.putExtra("mess", parentActivity.getBaseContext()
								  .getString(R.string.already_registered));
						  resultCode = 159;
					  } else {
						  // Any other status shows only a message, and resultCode stays 0.
						  i.putExtra(
								  "mess",
								  parentActivity.getBaseContext().getString(
										  R.string.profile_update));
					  }

					  i.putExtra("is_cancel", false);
					  parentActivity.startActivityForResult(i, resultCode);
					  parentActivity.overridePendingTransition(R.anim.bottom_in,
							  R.anim.top_out);

					  // Marks the host's result as customer updated whichever popup was shown.
					  parentActivity.setResult(RESULT_CUSTOMER_UPDATED);
				  }
			}

			
		};
		task.execute();
	}

	/**
	 * Rejects an invite code containing any character outside ASCII letters and digits, e.g.
	 * "AB-123" or one with a space; an empty code passes. Otherwise sends the update through
	 * UpdateProfileTask.
	 */
	public void submitUpdate() {
		Log.d("ProfileWidget:  ", "submitUpdate");

		Pattern p = Pattern.compile("[^a-zA-Z0-9]");
		boolean hasSpecialChar = p.matcher(referCode.getText().toString())
				.find();
		if (hasSpecialChar) {
			ToastFactory.generateStatic(getContext(),
					getResources().getString(R.string.alpha_numeric),
					Toast.LENGTH_SHORT).show();
			referCode.requestFocusFromTouch();
		} else {
			final Customer customer = createCustomer(true);

			new UpdateProfileTask(parentActivity, customer) {

				@Override
				protected void onSuccess(Profile profile) throws Exception {
					if (profile != null) {
						super.onSuccess(profile);
						showPopup(getContext().getString(R.string.profile_update));
					} else {
						// A null profile is a failed update; the global ApiConstants.duplicate
						// flag picks between the taken-already and unauthorized messages.
						if (ApiConstants.duplicate)
							showPopup(getContext().getString(
									R.string.is_taken_already));
						else
							showPopup(getContext().getString(
									R.string.unauthorized));
					}
				}
			}.execute();

		}
	}

	/**
	 * Builds the Customer from the current field values. The flag selects where the typed code
	 * goes: updates send it as the invite code, signups as the referral code; an empty code is
	 * left out.
	 */
	public Customer createCustomer(boolean customerUpdated) {
		Customer customer = new Customer();
		customer.setEmail(customerEmail.getText().toString());
		customer.setName(customerName.getText().toString());

		// Phone is label plus digits with no separator, e.g. "+44" and "7700900" give
		// "+447700900".
		customer.setPhone(countryCode.getText().toString()
				+ customerPhone.getText().toString());
		customer.setCountry(countryName);
		customer.setCountryCode(countryCode.getText().toString());
		if (customerUpdated) {
			if (!TextUtils.isEmpty(referCode.getText().toString()))
				customer.setInviteCode(referCode.getText().toString());
		} else {
			if (!TextUtils.isEmpty(referCode.getText().toString()))
				customer.setReferralCode(referCode.getText().toString());
		}

		if (fb) {
			customer.setFb_id(fb_id);
			customer.setOauthId(fb_id);

		} else if (google) {
			customer.setGoogle_id(google_id);

			customer.setOauthId(google_id);
		}
		// Side effect: the label's code, plus sign included, is saved to preferences every time a
		// customer is built, which needs a non-null preferencesStorage.
		preferencesStorage.storeCountryCode(countryCode.getText().toString());

		// oauthType and token are attached only when non-empty; both must be non-null here.
		if (!mPerson.oauthType.equals(""))
			customer.setOauthType(mPerson.oauthType);
		if (!mPerson.token.equals(""))
			customer.setOauthToken(mPerson.token);

		// Keeps the latest customer in the shared NewPerson.
		mPerson.customer = customer;

		return customer;
	}

	/**
	 * Returns false for an empty string.
	 */
	public boolean isValidEmailId(String email) {
		boolean answer = false;
		if (email.length() != 0) {
			String pattern = "^\\D.+@.+\\.[a-z]+";
			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(email);
			if (m.matches()) {
				answer = true;
			}
		}
		return answer;
	}

	/**
	 * The label also steers behaviour: submitSignUp and launchWaitingScreen compare it with
	 * R.string.register_title and R.string.next.
	 */
	public void updateSignUpButtonText(String way) {
		signUp.setText(way);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Runs after any edit in the phone, email or code field and re-checks all three, showing a
	 * check icon or a transparent background for each.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (customerEmail.getText().length() > 0
				&& isValidEmailId(customerEmail.getText().toString()))
			findViewById(R.id.isEmailCompleteRefree).setBackgroundResource(
					R.drawable.profile_check_ic);
		else
			findViewById(R.id.isEmailCompleteRefree).setBackgroundColor(
					getContext().getResources().getColor(R.color.transparent));

		// Phone needs at least nine characters; eight digits stay unmarked.
		if (customerPhone.getText().length() > 8)
			findViewById(R.id.isPhoneCompleteRefree).setBackgroundResource(
					R.drawable.profile_check_ic);
		else
			findViewById(R.id.isPhoneCompleteRefree).setBackgroundColor(
					getContext().getResources().getColor(R.color.transparent));
		// Code needs six or more characters, the same minimum updateProfile enforces.
		if (referCode.getText().length() >= 6)
			findViewById(R.id.isCodeCompleteRefree).setBackgroundResource(
					R.drawable.profile_check_ic);
		else
			findViewById(R.id.isCodeCompleteRefree).setBackgroundColor(
					getContext().getResources().getColor(R.color.transparent));

	}
	
	/**
	 * Writes the static field shared by all instances.
	 */
	public static void setLoginPrefs(LoginPreferences loginPrefs) {
		ProfileWidget.mLoginPrefs = loginPrefs;
	}

}
