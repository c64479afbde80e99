/*
 * Generic message popup whose text comes from intent extras. The message is always set, while a
 * missing title or button text leaves the layout's own text. Back is ignored and outside touches
 * do not close it, so the button is the only way out. With the openOrdersList extra true the
 * button opens AccountSettingsActivity; otherwise it returns result code 1 and plays a vertical
 * slide animation.
 */
package com.synelia.taxiexchange.activities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.utils.SetFont;

public class PopupScreenNew extends Activity {
	
	/**
	 * Key for extra string with title text
	 */
	public final static String TITLE = "title";
	
	/**
	 * Key for extra string with mess text
	 */
	public final static String MESS = "message";
	
	/**
	 * Key for extra string with title for submit button
	 */
	public final static String SUBMIT_TEXT = "submit_text";
	

	private TextView title;
	private TextView message;

	private boolean openAnotherActivity = false;


	private View submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Together with the empty onBackPressed, this leaves the submit button as the only way to
		// close the popup.
		setFinishOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // remove action bar from dialog
		setContentView(R.layout.popup_screen_new);
		
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);
		view_objects_initialization();
	}

	private void view_objects_initialization() {
		message = (TextView) findViewById(R.id.tv_popup_mess_no_image);
		title = (TextView) findViewById(R.id.tv_popup_title);
		TextView submitButton = (TextView)findViewById(R.id.ok_button);
		
		SetFont.setNeoSansRegular(this, message);
		SetFont.setNeoSansRegular(this, title);
		SetFont.setNeoSansMedium(this, submitButton);

		submit = findViewById(R.id.btn_one);
		
		submit.setOnClickListener(submit_clicked);
		
		// Callers must start this with extras; getExtras returns null otherwise and the reads
		// below would throw.
		Bundle extras = getIntent().getExtras();
		// No default here, so a missing message gives null, which a TextView shows as empty text.
		String mess = extras.getString(MESS);
		String title_str = extras.getString(TITLE, null);
		String submitButtonText = extras.getString(SUBMIT_TEXT, null);
		
		if (title_str != null) {
			this.title.setText(title_str);
		}
		
		if (submitButtonText != null) {
			submitButton.setText(submitButtonText);
		}
		
		// Read by a literal key with no constant; it defaults to false, which takes the set-result
		// branch.
		openAnotherActivity = extras.getBoolean("openOrdersList", false);
		
		this.message.setText(mess);
	}
	
	View.OnClickListener submit_clicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			if (openAnotherActivity) {
				AccountSettingsActivity.start(PopupScreenNew.this);
				PopupScreenNew.this.finish();
			} else {
				 // Code 1 equals RESULT_FIRST_USER, so callers check for that value rather than
				 // RESULT_OK.
				 setResult(1);
				 PopupScreenNew.this.finish();
				 overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
			}

		}
	};
	
	/**
	 * Overriding without calling super stops the back key from closing the popup.
	 */
	@Override
	public void onBackPressed() {
		//ignore
	}
	
}
