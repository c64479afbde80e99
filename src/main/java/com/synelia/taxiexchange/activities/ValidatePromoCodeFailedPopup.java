/*
 * Shows a popup telling the user that a promo code failed validation, with a close button and a
 * retry button. The window gets a transparent background and spans the full width at content
 * height, so the layout appears as a popup. Close only finishes the screen. Retry finishes with
 * result code 1100 and an empty intent, so the caller can tell the two apart by the result code.
 */
package com.synelia.taxiexchange.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.utils.SetFont;

public class ValidatePromoCodeFailedPopup extends BaseCustomerRoboActivity {

    private static final String TAG = ValidatePromoCodeFailedPopup.class.getSimpleName();
    private TextView tv_failed_popup_title;
    private Button closeValidationFailedLayout;
    private Button retryValidation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature is requested before the content is set, because Android rejects
        // window features requested after content has been added.
        setContentView(R.layout.validate_promocode_failed_popup);


        tv_failed_popup_title = (TextView) findViewById(R.id.tv_failed_popup_title);
        closeValidationFailedLayout = (Button) findViewById(R.id.closeValidationFailedLayout);
        retryValidation = (Button) findViewById(R.id.retryValidation);

        initFont();

        // change background transparent
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Copies the current attributes first, so only the width and height change and the other
        // window settings are kept.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        // Looks the button up again by id. It is the same view held in
        // closeValidationFailedLayout.
        findViewById(R.id.closeValidationFailedLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No result is set, so the caller receives the default cancelled result.
                finish();
            }
        });

        findViewById(R.id.retryValidation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent returnIntent = new Intent();
                // The result code 1100 is the only sign of a retry. The intent carries no extras.
                setResult(1100, returnIntent);
                finish();
            }
        });
    }

    public void initFont() {
        SetFont.setNeoSansRegular(ValidatePromoCodeFailedPopup.this, tv_failed_popup_title);
        SetFont.setNeoSansRegular(ValidatePromoCodeFailedPopup.this, closeValidationFailedLayout);
        SetFont.setNeoSansRegular(ValidatePromoCodeFailedPopup.this, retryValidation);
    }
}
