/*
 * Lets a signed-in user refer a driver by entering a name, phone number and city, and shows the
 * referral reward and info messages fetched from the server. onCreate wires the views, picks the
 * form or the profile sign-up widget depending on whether a phone number is stored, and starts a
 * loader whose GetReferInfo worker calls ReferDriverManager off the main thread. The loader
 * callbacks fill the earn label and the info list, or close the screen when nothing came back.
 * Submitting validates the fields in order, sends a ReferDriverTask, shows a popup on success, and
 * opens the referral history once that popup returns.
 */
package com.synelia.taxiexchange.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.synelia.entity.ReferDriver;
import com.synelia.entity.ReferInfo;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.api.ReferDriverManager;
import com.synelia.taxiexchange.api.ReferDriverTask;
import com.synelia.taxiexchange.widgets.HeaderWidget;
import com.synelia.taxiexchange.widgets.ProfileWidget;
import com.synelia.utils.AdapterFiller;
import com.synelia.utils.IsNetworkConnected;
import com.synelia.utils.ProgressDialogFactory;
import com.synelia.widget.ToastFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.content.RoboAsyncTaskLoader;
import roboguice.inject.InjectView;

public class ReferDriverActivity extends BaseActivity implements
		TextWatcher {
	private static final String TAG = "ReferDriverActivity";
	
	@Inject private PreferencesStorage preferencesStorage;
	@Inject private ToastFactory toastFactory;
	@InjectView(R.id.profile_widget)
	private ProfileWidget profileWidget;
	@InjectView(R.id.header) private HeaderWidget headerWidget;
	EditText driverPhone;
	EditText driverName; 
	EditText driverCity;
	TextView tv_earn;
	TextView tv_refer_info;
	TextView tv_refer_form;
	TextView tv_refer_earn;
	RelativeLayout submitButtonLayout; 
	LinearLayout ll_driver_form; 
	LinearLayout ll_refer_info;
	LinearLayout referButtons;
	private ListView itemsListView;
	private ArrayAdapter<String> adapterInfo;
	private AdapterFiller<String> infoFiller = new AdapterFiller<String>();
	private View footer;
	private ProgressDialog progressDialog;
	
	/**
	 * Request code of a result handled by onActivityResult, which then asks the profile widget to
	 * launch its waiting screen when the result code is 1.
	 */
	private static final int CONFIRM_SMS_SENDING = 78;
	/**
	 * Result code set on this activity after a referral succeeds, so whoever started it can tell a
	 * referral was sent.
	 */
	public static final int RESULT_DRIVER_REFERAL_SENT = 920; 
	public static final int WAIT_FOR_SMS_ACTIVITY = 12;
	/**
	 * Request code for the success popup; when it returns, onActivityResult opens the history
	 * screen and finishes this one.
	 */
	public static final int GENERIC_POPUP_CLOSE = 921;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refer_driver_3);

		headerWidget.initialize(this, preferencesStorage, "double_mode",false,
				new ArrayList<String>(Arrays
				.asList(getResources().getString(R.string.refer_driver_title),
						getResources().getString(R.string.refer_history_title))),
				new int[] { R.drawable.iv_header_refer_driver, R.drawable.iv_header_refer_history },headerClickListener);

		tv_earn = (TextView) findViewById(R.id.tv_earn_value);
		driverPhone=(EditText) findViewById(R.id.et_driver_phone);
		driverCity = (EditText) findViewById(R.id.et_driver_city);
		driverName = (EditText) findViewById(R.id.et_driver_name);
		tv_refer_form = (TextView) findViewById(R.id.tv_refer_form);
		tv_refer_info = (TextView) findViewById(R.id.tv_refer_info);
		tv_refer_earn = (TextView) findViewById(R.id.tv_refer_earn);
		submitButtonLayout = (RelativeLayout)findViewById(R.id.submitButtonLayout);
		ll_driver_form = (LinearLayout)findViewById(R.id.ll_driver_form);
		ll_refer_info = (LinearLayout)findViewById(R.id.ll_refer_info);
		referButtons = (LinearLayout)findViewById(R.id.referButtons);
		itemsListView = (ListView) findViewById(R.id.itemsList);
		// The footer holds the terms link and stays hidden until the info tab is chosen in
		// headerDetailsClicked.
		footer = getLayoutInflater().inflate(R.layout.footer_refer_info, null);
		itemsListView.addFooterView(footer);
		footer.setVisibility(View.GONE);
		adapterInfo = new ArrayAdapter<String>(this, R.layout.list_item_refer_info, R.id.tv_name_selection);
		itemsListView.setAdapter(adapterInfo);
		
		// A stored non-empty phone number counts as signed in: the referral form is shown at once;
		// otherwise the profile widget asks the user to sign up and the form stays hidden until
		// request code 923 returns.
		if(preferencesStorage.getPhoneNumber()!=null && !preferencesStorage.getPhoneNumber().equals("")){
			profileWidget.setVisibility(View.GONE);
			ll_refer_info.setVisibility(View.GONE);
			footer.setVisibility(View.GONE);
			ll_driver_form.setVisibility(View.VISIBLE);
			referButtons.setVisibility(View.VISIBLE);
			submitButtonLayout.setVisibility(View.VISIBLE);
		}
		else{
			profileWidget.initialize(this,preferencesStorage,false);
			profileWidget.setVisibility(View.VISIBLE);
			profileWidget.updateSignUpButtonText(getResources().getString(R.string.sign_up_learn));
			ll_driver_form.setVisibility(View.GONE);
			referButtons.setVisibility(View.GONE);
			ll_refer_info.setVisibility(View.GONE);
		}
		
		// One watcher serves all three fields; afterTextChanged re-checks every field on any edit.
		driverPhone.addTextChangedListener(this);
		driverCity.addTextChangedListener(this);
		driverName.addTextChangedListener(this);

		View terms= this.footer.findViewById(R.id.terms);
		terms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//terms and conditions screen
				Intent i = new Intent(ReferDriverActivity.this,PopupTerms.class);
				startActivity(i);
			}
		});
		
		final View activityRootView = findViewById(R.id.activityRoot);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
		    new ViewTreeObserver.OnGlobalLayoutListener() {
		        @Override
		        public void onGlobalLayout() {
		            int heightView = activityRootView.getHeight();
		            int widthView = activityRootView.getWidth();
		            // hide the submit button in landscape
		            if (1.0 * widthView / heightView > 1) {
		        		submitButtonLayout.setVisibility(View.GONE);
		            }
		            else{
		            	if(ll_driver_form.getVisibility()==View.VISIBLE){
			        		submitButtonLayout.setVisibility(View.VISIBLE);
		            	}
		            }
		       }
		    });
		
		
		// Loader id 0 with the referInfo callbacks; onCreateLoader shows the progress dialog
		// before the fetch starts.
		getSupportLoaderManager().initLoader(0,
				null,referInfo);

	}
	
	private String[] getInfoDetails(){
		String[] strings = new String[4];
		strings[0] = getResources().getString(R.string.driver_referral_txt_1);
		strings[1] = getResources().getString(R.string.driver_referral_txt_2);
		strings[2] = getResources().getString(R.string.driver_referral_txt_3);
		strings[3] = getResources().getString(R.string.driver_referral_txt_4);
		return strings;
	}
	
	/**
	 * Index 0 is the current referral tab and only logs; any other index switches to the history
	 * screen and finishes this activity so the two screens do not stack.
	 */
	HeaderWidget.HeaderTextClickedListener headerClickListener = new HeaderWidget.HeaderTextClickedListener() {
		
		@Override
		public void onClicked(int index) {
			if(index==0){
				Log.d("ReferActivity: ", "Index 0");
			}
			else{
				Log.d("ReferActivity: ", "Index 1");
				//Start Refer History Activity
				Intent i = new Intent(ReferDriverActivity.this,ReferHistoryActivity.class);
				i.putExtra("key", '2');
				startActivity(i);
				finish();
			}
		
		}
	};
	
	/**
	 * Switches to the info tab: highlights its label, greys the form label, and shows the info
	 * list with its terms footer while hiding the form and submit button.
	 */
	public void headerDetailsClicked(View v){
		tv_refer_info.setBackground(getBaseContext().getResources().getDrawable(R.drawable.select_cab_orange_left_en));
		tv_refer_info.setTextColor(Color.WHITE);
		tv_refer_form.setBackground(getBaseContext().getResources().getDrawable(R.drawable.bg_light_grey_left));
		tv_refer_form.setTextColor(getResources().getColor(R.color.manual_tv_gray));
		ll_refer_info.setVisibility(View.VISIBLE);
		footer.setVisibility(View.VISIBLE);
		ll_driver_form.setVisibility(View.GONE);
		submitButtonLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Mirror of headerDetailsClicked, bringing back the form and submit button and hiding the info
	 * list and footer.
	 */
	public void formClicked(View v){
		tv_refer_form.setBackground(getBaseContext().getResources().getDrawable(R.drawable.select_cab_orange_left_en));
		tv_refer_form.setTextColor(Color.WHITE);
		tv_refer_info.setBackground(getBaseContext().getResources().getDrawable(R.drawable.bg_light_grey_left));
		tv_refer_info.setTextColor(getResources().getColor(R.color.manual_tv_gray));
		ll_refer_info.setVisibility(View.GONE);
		footer.setVisibility(View.GONE);
		ll_driver_form.setVisibility(View.VISIBLE);
		submitButtonLayout.setVisibility(View.VISIBLE);
	}

	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Each field's indicator turns to the completed drawable when the field holds any text and
		// back when it is emptied.
		if (driverName.getText().length() > 0) {
			((View) findViewById(R.id.isNameComplete))
					.setBackgroundResource(R.drawable.select_cab_right_en);
		} else {
			((View) findViewById(R.id.isNameComplete))
					.setBackgroundResource(R.drawable.popup_btn_right);
		}
		if (driverPhone.getText().length() > 0) {
			((View) findViewById(R.id.isPhoneComplete))
					.setBackgroundResource(R.drawable.select_cab_right_en);
		} else {
			((View) findViewById(R.id.isPhoneComplete))
					.setBackgroundResource(R.drawable.popup_btn_right);
		}
		if (driverCity.getText().length() > 0) {
			((View) findViewById(R.id.isCityComplete))
					.setBackgroundResource(R.drawable.select_cab_right_en);
		} else {
			((View) findViewById(R.id.isCityComplete))
					.setBackgroundResource(R.drawable.popup_btn_right);
		}
		
	}
	
	
	/**
	 * Checks run in a fixed order (name, empty phone, short phone, city) and the first failure
	 * shows a toast and focuses that field; only when all pass is the referral sent.
	 */
	public void submitDetails(View v){
		Log.i(TAG, "Its working");
		if (TextUtils.isEmpty(driverName.getText())) {
            toastFactory.generate("Driver Name not specified",
                    Toast.LENGTH_SHORT).show();
            driverName.requestFocusFromTouch();
            
            
        } else if (TextUtils.isEmpty(driverPhone.getText())) {
            toastFactory.generate("Driver Phone number not specified",
                    Toast.LENGTH_SHORT).show();
            driverPhone.requestFocusFromTouch();
            
        } 
		else if(driverPhone.getText().length()<10) {
       	 		toastFactory.generate("Please enter a 10 digit driver phone number",
                    Toast.LENGTH_SHORT).show();
        	 	driverPhone.requestFocusFromTouch();
            
		}
		 else if (TextUtils.isEmpty(driverCity.getText())) {
            toastFactory.generate("Driver City not specified",
                    Toast.LENGTH_SHORT).show();
            driverCity.requestFocusFromTouch();
        } 
		
		else {
            submitReferral();
        }
		
	}
	
	private void submitReferral(){
		
		ReferDriver referDriver = createDriverReferral();
		// onSuccess receives the reference id from the task and opens the success popup for a
		// result, so the history screen appears only after the user closes it.
		new ReferDriverTask(this, referDriver){
			@Override
			protected void onSuccess(Long referenceID) throws Exception {
				super.onSuccess(referenceID);
				Intent i = new Intent(
						ReferDriverActivity.this, GenericPopup.class);
						i.putExtra("btn_yes", true);
						i.putExtra("yes_btn_txt",
								ReferDriverActivity.this.getBaseContext().getString(R.string.refer_ok));
						i.putExtra("btn_no", false);
						i.putExtra("title",
								ReferDriverActivity.this.getBaseContext().getString(R.string.refer_received));
						i.putExtra("mess",
								ReferDriverActivity.this.getBaseContext().getString(R.string.refer_success));
						i.putExtra("is_cancel", false);
						startActivityForResult(i, GENERIC_POPUP_CLOSE);
						overridePendingTransition(R.anim.bottom_in,
								R.anim.top_out);
						// Set here so the result is already recorded if this activity finishes
						// through the popup path.
						setResult(RESULT_DRIVER_REFERAL_SENT);
			}
			
		}.execute();
		
	}

	/**
	 * Copies the three field texts as they stand at submit time into a new ReferDriver.
	 */
	private ReferDriver createDriverReferral(){
		ReferDriver referDriver = new ReferDriver();
		referDriver.setDriverName(driverName.getText().toString());
		referDriver.setDriverCity(driverCity.getText().toString());
		referDriver.setDriverPhone(driverPhone.getText().toString());
		return referDriver;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG + ": onActivityResult: ", "Request Code: " + requestCode
				+ ", Result Code: " + resultCode);
		if (requestCode == CONFIRM_SMS_SENDING) {
			if (resultCode == 1) {
				profileWidget.launchWaitingScreen(false);
			}
		} else if (requestCode == WAIT_FOR_SMS_ACTIVITY) {
			// Result code 922 from the waiting screen is passed on unchanged as this activity's
			// own result.
			if (resultCode == 922) {
				setResult(922);
			}
		}else if(requestCode==GENERIC_POPUP_CLOSE){
			Intent i = new Intent(this,ReferHistoryActivity.class);
			startActivity(i);
			finish();
		} 
		else if(requestCode==923){
			profileWidget.setVisibility(View.GONE);
			ll_driver_form.setVisibility(View.VISIBLE);
			submitButtonLayout.setVisibility(View.VISIBLE);
			referButtons.setVisibility(View.VISIBLE);
			
		}else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	LoaderManager.LoaderCallbacks<ReferInfo> referInfo = new LoaderManager.LoaderCallbacks<ReferInfo>() {
		@Override
        public void onLoaderReset(Loader<ReferInfo> loader) {
            // Dismisses the progress dialog if the loader is reset before onLoadFinished ran.
            if (progressDialog != null && progressDialog.isShowing()) {
            	progressDialog.dismiss();
            }
        }

		@Override
		public void onLoadFinished(Loader<ReferInfo> loader,
				ReferInfo data) {
			// A non-zero amount shows "currency amount" (for example a currency code followed by
			// 50) and fills the info list with the server messages; a zero amount hides the earn
			// label and keeps the list empty.
			if(data!=null){
				if(data.getReferAmt()!=0){
					//Display amount
					tv_earn.setText(data.getCurrency()+" "+data.getReferAmt());
					tv_earn.setVisibility(View.VISIBLE);
					tv_refer_earn.setText(R.string.refer_driver_and_earn);
					infoFiller.fill(adapterInfo, data.getMessages());
				}
				else{
					tv_earn.setVisibility(View.GONE);
					tv_refer_earn.setText(R.string.refer_driver_title);

				}
			}else if (data==null){
				// Null data means the fetch failed; the toast says network error when the device
				// is offline and unknown API error otherwise.
				int unknonw_error = R.string.unknown_api_error;
                if (!IsNetworkConnected.isConnectedToInternet(getBaseContext())) {
                	unknonw_error = R.string.network_error;
                }
                ReferDriverActivity.this.toastFactory.generate(
                		unknonw_error, Toast.LENGTH_LONG)
                        .show();
			}
			
			 if (progressDialog != null && progressDialog.isShowing()) {
             	progressDialog.dismiss();
             }

			
			// The dialog is dismissed first, then a failed load closes the screen, because the
			// reward info is required.
			if(data==null){
				finish();
			}
			
			
		}

		@Override
		public Loader<ReferInfo> onCreateLoader(int id,
				Bundle args) {
			// The dialog is created before the loader, so onLoadFinished and onLoaderReset can
			// dismiss it through the shared progressDialog field.
			progressDialog = ProgressDialogFactory.show(ReferDriverActivity.this, null,
                    null);
            progressDialog.setContentView(new ProgressBar(ReferDriverActivity.this));
			return new GetReferInfo(ReferDriverActivity.this);
		}
	};
	
	/**
	 * Loader that fetches ReferInfo through the injected ReferDriverManager on a background thread
	 * and hands the result to the referInfo callbacks.
	 */
	public static class GetReferInfo extends
    RoboAsyncTaskLoader<ReferInfo> {

	@Inject private ReferDriverManager driverManager;

	public GetReferInfo(final Context context) {
		super(context);
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		// loader should always be forced to load
		forceLoad();
	}

	@Override
	public  ReferInfo loadInBackground() {
		// Called in a background thread
		ReferInfo _referInfo=null;
		try {
			Log.d("DriverManager:loadInBackground:",
					"Instantiated DM, driverManager:" + driverManager);
			Log.d("DriverManager:loadInBackground:",
					"Calling Server");
			_referInfo = driverManager.getReferInfo();
		} catch (Exception e) {
			Log.e(getClass().getName(),
					"Problem during downloading order", e);
			e.printStackTrace();
		}
		return _referInfo ;
	}
}
	
	public boolean isValidEmailId(String email) {
		   boolean isValid = false;
		  
		   if (email.length() == 0) 
		   {
			  return isValid;
		   } 
		  
		   String expression = "^\\D.+@.+\\.[a-z]+";
		   Pattern pattern = Pattern.compile(expression);
		   Matcher matcher = pattern.matcher(email);
		  
		   if (matcher.matches()) {
		    isValid = true;
		   }
		   
		   return isValid;
		  }
	
}
