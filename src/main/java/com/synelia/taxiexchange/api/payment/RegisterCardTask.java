/*
 * Posts billing details as JSON to the payment tokens endpoint through
 * TestPaymentHttpClient.doPost. The reply body is wrapped in a serverResponce with the status code
 * that doPost records.
 */
package com.synelia.taxiexchange.api.payment;

import android.content.Context;

import com.synelia.api.DialogApiAsyncTask;
import com.synelia.entity.NewPerson;
import com.synelia.taxiexchange.data.serverResponce;

import org.json.JSONObject;

public class RegisterCardTask extends DialogApiAsyncTask<serverResponce> {

	private static final String TAG = RegisterCardTask.class
			.getSimpleName();

	private String card_encoded, email, addr, state, country, phone, zip, name;


	/**
	 * Zip precedes phone in the parameter list, so callers must pass them in that order.
	 */
	public RegisterCardTask(Context context, String card_encoded,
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

		// res is null if the request hit an IOException, in which case the recorded status is 0.
		String res = TestPaymentHttpClient.doPost("https://api.start.payfort.com/tokens/", jsonObject);
		// doPost keeps this HTTP response's status code in NewPerson.
		serverResponce sd = new serverResponce(NewPerson.getInstance().statusCode,res);

		return sd;
	}


	@Override
	protected void onSuccess(serverResponce res) throws Exception {
	}
}
