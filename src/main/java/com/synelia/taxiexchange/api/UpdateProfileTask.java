/*
 * Sends updated customer details to the server in call(). In onSuccess it copies the returned
 * profile into both LoginPreferences and PreferencesStorage, so both stores hold the server's
 * values. A null profile changes neither store.
 */
package com.synelia.taxiexchange.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.inject.Inject;
import com.synelia.api.DialogApiAsyncTask;
import com.synelia.entity.Customer;
import com.synelia.entity.Profile;
import com.synelia.taxiexchange.LoginPreferences;
import com.synelia.taxiexchange.activities.PreferencesStorage;

public class UpdateProfileTask extends
		DialogApiAsyncTask<Profile> {

	private static final String TAG = UpdateProfileTask.class.getSimpleName();
	
	@Inject
	private ReferDriverManager referDriverManager;

	@Inject
	private LoginPreferences prefs;
	
	@Inject
	private PreferencesStorage preferencesStorage;
	
	private Customer customer;
	
	public UpdateProfileTask(Context context, Customer customer) {
		super(context);
		this.customer = customer;
	}

	/**
	 * Only the network call runs here; every preference write waits for onSuccess.
	 */
	public Profile call() throws Exception {
		
		Profile prof = referDriverManager.updateProfile(customer);
				
		return prof;
	}

	@Override
	protected void onSuccess(Profile prof) throws Exception {
		if (prof != null) {
			prefs.setProfile(prof);
			preferencesStorage.storeName(prof.getName());
			preferencesStorage.storePhoneNumber(prof.getPhone());
			preferencesStorage.storeEmailID(prof.getEmail());
			preferencesStorage.storeCountry(prof.getCountry());
			preferencesStorage.storeHomeAddress(prof.getHome_address());
			preferencesStorage.storeWorkAddress(prof.getWork_address());
			preferencesStorage.storeTotalRides(prof.getTotal_ride());
			preferencesStorage.storeTotalInvitee(prof.getTotal_invitee());
			// The invite code goes into both stores, here and through prefs.setInviteCode.
			preferencesStorage.storeInviteCode(prof.getInvite_code());
			prefs.setInviteCode(prof.getInvite_code());
			// The country code is refreshed only for a non-empty country and stored with a plus
			// sign, e.g. 44 becomes +44. An empty country leaves the previous code in place.
			if (!TextUtils.isEmpty(prof.getCountry())) {
				String resp = CountryCodes.getCountryCodeFromCountryName(context, prof.getCountry());
				preferencesStorage.storeCountryCode("+" + resp);
			}
		}

	}

}
