/*
 * Runs social login and social registration checks against the server for an activity, then acts
 * on the outcome. Each verify method first checks that it has the collaborators it needs, which
 * depend on the constructor used. It then starts a task whose onSuccess reads the HTTP status and
 * the raw profile JSON from the NewPerson singleton. With a usable profile it saves the account
 * through setAccount and registers for push through the host activity. Otherwise it opens the
 * GenericPopup dialog, fills the profile form or shows a server-problems toast.
 */
package com.synelia.taxiexchange.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.synelia.api.ApiConstants;
import com.synelia.entity.Customer;
import com.synelia.entity.NewPerson;
import com.synelia.taxiexchange.LoginPreferences;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.activities.DestinationActivity;
import com.synelia.taxiexchange.activities.GenericPopup;
import com.synelia.taxiexchange.activities.LoginActivity;
import com.synelia.taxiexchange.activities.PreferencesStorage;
import com.synelia.taxiexchange.activities.SettingsActivity;
import com.synelia.taxiexchange.activities.SplashActivity;
import com.synelia.taxiexchange.widgets.HeaderWidget;
import com.synelia.taxiexchange.widgets.LoginWidget;
import com.synelia.taxiexchange.widgets.ProfileWidget;

import java.util.ArrayList;
import java.util.Arrays;

import roboguice.inject.InjectView;

public class RegisterVerification {
	private Activity mActivity;
	private static final String TAG = RegisterVerification.class.getSimpleName();
	@InjectView(R.id.login_widget)
	private LoginWidget mLoginWidget;
	@Inject
	private HeaderWidget mHeaderWidget;
	@InjectView(R.id.profile_widget)
	private ProfileWidget mProfileWidget;
	@Inject
	private PreferencesStorage mPreferencesStorage;
	private LoginPreferences loginPref;

	 /**
	  * Registration setup: gives the profile widget that verifySocialRegistration needs.
	  * mLoginWidget stays null, so verifySocialLogin returns early on this instance.
	  */
	 public RegisterVerification(Activity activity, ProfileWidget widget,HeaderWidget header,
				PreferencesStorage preferencesStorage, LoginPreferences loginpref) {
		 this.mActivity = activity;
		 this.mProfileWidget = widget;
		 this.mPreferencesStorage = preferencesStorage;
		 this.mHeaderWidget = header;
		 this.loginPref = loginpref;
	 }
	/**
	 * Login setup: mProfileWidget stays null, so verifySocialRegistration returns early with a
	 * toast on this instance.
	 */
	public RegisterVerification(Activity activity, LoginWidget widget,
			HeaderWidget header, PreferencesStorage preferencesStorage) {
		this.mActivity = activity;
		this.mLoginWidget = widget;
		this.mPreferencesStorage = preferencesStorage;
		this.mHeaderWidget = header;
		
	}

	/**
	 * Gives only what verifySocialLoginRe needs; the other two verify methods return early here
	 * because mHeaderWidget is null.
	 */
	public RegisterVerification(Activity activity,
			PreferencesStorage preferencesStorage) {
		this.mActivity = activity;
		this.mPreferencesStorage = preferencesStorage;
	}

	/**
	 * Verifies a social login started from LoginActivity, and the cast in onSuccess requires
	 * mActivity to be a LoginActivity. A finishing activity is skipped because success would start
	 * a new screen and finish it.
	 */
	public void verifySocialLogin(final Customer customer) {
		if (mActivity == null || mHeaderWidget == null || mLoginWidget == null || mPreferencesStorage == null) {
			Toast.makeText(mActivity,mActivity.getString(R.string.server_problems), Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (mActivity.isFinishing()) return ;
		}
		VerifySocialLoginTask task = new VerifySocialLoginTask(mActivity,
				customer) {
			
			@Override
			protected void onSuccess(RegistrationResponse registrationResponse) throws Exception {
				// The task result only decides between success and failure. The status code and
				// the profile JSON are read from the NewPerson singleton, not from
				// registrationResponse.
				final NewPerson mPerson = NewPerson.getInstance();
				if (registrationResponse != null) {
					super.onSuccess(registrationResponse);
					// An empty profileCreatedContent leaves the user on this screen with no
					// message.
					if (!TextUtils.isEmpty(mPerson.profileCreatedContent)){
						Gson gson = new Gson();
						// The JSON is mapped by Gson through field reflection, not by
						// RegistrationResponseJsonParser. Gson returns null for null or empty
						// input, and the next check catches that.
						RegistrationResponse mRegistrationResponse = gson.fromJson(mPerson.profileCreatedContent, RegistrationResponse.class);
						if (mRegistrationResponse != null) {
						setAccount(mRegistrationResponse);
						// Push registration is skipped when the activity has no registrar.
						if((((LoginActivity)mActivity).getPushRegistrar() != null)){
																	   ((LoginActivity)mActivity).getPushRegistrar().register(mActivity);
																	   }
						Intent intent = new Intent(mActivity,  DestinationActivity.class);
						mActivity.startActivity(intent);
						// Finishing removes the login screen from the back stack, so Back from
						// DestinationActivity does not return to it.
						mActivity.finish();
						}
					}
				} else {
					/** Something went wrong in user registration */
					if (mPerson.statusCode == 422) {
						/**
						 * User is not registered. Offer registration.
						 */
						
						showInfoDialog(
								mActivity.getString(R.string.not_registered),
								mActivity.getString(R.string.register_title),
								789, customer);
					} else {
						// A failed task whose stored status is not 422 ends here.
						Toast.makeText(mActivity.getApplicationContext(),
								R.string.server_problems,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		};

		task.execute();
	}
	
	/**
	 * Same flow as verifySocialLogin for SplashActivity. It needs only the activity and storage,
	 * so the two-argument constructor is enough, and mActivity must be a SplashActivity for the
	 * cast.
	 */
	public void verifySocialLoginRe(final Customer customer) {
		if (mActivity == null || mPreferencesStorage == null) {
			Toast.makeText(mActivity,mActivity.getString(R.string.server_problems), Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (mActivity.isFinishing()) return ;
		}
		VerifySocialLoginTask task = new VerifySocialLoginTask(mActivity,
				customer) {

			@Override
			protected void onSuccess(RegistrationResponse registrationResponse) throws Exception {
				final NewPerson mPerson = NewPerson.getInstance();
				if (registrationResponse != null) {
					super.onSuccess(registrationResponse);	
				
				if (!TextUtils.isEmpty(mPerson.profileCreatedContent)){
					Gson gson = new Gson();
					RegistrationResponse mRegistrationResponse = gson.fromJson(mPerson.profileCreatedContent, RegistrationResponse.class);
				    if (mRegistrationResponse != null) {
				    	 setAccount(mRegistrationResponse);
				    	 // Cast to SplashActivity, so this flow only works from that screen.
				    	 if((((SplashActivity)mActivity).getPushRegistrar() != null)){
							 ((SplashActivity)mActivity).getPushRegistrar().register(mActivity);
							 }
				    	Intent intent = new Intent(mActivity,  DestinationActivity.class);
				    	mActivity.startActivity(intent);
				    	mActivity.finish();
				    }
				}
			} else {
				/** Something went wrong in user registration */
				if (mPerson.statusCode == 422) {
					/**
					 * User is not registered. Offer registration.
					 */
					
					showInfoDialog(
							mActivity.getString(R.string.not_registered),
							mActivity.getString(R.string.register_title),
							789, customer);
				} else {
					Toast.makeText(mActivity.getApplicationContext(),
							R.string.server_problems,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		};
		task.execute();
	}

	/**
	 * Registers a social account from SettingsActivity. It needs the header and profile widgets,
	 * so only the first constructor fits, and mActivity must be a SettingsActivity.
	 */
	public void verifySocialRegistration(final Customer customer) {
		if (mActivity == null || mHeaderWidget == null || mProfileWidget == null || mPreferencesStorage == null) {
			Toast.makeText(mActivity,mActivity.getString(R.string.server_problems), Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (mActivity.isFinishing()) return ;
		}
		final NewPerson mPerson = NewPerson.getInstance();
		VerifySocialRegistrationTask task = new VerifySocialRegistrationTask(
				mActivity, customer) {

			@Override
			protected void onSuccess(RegistrationResponse registrationResponse)
					throws Exception {
				if (registrationResponse != null) {
					super.onSuccess(registrationResponse);
					// Unlike the login flows, success here is decided by the status code and not
					// by non-empty profile content.
					if(mPerson.statusCode == 201 || mPerson.statusCode == 200){
						Gson gson = new Gson();
						RegistrationResponse mRegistrationResponse = gson.fromJson(mPerson.profileCreatedContent, RegistrationResponse.class);
					
				    if(mRegistrationResponse != null){
				         setAccount(mRegistrationResponse);
				         
						 if((((SettingsActivity)mActivity).getPushRegistrar() != null)){
							 ((SettingsActivity)mActivity).getPushRegistrar().register(mActivity);
							 }
				    }
					// Both 200 and 201 save the account, and the code only picks the message. For
					// example, 200 shows already_registered and 201 shows profile_create, both
					// with request code 159.
					if(mPerson.statusCode == 200){
					 showInfoDialog(mActivity.getString(R.string.already_registered), mActivity.getString(R.string.login_button), 159, customer);
					}
					if(mPerson.statusCode == 201){
					 showInfoDialog(mActivity.getString(R.string.profile_create), mActivity.getString(R.string.login_button), 159, customer);
					}
				}
				} else {
					/** Something went wrong in user registration */
					if (mPerson.statusCode == 422) {
						// Status 422 fills the profile form with the social name and email and
						// stores both values.
						mProfileWidget.customerName.setText(customer.getName());
						mProfileWidget.customerEmail.setText(customer.getEmail());
						mPreferencesStorage.storeName(customer.getName());
						mPreferencesStorage.storeEmailID(customer.getEmail());
						// Switches the header to a single verify_profile title, then hands it the
						// storage and the profile widget.
						setHeaderTitle(mActivity.getResources().getString(R.string.verify_profile));
						mHeaderWidget
								.setPreferencesStorage(mPreferencesStorage);
						mHeaderWidget.setProfileWidget(mProfileWidget);
						
					} else {
						Toast.makeText(mActivity.getApplicationContext(),
								R.string.server_problems, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		};
		task.execute();
	}
	
	/**
	 * Opens GenericPopup for a result with yes and no buttons, the stay_button text and is_cancel
	 * false. The extra keys must match what GenericPopup reads, and the reply reaches the host
	 * activity with requestCode.
	 */
	private void showInfoDialog(String message, String btnYesText,
			int requestCode, Customer customerInfo) {
		Intent intent = new Intent(mActivity, GenericPopup.class);
		intent.putExtra("btn_yes", true);
		intent.putExtra("yes_btn_txt", btnYesText);
		intent.putExtra("yes_no_txt",
				mActivity.getString(R.string.stay_button));
		intent.putExtra("btn_no", true);
		intent.putExtra("title", mActivity.getString(R.string.info_title));
		intent.putExtra("mess", message);
		intent.putExtra("is_cancel", false);
		// With a null customer the social id and token extras are left out.
		if(customerInfo!=null){
			  Log.d("customerinfor1", customerInfo.getGoogle_id()+"/"+customerInfo.getOauthId()+"/"+customerInfo.getOauthType());
			intent.putExtra("google_id", customerInfo.getGoogle_id());
			intent.putExtra("oauth_id", customerInfo.getOauthId());
			intent.putExtra("oauth_type", customerInfo.getOauthType());
			intent.putExtra("oauth_token", customerInfo.getOauthToken());
			
		}
		mActivity.startActivityForResult(intent, requestCode);
		// Must follow startActivityForResult so the slide animation applies to this transition.
		mActivity.overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
	}
	
	/**
	 * Shows title as a one-element list in single_mode.
	 */
	private void setHeaderTitle(String title) {
		mHeaderWidget.initialize(mActivity, mPreferencesStorage,
				"single_mode", true, new ArrayList<String>(Arrays.asList(title)),
				null, null);
	}
	
	/**
	 * Writes the account to the "com.synelia.taxiexchange.login" preferences and mirrors the
	 * profile fields into PreferencesStorage.
	 */
	private void setAccount(RegistrationResponse registrationResponse) {
		// commit() writes synchronously, so the token is stored before the caller starts
		// DestinationActivity.
		SharedPreferences preferences = mActivity.getSharedPreferences("com.synelia.taxiexchange.login", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("token", registrationResponse.getToken());
		editor.putLong("id", registrationResponse.getId());
		editor.putString("invite_code", registrationResponse.getInvite_code());
		editor.putString("name", registrationResponse.getName());
		editor.putString("phone", registrationResponse.getPhone());
		editor.putString("email", registrationResponse.getEmail());
		editor.putString("country", registrationResponse.getCountry());
		editor.putString("app_version",
				ApiConstants.CURRENT_APP_VERSION);
		
		editor.commit();
		
		// The country code changes only when the server sent a country. The looked-up code is
		// stored with a plus sign, e.g. 33 becomes +33.
		if (registrationResponse.getCountry() != null) {		
		String code = CountryCodes.getCountryCodeFromCountryName(mActivity, registrationResponse.getCountry());
		Log.d(TAG, "code=" + code);
		mPreferencesStorage.storeCountryCode("+"+code);
		}
		Log.d(TAG, "response.getCountry()=" + registrationResponse.getCountry());
		// These four fields are written even when null, unlike the country code.
		mPreferencesStorage.storeEmailID(registrationResponse.getEmail());
		mPreferencesStorage.storeName(registrationResponse.getName());
		mPreferencesStorage.storePhoneNumber(registrationResponse.getPhone());
        mPreferencesStorage.storeCountry(registrationResponse.getCountry());
	
	}
	
}
