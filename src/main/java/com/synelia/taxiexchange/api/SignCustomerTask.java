/*
 * Submits a customer's signup data to the server. When an account comes back, it saves that
 * account through LoginPreferences and returns it; onSuccess does nothing more.
 */
package com.synelia.taxiexchange.api;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;
import com.synelia.api.DialogApiAsyncTask;
import com.synelia.entity.Customer;
import com.synelia.taxiexchange.LoginPreferences;

public class SignCustomerTask extends
		DialogApiAsyncTask<RegistrationResponse> {

	@Inject
	private ReferDriverManager referDriverManager;

	@Inject
	private LoginPreferences prefs;
	
	private Customer customer;
	
	public SignCustomerTask(Context context, Customer signupData) {
		super(context);
		this.customer = signupData;
	}

	public RegistrationResponse call() throws Exception {
		Log.d("SignCustomerTask", "Customer Signup is being submitted");
		RegistrationResponse customerResponse = referDriverManager
				.registerOrUpdateCustomer(customer);
        // A null response is returned as is and nothing is saved. The save happens inside call(),
        // before onSuccess.
        if (customerResponse != null) {
            prefs.setAccount(customerResponse);
        }else{
        	customerResponse = null;
        }
		return customerResponse;
	}

	@Override
	protected void onSuccess(RegistrationResponse created) throws Exception {
	}

}
