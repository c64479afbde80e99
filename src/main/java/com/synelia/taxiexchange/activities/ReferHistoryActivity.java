/*
 * Shows the referral history screen with the same two-tab header as ReferDriverActivity, but with
 * the second tab preselected. Tapping the first tab switches back to the referral form and
 * finishes this screen, while the new-referral button opens the form on top of it. Back finishes
 * with a slide whose direction depends on whether the device language is Arabic.
 */
package com.synelia.taxiexchange.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.inject.Inject;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.widgets.HeaderWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.refer_history_2)
public class ReferHistoryActivity extends BaseCustomerActivity {
	
	@InjectView(R.id.header) private HeaderWidget headerWidget;
	@Inject private PreferencesStorage preferencesStorage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The trailing 1 differs from ReferDriverActivity's call, which has no last argument.
		headerWidget.initialize(this, preferencesStorage, "double_mode",false,
				new ArrayList<String>(Arrays
				.asList(getResources().getString(R.string.refer_driver_title),
						getResources().getString(R.string.refer_history_title))),
				new int[] { R.drawable.iv_header_refer_driver, R.drawable.iv_header_refer_history }  ,headerClickListener,1);
		
	}

	HeaderWidget.HeaderTextClickedListener headerClickListener = new HeaderWidget.HeaderTextClickedListener() {

		@Override
		public void onClicked(int index) {
			if (index == 0) {
				Log.d("ReferHistory: ", "Index 0");
				Intent i = new Intent(ReferHistoryActivity.this, ReferDriverActivity.class);
				startActivity(i);
				finish();
			} else {
				Log.d("ReferHistory: ", "Index 1");
			}

		}
	};

	/**
	 * Helper that opens this screen from any Context.
	 */
	public static void start(final Context parentContext) {
		final Intent intent = new Intent(parentContext,
				ReferHistoryActivity.class);
		parentContext.startActivity(intent);
	}
	
	public void startNewRefer(View v){
		Intent intent = new Intent(ReferHistoryActivity.this, ReferDriverActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		// Arabic uses right-to-left layout, so the exit slide is mirrored for it.
		if (Locale.getDefault().getLanguage().equals("ar")) {
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
		} else {
			overridePendingTransition(R.anim.left_in, R.anim.right_out);
		}
	}

	
}
