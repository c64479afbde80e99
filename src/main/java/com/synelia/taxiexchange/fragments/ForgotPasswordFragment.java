/*
 * Lets the user set a new password with a reset token, sends it to the server and returns to the
 * login screen on success. onCreateView wires the three fields to watchers that mark each one as
 * complete. onClick checks the fields in order, then builds a JSON body and runs
 * ForgotPasswordTask, whose onSuccess decides from the response text whether the reset worked.
 * setHintPhone must be called before the view is created for the token field to show the phone
 * hint.
 */
package com.synelia.taxiexchange.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.Utils;
import com.synelia.taxiexchange.activities.LoginActivity;
import com.synelia.taxiexchange.api.ForgotPasswordTask;
import com.synelia.taxiexchange.utils.SetFont;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordFragment extends Fragment implements View.OnClickListener {
	private EditText mTokenFromEmail;
	private EditText mNewPass;
	private EditText mConfirmPass;
	private RelativeLayout mResetButton;
	/**
	 * JSON keys of the reset request body.
	 */
	private static final String PASSWORD_TOKEN = "password_token";
	private static final String PASSWORD = "password";
	private static final String PASSWORD_CONFIRMATION = "password_confirmation";
	private View view;
	/**
	 * Read only in onCreateView, so setHintPhone has no effect once the view exists.
	 */
	private boolean isPhone;
	private TextView enterPasswordReset;
	private TextView resetPass;

	public static final String TAG = ForgotPasswordFragment.class.getSimpleName();

	public static ForgotPasswordFragment newInstance() {
		ForgotPasswordFragment fragment = new ForgotPasswordFragment();

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_forgot_pass, container, false);
		mTokenFromEmail = (EditText) view.findViewById(R.id.tokenFromEmail);
		
		enterPasswordReset = (TextView) view.findViewById(R.id.enter_password_reset);
		resetPass = (TextView) view.findViewById(R.id.btn_sign_up);
		// The last argument selects the 6-character token rule instead of the 8-character password
		// rule.
		check(mTokenFromEmail, R.id.isTokenFromEmailCompleteRefree,true);

		if (isPhone)
			mTokenFromEmail.setHint(getResources().getString(R.string.phone_token));
		mNewPass = (EditText) view.findViewById(R.id.newPass);
		check(mNewPass, R.id.isNewPassCompleteRefree,false);
		mConfirmPass = (EditText) view.findViewById(R.id.confirmPass);
		check(mConfirmPass, R.id.isConfirmPassCompleteRefree,false);
		mResetButton = (RelativeLayout) view.findViewById(R.id.resetButton);
		SetFont.setNeoSansProRegular(getActivity(), enterPasswordReset);
		SetFont.setNeoSansProRegular(getActivity(), mTokenFromEmail);
		SetFont.setNeoSansProRegular(getActivity(), mNewPass);
		SetFont.setNeoSansProRegular(getActivity(), mConfirmPass);
		SetFont.setNeoSansMedium(getActivity(), resetPass);

		mResetButton.setOnClickListener(this);

		return view;

	}

	@Override
	public void onClick(View v) {

		// Checks run in a fixed order, each with its own toast: all fields filled, passwords
		// equal, password at least 8 characters, token exactly 6 characters, then connectivity.
		// Example: token "12345" with two equal 9-character passwords stops at the token check.
		if (!TextUtils.isEmpty(mTokenFromEmail.getText().toString()) && !TextUtils.isEmpty(mNewPass.getText().toString()) && !TextUtils.isEmpty(mConfirmPass.getText().toString())) {

			if (!mNewPass.getText().toString().equals(mConfirmPass.getText().toString())) {
				Toast.makeText(getActivity(), getString(R.string.confirm_password), Toast.LENGTH_SHORT).show();
			} else {
				if (mNewPass.getText().toString().length() >= 8 && mConfirmPass.getText().toString().length() >= 8) {
					if (mTokenFromEmail.getText().toString().length() != 6) {
						Toast.makeText(getActivity(), getString(R.string.invalid_token), Toast.LENGTH_SHORT).show();
					} else {
						if (Utils.checkInternetConnection(getActivity())) {
							JSONObject json = new JSONObject();
							try {
								json.put(PASSWORD_CONFIRMATION, mConfirmPass.getText().toString());
								json.put(PASSWORD, mNewPass.getText().toString());
								json.put(PASSWORD_TOKEN, mTokenFromEmail.getText().toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}

							if (!TextUtils.isEmpty(json.toString())) {
								// The task gets the activity as its context; onSuccess receives
								// the server's response text.
								new ForgotPasswordTask(getActivity(), json) {
									protected void onSuccess(String t) throws Exception {
										// The task's own context: the fragment may have left its activity by now.
										if (TextUtils.isEmpty(t) || (!TextUtils.isEmpty(t) && t.contains("error"))) {
											Toast.makeText(getContext().getApplicationContext(), getContext().getString(R.string.inv_pass_token), Toast.LENGTH_SHORT).show();

										} else {
											super.onSuccess(t);
											Toast.makeText(getContext().getApplicationContext(), getContext().getString(R.string.pass_reset), Toast.LENGTH_LONG).show();
											getContext().startActivity(new Intent(getContext(), LoginActivity.class));
											((Activity) getContext()).finish();

										}
									};
								}.execute();

							}
						} else {
							Toast.makeText(getActivity().getApplicationContext(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
						}
					}
				} else {
					// Reached when the passwords match but are shorter than 8 characters.
					Toast.makeText(getActivity(), getActivity().getString(R.string.pass_length), Toast.LENGTH_LONG).show();
				}
			}
		} else {
			Toast.makeText(getActivity(), getString(R.string.fill_gaps), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Switches the token hint to the phone variant; see isPhone for when this must be called.
	 */
	public void setHintPhone() {
		isPhone = true;

	}

	private void check(final EditText editText, final int id,final boolean isToken) {
		// Only ever sets the checked background; shortening the text afterwards leaves the mark in
		// place.
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// marks the field as complete: token needs 6 characters, passwords at least 8
				if(isToken){
					if (editText.getText().length() == 6)
						view.findViewById(id).setBackgroundResource(R.drawable.profile_check_ic);
				}else
				{
					if (editText.getText().length() >= 8)
						view.findViewById(id).setBackgroundResource(R.drawable.profile_check_ic);
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

}
