/*
 * Runs a phone-verification popup for the number passed in the extras and submits one pending
 * action after that number is verified. Verification is reported either by SmsProcessor's stored
 * state, checked in onResume, or by its success and failure events arriving over EventBus. A typed
 * code and a call request both go to SmsProcessor as service intents, while a countdown keeps the
 * call button hidden and lengthens after each request. Each submit method sets orderSubmitted, so
 * one verified number leads to one submission per activity instance. After a submission the popup
 * usually hides itself and opens a follow-up popup, and onActivityResult routes on that popup's
 * request code to the next screen, sometimes first storing login data read from the NewPerson
 * singleton.
 */
package com.synelia.taxiexchange.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.google.inject.Inject;
import com.synelia.async.BaseSubscriber;
import com.synelia.entity.Customer;
import com.synelia.entity.NewPerson;
import com.synelia.entity.Order;
import com.synelia.entity.Profile;
import com.synelia.entity.ReferDriver;
import com.synelia.gcm.PushRegistrar;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.api.CountryCodes;
import com.synelia.taxiexchange.api.ReferDriverTask;
import com.synelia.taxiexchange.api.RegistrationResponse;
import com.synelia.taxiexchange.api.SignCustomerTask;
import com.synelia.taxiexchange.api.SubmitOrderTask;
import com.synelia.taxiexchange.api.UpdateProfileTask;
import com.synelia.taxiexchange.utils.SetFont;
import com.synelia.verification.SmsProcessor;

import de.greenrobot.event.EventBus;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Popup that waits for SMS verification of mobileNumber, either automatic or through a typed code,
 * with a timed fallback to request a call. Once the number is verified, it submits whichever of
 * referral, signup, profile update or order was passed in the extras.
 */
public class PopupSms extends BaseCustomerRoboActivity implements View.OnClickListener, TextView.OnEditorActionListener {

	private static final String TAG = PopupSms.class.getSimpleName();
	/**
	 * Caps how many presses restart the countdown. attempt starts at 1, so the first two presses
	 * restart it, and the third press hides the call button for good; every press still sends the
	 * call request.
	 */
	private static final int MAX_ATTEMPTS = 3;
	/**
	 * Length in seconds of the first countdown. makeCall doubles it on each restart, so the waits
	 * are 20, 40 and 80 seconds.
	 */
	private static final int MAX_TIMER_FOR_CALL = 20;

	/**
	 * Request code for the one-button popup from showPopup and for signup statuses other than 201
	 * and 200; when that popup returns, this activity only finishes.
	 */
	public final static int CLOSE_POPUP_SMS = 555;

	@Inject private PushRegistrar pushRegistrar;

	@Inject private PreferencesStorage preferencesStorage;

	@InjectView(R.id.call_me_text)
	private TextView callMeText;

	@InjectView(R.id.call)
	private ViewGroup call;

	@InjectView(R.id.call_counter)
	private TextView callCounter;
	
	@InjectView(R.id.tv_popup_title)
	TextView headerTitle;

	@InjectView(R.id.tv_popup_mess)
	TextView popupMessage;

	@InjectView(R.id.iv_btn_one)
	TextView submit;

	@InjectView(R.id.manualConfirmButton)
	RelativeLayout confirmButton;

	@InjectView(R.id.manualAuthCodeEditText)
	EditText manualAuthCodeEditText;

	@InjectView(R.id.oneButtonLayout)
	RelativeLayout oneButtonLayout;

	@InjectExtra(value = "mobile_number")
	String mobileNumber;

	@InjectExtra(value = "country_code")
	private String countryCodeString;

	/**
	 * Number without country code from the extras; when it is absent, the stored phone number
	 * falls back to mobileNumber.
	 */
	String mobileNumberWOCC;

	/**
	 * Shared singleton that the signup flow reads for statusCode, isReferrerCodeInvalid and
	 * profileCreatedContent, the JSON of the registration reply.
	 */
	private NewPerson mPerson = NewPerson.getInstance();

	private Order orderRequest;

	private ReferDriver referDriver;

	private Customer customer;

	private Customer customer_update;

	/**
	 * Holds the latest countdown only; onDestroy unsubscribes it.
	 */
	private Subscription counterSubscription;

	/**
	 * Guards all four submission kinds, not only orders; once true, later resumes and verification
	 * events submit nothing, and no code resets it.
	 */
	private boolean orderSubmitted;

	private int attempt = 1;

	/**
	 * Read on every tick by both the takeUntil and the flatMap functions, so a doubled value
	 * applies to the next countdown started.
	 */
	private int maxTimer = MAX_TIMER_FOR_CALL;

	/**
	 * A null or "PROFILE" source sends a 923 result through the login, settings or payment branch;
	 * any other value goes straight to DestinationActivity.
	 */
	private String source;

	private boolean goMainActivity;

	private boolean goCreditCard;

	private View.OnClickListener closePopupClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PopupSms.this.finish();
			PopupSms.this.overridePendingTransition(R.anim.top_in, R.anim.bottom_out);
		}
	};

	public interface ActivityFinishListener {
		void closeActivity();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		final Window window = getWindow();
		// NOT_TOUCH_MODAL passes touches outside this window to the windows behind it, and
		// WATCH_OUTSIDE_TOUCH still reports them here as ACTION_OUTSIDE.
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

		setContentView(R.layout.popup_sms);

		// Transparent background, so only the layout's own shape is drawn over the screen behind.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
		// Copies the current attributes before changing them, so only width and height change:
		// full screen width and a height that wraps the content.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);

		initFont();

		// The launching intent must carry extras. Each of the four payloads may be absent and then
		// reads as null, which is what the priority checks test.
		Bundle bundle = getIntent().getExtras();
		orderRequest = bundle.getParcelable("order");
		referDriver = bundle.getParcelable("driver_referral");
		customer = bundle.getParcelable("customer_signup");
		customer_update = bundle.getParcelable("customer_update");
		source = bundle.getString("parent_source");
		goMainActivity = bundle.getBoolean("goMainActivity", false);
		goCreditCard = bundle.getBoolean("goCreditCardActivity", false);
		mobileNumberWOCC = bundle.getString("mobile_number_wo_cc");
		final View closeLayout = findViewById(R.id.closeLayout);
		closeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupSms.this.finish();
				PopupSms.this.overridePendingTransition(R.anim.top_in, R.anim.bottom_out);
			}
		});
		// Needed for the onEventMainThread handlers to receive verification events; onDestroy
		// unregisters it.
		EventBus.getDefault().register(this);
		if(orderRequest != null){
			Log.d(TAG, "" + orderRequest.getEmailId());
		}else{
			Log.d(TAG, "Order object is null");
		}
		confirmButton.setOnClickListener(this);
		manualAuthCodeEditText.setOnEditorActionListener(this);
		manualAuthCodeEditText.requestFocus();

		call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				makeCall();
			}
		});

		// Started at once, so the call button stays hidden for the first maxTimer seconds.
		startCounterForCall();
	}

	/**
	 * Each press either restarts a longer countdown or, after MAX_ATTEMPTS, hides the button.
	 * Either way it then asks SmsProcessor for a call.
	 */
	private void makeCall() {
		if (attempt < MAX_ATTEMPTS) {
			attempt++;
			maxTimer *= 2;
			startCounterForCall();
		} else {
			call.setVisibility(View.GONE);
		}

		// The call request is still sent on the last press, when the button is hidden.
		final Intent makeCall = new Intent(this, SmsProcessor.class);
		makeCall.putExtra("request_code", 5);
		makeCall.putExtra("mobile_number", mobileNumber);
		startService(makeCall);
	}

	private void startCounterForCall() {

		// interval emits 0, 1, 2 and so on, once a second on its own thread, starting at once.
		// takeUntil passes the tick that first satisfies the test and then completes. With
		// maxTimer 20, ticks 0 to 21 pass and map to 20 down to -1, and the completion right after
		// the last tick hides the counter and shows the call button.
		counterSubscription = Observable.interval(0, 1, TimeUnit.SECONDS, Schedulers.newThread())
				.takeUntil(new Func1<Long, Boolean>() {
					@Override
					public Boolean call(Long tick) {
						return tick > maxTimer;
					}
				}).flatMap(new Func1<Long, Observable<Long>>(){

					@Override
					public Observable<Long> call(Long tick) {
						// Count down instead of up
						return Observable.just(maxTimer - tick);
					}
				}).observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(new Action0() {
					// Runs when subscribe is called, on the caller's thread, which is the main
					// thread here, so it can touch the views.
					@Override
					public void call() {
						callCounter.setVisibility(View.VISIBLE);
						call.setVisibility(View.GONE);
					}
				})
				.subscribe(new BaseSubscriber<Long>(){

					@Override public void onCompleted() {
						callCounter.setVisibility(View.GONE);
						call.setVisibility(View.VISIBLE);
					}

					@Override
					public void onError(Throwable e) {
						super.onError(e);
						Log.e(TAG, "Error during counting down until the call", e);
					}

					@Override public void onNext(Long tick) {
						setCallCounterText(tick);
					}
				});
	}

	/**
	 * Bold starts at the first place the number's digits appear in the formatted text and runs to
	 * its end. If the template already holds those digits earlier, bolding starts there.
	 */
	private void setCallCounterText(long tick) {
		final String callText = String.format(Locale.US, getString(R.string.popup_sms_call_me_in), tick);
		final SpannableStringBuilder formattedText = new SpannableStringBuilder(callText);
		formattedText.setSpan(new StyleSpan(Typeface.BOLD), callText.indexOf(String.valueOf(tick)), callText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		callCounter.setText(formattedText);
	}

	private void initFont() {
		SetFont.setNeoSansCyrRegular(this, headerTitle);
		SetFont.setNeoSansCyrRegular(this, popupMessage);
		SetFont.setNeoSansRegular(this, manualAuthCodeEditText);
		SetFont.setNeoSansMedium(this, submit);
		SetFont.setNeoSansRegular(this, callCounter);
		SetFont.setNeoSansRegular(this, callMeText);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes can repeat, and the verification event can also arrive. The orderSubmitted guard
		// in each submit method keeps a verified number from being submitted twice. Referral takes
		// priority over signup, signup over update, and update over order.
		if(SmsProcessor.isPhoneVerified(this, mobileNumber)){
			if(referDriver != null){
				submitReferral();
			}else if(customer != null){
				submitCustomerSignup();
			}
			else if(customer_update != null){
				submitCustomerUpdate();
			}
			else if(orderRequest != null){
				submitOrder();
			}
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		// The countdown is stopped so its subscriber no longer updates this activity's views.
		if (counterSubscription != null) {
			counterSubscription.unsubscribe();
		}
	}

	public void onEventMainThread(SmsProcessor.PhoneVerificationSuccessEvent event) {
		Log.d(TAG, "onEventMainThread");
		// Substring match, so a reported number that carries extra digits, such as a country
		// prefix, still matches. Submits with the same priority as onResume.
		if (event.getPhoneNumber().contains(mobileNumber)) {
			if(referDriver != null){

				submitReferral();
			}else if(customer != null){
				submitCustomerSignup();
			}
			else if(customer_update != null){
				submitCustomerUpdate();
			}
			else if(orderRequest != null){
				submitOrder();
			}
		}
	}

	/**
	 * Shows the invalid-code message, clears the typed code and vibrates for 500 ms; the call
	 * needs the vibrate permission.
	 */
	public void onEventMainThread(SmsProcessor.PhoneVerificationFailureEvent event) {
		popupMessage.setText(getResources().getString(R.string.invalide_code));
		manualAuthCodeEditText.setText("");
		((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
	}

	/**
	 * On success it opens a one-button popup under 921, sets result 920 and hides the window
	 * instead of finishing. onActivityResult then moves to ReferHistoryActivity when that popup
	 * returns.
	 */
	private void submitReferral(){

		if(!orderSubmitted){

			Log.d(TAG, "submitReferral");
			new ReferDriverTask(this, referDriver){

				protected void onSuccess(Long referenceID) throws Exception {
					super.onSuccess(referenceID);
					Intent i = new Intent(PopupSms.this, GenericPopup.class);
					i.putExtra("btn_yes", true);
					i.putExtra("yes_btn_txt", getBaseContext().getString(R.string.refer_ok));
					i.putExtra("btn_no", false);
					i.putExtra("title", getBaseContext().getString(R.string.refer_received));
					i.putExtra("mess", getBaseContext().getString(R.string.refer_success));
					i.putExtra("is_cancel", false);
					startActivityForResult(i, 921);
					overridePendingTransition(R.anim.bottom_in,
							R.anim.top_out);
					setResult(920);
					PopupSms.this.setVisible(false);

				};

			}.execute();

			// Set right after the task starts, so it blocks later calls whatever the task's
			// outcome.
			orderSubmitted = true;
		}
	}

	/**
	 * Sends the order of the booking details screen once its phone is verified, shows that the
	 * booking was received and returns RESULT_ORDER_SENT.
	 */
	private void submitOrder(){
		if(!orderSubmitted){
			// Set before the request is made, so a failed order is not resent from this popup.
			orderSubmitted = true;
			new SubmitOrderTask(this, orderRequest, ""){

				@Override
				protected void onSuccess(Long createdOrderId) throws Exception {
					super.onSuccess(createdOrderId);
					// The new id and the "pending" status reach PopupBookingReceived inside the
					// order extra.
					orderRequest.setOrderId(createdOrderId);
					orderRequest.setStatus("pending");
					Intent i = new Intent(PopupSms.this, PopupBookingReceived.class);
					i.putExtra("order_id", createdOrderId);
					i.putExtra("order", orderRequest);
					i.putExtra("country_code", "");
					startActivity(i);
					setResult(BookingDetailsActivity.RESULT_ORDER_SENT);
					finish();
				}
			}.execute();
		}
	}

	/**
	 * Uses CLOSE_POPUP_SMS as its request code, so closing this info popup finishes this activity
	 * too.
	 */
	private void showPopup(String message){
		Intent i = new Intent(this, GenericPopup.class);
		i.putExtra("btn_yes", true);
		i.putExtra("yes_btn_txt", getString(R.string.refer_ok));
		i.putExtra("btn_no", false);
		i.putExtra("title", getString(R.string.info_title));
		i.putExtra("mess", message);
		i.putExtra("is_cancel", false);
		startActivityForResult(i, CLOSE_POPUP_SMS);
		overridePendingTransition(R.anim.bottom_in,
				R.anim.top_out);
	}
	private void submitCustomerSignup(){
		if(!orderSubmitted){
			Log.d(TAG, "submitCustomer");
			orderSubmitted = true;
			new SignCustomerTask(this, customer){

				@Override
				protected void onSuccess(RegistrationResponse response) throws Exception {
					// A null reply counts as a rejection. An invalid referrer code takes priority
					// over the taken email or phone message, and its flag is reset so a later
					// attempt does not see it. This path neither hides the window nor sets a
					// result.
					if(response==null){
						if (mPerson.isReferrerCodeInvalid){
							showPopup(getContext().getString(R.string.referrer_code_invalid));
							mPerson.isReferrerCodeInvalid=false;
						}
						else
							showPopup(getContext().getString(R.string.email_phone_taken));
					}else{
						int resultCode = CLOSE_POPUP_SMS;
						super.onSuccess(response);
						Intent i = new Intent(PopupSms.this, GenericPopup.class);
						// 201 opens the created-profile popup under request code 923, and 200
						// opens the login/stay choice under 159. Any other status shows the message
						// under CLOSE_POPUP_SMS, whose result closes this hidden popup.
						if(mPerson.statusCode==201){
							i.putExtra("btn_yes", true);
							i.putExtra("yes_btn_txt", getString(R.string.refer_ok));
							i.putExtra("btn_no", false);
							i.putExtra("title", getString(R.string.profile_success));
							i.putExtra("mess", getString(R.string.profile_create));
							resultCode = 923;
						}else if(mPerson.statusCode==200){
							i.putExtra("btn_yes", true);
							i.putExtra("yes_btn_txt", getString(R.string.login_button));
							i.putExtra("yes_no_txt", getString(R.string.stay_button));
							i.putExtra("btn_no", true);
							i.putExtra("title", getString(R.string.info_title));
							i.putExtra("mess", getString(R.string.already_registered));
							resultCode = 159;
						}else{
							i.putExtra("mess", getString(R.string.profile_update));
						}
						i.putExtra("is_cancel", false);
						startActivityForResult(i, resultCode);
						// Keeps the number without country code when one was given.
						PopupSms.this.preferencesStorage.storePhoneNumber(
								mobileNumberWOCC != null ? mobileNumberWOCC : mobileNumber);
						overridePendingTransition(R.anim.bottom_in,
								R.anim.top_out);
						// The caller gets 920 at once, while this window stays alive but hidden
						// until onActivityResult handles the follow-up popup.
						setResult(920);
						PopupSms.this.setVisible(false);
					}
				}
			}.execute();
			orderSubmitted = true;
		}
	}
	private void submitCustomerUpdate(){
		if(!orderSubmitted){
			Log.d(TAG, "submitCustomer");
			orderSubmitted = true;
			new UpdateProfileTask(this, customer_update){

				@Override
				protected void onSuccess(Profile result)
						throws Exception {
						// A non-null profile counts as success. Both outcomes open showPopup under
						// CLOSE_POPUP_SMS, so the activity finishes once the message is closed.
						if(result!=null){
							super.onSuccess(result);
							showPopup(getContext().getString(R.string.profile_update));
							PopupSms.this.preferencesStorage.storePhoneNumber(
							mobileNumberWOCC != null ? mobileNumberWOCC : mobileNumber);
						}else{
							showPopup(getContext().getString(R.string.unauthorized));
						}
						setResult(920);
						PopupSms.this.setVisible(false);
					}
				}.execute();
			orderSubmitted = true;
		}
	}
	@Override
	public void onClick(View view) {
		// Only the manual confirm button comes through here; the close area and the call button
		// have their own listeners.
		switch(view.getId()){
			case R.id.manualConfirmButton:
				handleManualConfirmation();
				break;
		}
	}

	private void handleManualConfirmation(){
		final String authenticationCode= manualAuthCodeEditText.getText().toString().trim();

		// A blank or spaces-only code is cleared and not sent.
		if(authenticationCode.length() == 0){
			manualAuthCodeEditText.setText("");
		}else{

			// Request code 4 carries the typed code and the number to SmsProcessor; the outcome
			// comes back as a success or failure event.
			Intent sendConfirmationSMS = new Intent(this, SmsProcessor.class);
			sendConfirmationSMS.putExtra("auth_code", authenticationCode);
			sendConfirmationSMS.putExtra("request_code", 4);
			sendConfirmationSMS.putExtra("mobile_number", mobileNumber);
			startService(sendConfirmationSMS);
		}
	}
	@Override
	public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
		boolean enterClicked = false;
		if (i == EditorInfo.IME_ACTION_SEND) {
			handleManualConfirmation();
			enterClicked = true;
		} else if(keyEvent !=null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
			handleManualConfirmation();
			enterClicked = true;
		}
		return enterClicked;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult Request Code: " + requestCode
				+ ", Result Code: " + resultCode
				+ ", data: " + (data == null));

		if (requestCode == 921 ){
			Intent intent = new Intent(this, ReferHistoryActivity.class);
			startActivity(intent);
			finish();
		} else if (requestCode == 923){
			Intent intent;
			// goMainActivity picks DestinationActivity and first copies the saved registration
			// into the login preferences and PreferencesStorage; otherwise it picks
			// SettingsActivity. goCreditCard overrides either choice with PaymentActivity.
			if(source == null || source.equals("PROFILE")){
				if (goMainActivity) {
					// profileCreatedContent must not be null. An empty value skips storing and
					// still opens DestinationActivity.
					if(!mPerson.profileCreatedContent.equals("")) {
						RegistrationResponse response = new Gson()
								.fromJson(mPerson.profileCreatedContent, RegistrationResponse.class);

						if (response != null) {
							SharedPreferences.Editor editor = getSharedPreferences("com.synelia.taxiexchange.login", MODE_PRIVATE).edit();
							editor.putString("token", response.getToken());
							editor.putLong("id", response.getId());
							editor.putString("invite_code", response.getInvite_code());
							editor.putString("name", response.getName());
							editor.putString("phone", response.getPhone());
							editor.putString("email", response.getEmail());
							editor.putString("country", response.getCountry());
							editor.commit();
							if (response.getCountry() != null) {
								String country_code = CountryCodes.getCountryCodeFromCountryName(this, response.getCountry());
								// The code looked up from the country name is stored with a
								// leading "+".
								preferencesStorage.storeCountryCode("+" + country_code);
							}
							preferencesStorage.storeEmailID(response.getEmail());
							preferencesStorage.storeName(response.getName());
							preferencesStorage.storePhoneNumber(response.getPhone());
							preferencesStorage.storeCountry(response.getCountry());

							if (pushRegistrar != null) {
								// If Play services are missing, the method returns without
								// starting the next screen or finishing. A recoverable error shows
								// a dialog; otherwise checkPlayServices finishes the activity.
								if (!checkPlayServices()) {
									return;
								}

								pushRegistrar.register(this);
							}
						}
					}
					intent = new Intent(this, DestinationActivity.class);
				}else{
					intent = new Intent(this, SettingsActivity.class);
				}


				if (goCreditCard == true) {
					intent = new Intent(this, PaymentActivity.class);
					intent.putExtra("save", false);
					preferencesStorage.storeIsCard(false);
				}
			}else{

				intent = new Intent(this, DestinationActivity.class);
			}

			startActivity(intent);
			finish();
		}  else if (requestCode == CLOSE_POPUP_SMS) {
			finish();
		} else if (requestCode == 159) {
			// A "login" extra equal to "login" signs in from the saved registration and opens
			// DestinationActivity. Any other value, or no data at all, finishes and wipes the
			// login preferences.
			if (data != null) {
				String result = data.getStringExtra("login");
				if (result.equals("login")) {
					if (!mPerson.profileCreatedContent.equals("")) {
						RegistrationResponse response = new Gson()
								.fromJson(mPerson.profileCreatedContent, RegistrationResponse.class);

						if (response != null) {
							SharedPreferences.Editor editor = getSharedPreferences("com.synelia.taxiexchange.login", MODE_PRIVATE).edit();
							editor.putString("token", response.getToken());
							editor.putLong("id", response.getId());
							editor.putString("invite_code", response.getInvite_code());
							editor.putString("name", response.getName());
							editor.putString("phone", response.getPhone());
							editor.putString("email", response.getEmail());
							editor.putString("country", response.getCountry());
							editor.commit();
							if (response.getCountry() != null) {
								String country_code = CountryCodes.getCountryCodeFromCountryName(this, response.getCountry());
								preferencesStorage.storeCountryCode("+" + country_code);
							}
							preferencesStorage.storeEmailID(response.getEmail());
							preferencesStorage.storeName(response.getName());
							preferencesStorage.storePhoneNumber(response.getPhone());
							preferencesStorage.storeCountry(response.getCountry());
							if (pushRegistrar != null) {
								if (!checkPlayServices()) return;

								pushRegistrar.register(this);
							}
							Intent intent = new Intent(this, DestinationActivity.class);
							startActivity(intent);
							finish();
						} else
							Toast.makeText(getApplicationContext(), "Cannot login", Toast.LENGTH_SHORT).show();
					}
				} else {
					finish();
					SharedPreferences.Editor editor = getSharedPreferences("com.synelia.taxiexchange.login", MODE_PRIVATE).edit();
					editor.clear().commit();
				}
			} else {
				finish();
				SharedPreferences.Editor editor = getSharedPreferences("com.synelia.taxiexchange.login", MODE_PRIVATE).edit();
				editor.clear().commit();
			}
		}else{
			// Request codes not handled above go to the base activity.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving a sign-up with back also wipes the stored login values.
		if (customer != null) {
			SharedPreferences.Editor editor = getSharedPreferences("com.synelia.taxiexchange.login", MODE_PRIVATE).edit();
			editor.clear().commit();
		}
	}

	/**
	 * Returns true only on SUCCESS. A recoverable error shows the platform dialog under request
	 * code 9000, and any other error finishes this activity.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		boolean playServicesAvailable;
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
			} else {
				Log.i(TAG, "This device is not supported.");
				finish();
			}
			playServicesAvailable = false;
		}else{
			playServicesAvailable = true;
		}
		return playServicesAvailable;
	}
}
