/*
 * Shows the question as a title-less window with a transparent background that spans the screen
 * width, and reports the answer through the activity result. The result starts as canceled, so
 * back or any other close without a button press reports RESULT_CANCELED. Both buttons go through
 * close, which sets the result, finishes and plays the top-in/bottom-out animation.
 */
package com.synelia.taxiexchange.activities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.synelia.taxiexchange.R;

/**
 * Asks the user to confirm the SMS phone check. Yes returns RESULT_FIRST_USER, which the caller
 * takes as "go on and wait for the SMS"; no or back returns RESULT_CANCELED.
 */
public class PopupPhoneValidation extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_phone_validation);
        // Only the layout's own background shows, not the theme's window frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the current attributes first means only width and height change.
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        // Set before any button is pressed, so back and system dismissal report RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        findViewById(R.id.phone_validation_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(RESULT_FIRST_USER);
            }
        });
        findViewById(R.id.phone_validation_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(RESULT_CANCELED);
            }
        });
    }

    private void close(int result) {
        setResult(result);
        finish();
        // Called right after finish so the animation applies to this screen's exit.
        overridePendingTransition(R.anim.top_in, R.anim.bottom_out);
    }
}
