/*
 * Adds a payment card through ReferDriverManager.addCard using a JSON body of billing details and
 * the encoded card. The reply text is wrapped in a serverResponce together with the status code
 * held by the NewPerson singleton when the call returns.
 */
package com.synelia.taxiexchange.api.payment;

import android.content.Context;

import com.google.inject.Inject;
import com.synelia.api.DialogApiAsyncTask;
import com.synelia.entity.NewPerson;
import com.synelia.taxiexchange.LoginPreferences;
import com.synelia.taxiexchange.activities.PreferencesStorage;
import com.synelia.taxiexchange.api.ReferDriverManager;
import com.synelia.taxiexchange.data.serverResponce;

import org.json.JSONObject;

public class AddRegisteredCardTask extends DialogApiAsyncTask<serverResponce> {

	private static final String TAG = AddRegisteredCardTask.class
			.getSimpleName();

	@Inject
	private ReferDriverManager referDriverManager;

	@Inject
	private PreferencesStorage preferencesStorage;

	@Inject
	private LoginPreferences prefs;

	private String card_encoded, email, addr, state, country, phone, zip, name;
	private JSONObject jsonObject;

	/**
	 * Zip comes before phone in the parameter order, unlike the field declaration, so callers must
	 * pass them in this order.
	 */
	public AddRegisteredCardTask(Context context, String card_encoded,
			String email, String addr, String state, String country,
			String zip, String phone, String name) {

		super(context);
		this.card_encoded = card_encoded;
		this.email = email;
		this.addr = addr;
		this.state = state;
		this.country = country;
		this.phone = phone;
		this.zip = zip;
		this.name = name;
		this.email=email;

	}

	@Override
	public serverResponce call() throws Exception {

		JSONObject jsonObject = new JSONObject();

		jsonObject.put("state", this.state);
		jsonObject.put("city", this.state);
		jsonObject.put("postcode", this.zip);
		jsonObject.put("country", this.country);
		jsonObject.put("phone", this.phone);
		jsonObject.put("address", this.addr);
		jsonObject.put("email", this.email);
		jsonObject.put("name", this.name);
		jsonObject.put("card", this.card_encoded);

		String res = referDriverManager.addCard(jsonObject);
		// The status code is whatever the shared NewPerson singleton holds when addCard returns;
		// it is not taken from this call's result.
		serverResponce sd = new serverResponce(NewPerson.getInstance().statusCode,res);

		return sd;
	}


	/**
	 * Left empty, so a successful add produces no action in this task.
	 */
	@Override
	protected void onSuccess(serverResponce res) throws Exception {
	}
}
