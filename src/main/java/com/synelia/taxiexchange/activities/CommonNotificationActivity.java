/*
 * Shows a small dialog-styled window from the popup_cancel layout, with no title bar and a fixed
 * width taken from a dimension resource. Its OK button passes this activity to
 * Intents.getDestinationActivity and then finishes. Back closes the whole task on Jelly Bean and
 * later and does nothing on older versions.
 */
package com.synelia.taxiexchange.activities;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.utils.SetFont;

public class CommonNotificationActivity extends Activity {
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Touches outside the window do not close it, so only OK or back dismiss it.
		this.setFinishOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_cancel);

		// A colour of 0 is fully transparent, so only the layout's own content is drawn.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		// Width comes from the cancel_confirm_dialog dimension and height wraps the content; the
		// other attributes are copied from the current window.
		lp.width = (int) getResources().getDimension(
				R.dimen.cancel_confirm_dialog);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);

		TextView message = (TextView) findViewById(R.id.cancel_title);

		TextView title = (TextView) findViewById(R.id.cancel_notification);

		TextView submitButton = (TextView) findViewById(R.id.ok_button);

		SetFont.setNeoSansRegular(this, message);
		SetFont.setNeoSansRegular(this, title);
		SetFont.setNeoSansMedium(this, submitButton);

		submitButton.setOnClickListener(submit_clicked);

		Bundle bd = getIntent().getExtras();

	}

	View.OnClickListener submit_clicked = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			Intents.getDestinationActivity(CommonNotificationActivity.this);

			finish();
		}
	};

	@Override
	public void onBackPressed() {
		// finishAffinity needs API 16. On older versions back is consumed and nothing happens.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			finishAffinity();

	}
}
