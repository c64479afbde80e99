/*
 * Collects a promo code in a popup and validates it for the order passed in the "order" extra, or
 * for a new Order if that extra is absent. Validation runs through
 * BookingDetailsActivity.ValidatePromoTask. The entered code is also kept in the static
 * sPromoCode, which outlives this activity. Closing returns result 1000 with the title "CANCELED".
 * A non-null validation result returns 887 with the promo title. A null result clears sPromoCode
 * and closes without this class setting a result.
 */
package com.synelia.taxiexchange.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.inject.Inject;
import com.synelia.entity.Order;
import com.synelia.entity.PromoCodes;
import com.synelia.taxiexchange.LoginPreferences;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.utils.SetFont;

import roboguice.inject.InjectExtra;

public class ValidatePromoCodePopup extends BaseCustomerRoboActivity {

    private static final String TAG = ValidatePromoCodePopup.class.getSimpleName();
    private TextView tv_popup_title;
    private Button closeValidationCodeLayout;
    private Button startValidation;
    /**
     * The last entered code. It is set before validation starts, reset to "" only when the task
     * reports a null result, and shared across all instances.
     */
    public static String sPromoCode = "";
    @Inject
    private LoginPreferences mLoginPreferences;
    @InjectExtra("order")
    private Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.validate_promocode_popup);

        tv_popup_title = (TextView) findViewById(R.id.tv_popup_title);
        closeValidationCodeLayout = (Button) findViewById(R.id.closeValidationCodeLayout);
        startValidation = (Button) findViewById(R.id.startValidation);

        initFont();

        // change background transparent
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        // Reports cancellation through both the result code 1000 and the "CANCELED" title extra.
        closeValidationCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.putExtra("title", "CANCELED");
                setResult(1000, intent);
                finish();
            }
        });

        final EditText validatePromoCodeEditText = (EditText) findViewById(R.id.validatePromoCodeEditText);

        startValidation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty input does nothing and the popup stays open. Whitespace-only input passes
                // this check, because TextUtils.isEmpty tests only the length.
                if (!TextUtils.isEmpty(validatePromoCodeEditText.getText().toString())) {


                    if (order == null) {
                        order = new Order();
                    }
                    // The code is written to the static field and the order before the task runs,
                    // so both hold it while validation is in progress.
                    sPromoCode = validatePromoCodeEditText.getText().toString();
                    order.setPromoCode(sPromoCode);
                    // Only onSuccess is overridden. The base onSuccess runs only for a non-null
                    // result, and a null result skips it entirely.
                    new BookingDetailsActivity.ValidatePromoTask(ValidatePromoCodePopup.this, order) {

                        @Override
                        protected void onSuccess(PromoCodes promoCodes) throws Exception {

                            if (promoCodes != null) {
                                super.onSuccess(promoCodes);

                                Intent intent = new Intent();
                                intent.putExtra("title", promoCodes.getTitle());
                                // Result code 887 carries the promo title under "title".
                                ValidatePromoCodePopup.this.setResult(887, intent);

                            } else {

                                sPromoCode = "";
                            }

                            // Closes in both branches, with a bottom-in, top-out transition
                            // instead of the default one.
                            ValidatePromoCodePopup.this.finish();
                            ValidatePromoCodePopup.this.overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
                        }
                    }.execute();
                }
            }
        });
    }

    public void initFont() {
        SetFont.setNeoSansRegular(ValidatePromoCodePopup.this, tv_popup_title);
        SetFont.setNeoSansRegular(ValidatePromoCodePopup.this, closeValidationCodeLayout);
        SetFont.setNeoSansRegular(ValidatePromoCodePopup.this, startValidation);
    }
}
