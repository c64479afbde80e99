/*
 * Shows a full-width, transparent-backed booking confirmation popup that leads on to the account
 * settings screen. The window is non-modal and watches outside touches, so tapping the OK view or
 * anywhere outside the dialog both start AccountSettingsActivity and finish this activity. The
 * title, message and select views only receive fonts here; their text comes from the layout.
 */
package com.synelia.taxiexchange.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.synelia.entity.Order;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.utils.SetFont;

import java.text.SimpleDateFormat;
import java.util.Locale;

import roboguice.inject.InjectExtra;

/**
 * Pop up with booking received
 */
public class PopupBookingReceived extends BaseCustomerRoboActivity {

	@InjectExtra(value = "order")
	private Order orderRequest;

	@InjectExtra(value = "country_code")
	private String countryCodeString;

	private TextView popupTitle;
	private TextView popupMessage;
	private TextView popupOk;

	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM @ hh:mm aa");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android refuses the window feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // remove action bar from dialog
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);// touches outside dialog go to the windows behind it
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);// touches outside dialog are reported as ACTION_OUTSIDE
		setContentView(R.layout.popup_booking_received);

		popupTitle = (TextView) findViewById(R.id.tv_popup_title);

		popupMessage = (TextView) findViewById(R.id.tv_time_value);

		popupOk = (TextView) findViewById(R.id.tv_select);

		SetFont.setNeoSansRegular(this, popupTitle);
		SetFont.setNeoSansRegular(this, popupMessage);
		SetFont.setNeoSansMedium(this, popupOk);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Copies the current window attributes so that only width and height change, making the
		// dialog span the screen width and fit its content.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);

		// Only this view closes the popup; the select view gets a font but no listener.
		findViewById(R.id.tv_ok_booking).setOnClickListener(closePopupClick);
	}

	private View.OnClickListener closePopupClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AccountSettingsActivity.start(PopupBookingReceived.this);
			finish();

			// For Arabic, a right-to-left language, the slide animations are mirrored; calling
			// this right after finish applies them to this exit.
			if (Locale.getDefault().getLanguage().equals("ar")) {
				overridePendingTransition(R.anim.left_in, R.anim.right_out);
			} else {
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			AccountSettingsActivity.start(PopupBookingReceived.this);
			finish();
			// The outside-touch path always uses the left-to-right animation, whatever the locale.
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			// Returning true consumes the outside touch so it is not handled again.
			return true;
		}
		return super.onTouchEvent(event);
	}

}
