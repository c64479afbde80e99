/*
 * Shows a popup confirming that a promo code was accepted, using the text from the "title" extra
 * and a close button that just finishes the screen. The window setup matches the other promo
 * popups: no title, a transparent background, full width and content height.
 */
package com.synelia.taxiexchange.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.utils.SetFont;

public class ValidatePromoCodeSuccessPopup extends BaseCustomerRoboActivity {

    private static final String TAG = ValidatePromoCodeSuccessPopup.class.getSimpleName();
    private TextView tv_success_popup_title;
    private Button closeValidationSuccessLayout;
    private TextView validatePromoSuccessText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content is set only after the no-title feature is requested, because Android rejects
        // features requested after content has been added.
        setContentView(R.layout.validate_promocode_success_popup);

        tv_success_popup_title = (TextView) findViewById(R.id.tv_success_popup_title);
        closeValidationSuccessLayout = (Button) findViewById(R.id.closeValidationSuccessLayout);
        validatePromoSuccessText = (TextView) findViewById(R.id.validatePromoSuccessText);

        initFont();

        // change background transparent
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Copies the current attributes first, so only the width and height change.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        // Checks only that some extras exist. If "title" is absent, getStringExtra returns null
        // and the text view shows empty text.
        if (getIntent().getExtras() != null) {

            String title = getIntent().getStringExtra("title");
            validatePromoSuccessText.setText(title);
        }

        findViewById(R.id.closeValidationSuccessLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Finishes without setting a result, so the caller gets the default cancelled
                // result.
                finish();
            }
        });
    }

    public void initFont() {

        SetFont.setNeoSansRegular(ValidatePromoCodeSuccessPopup.this, tv_success_popup_title);
        SetFont.setNeoSansRegular(ValidatePromoCodeSuccessPopup.this, closeValidationSuccessLayout);
        SetFont.setNeoSansRegular(ValidatePromoCodeSuccessPopup.this, validatePromoSuccessText);
    }
}
