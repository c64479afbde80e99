/*
 * Runs the forgot-password screen in two modes: the ForgotWidget shown after onCreate, and a
 * ForgotPasswordFragment shown in a container once addForgotPassFragment is called. The header's
 * title text doubles as the mode flag: it reads the reset_account string only while the fragment
 * is shown. onBackPressed checks that title to either restore the widget or return to
 * LoginActivity. headerWidget also holds the container reference that addForgotPassFragment gives
 * it, which back handling later hides.
 */
package com.synelia.taxiexchange.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.google.inject.Inject;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.fragments.ForgotPasswordFragment;
import com.synelia.taxiexchange.widgets.ForgotWidget;
import com.synelia.taxiexchange.widgets.HeaderWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_forgot_pass)
public class ForgotPassActivity extends BaseActivity {

    private static final String TAG = "SettingsActivity";

    public static final int GENERIC_POPUP_CLOSE = 921;
    public static final int RESULT_CUSTOMER_UPDATED = 922;
    public static final int PROFILE_POPUP_CLOSE = 923;

    private ForgotPasswordFragment mForgotPasswordFragment;
    @InjectView(R.id.header)
    private HeaderWidget headerWidget;
    private boolean mIntentInProgress;

    private boolean mSignInClicked;

    @InjectView(R.id.login_widget) private ForgotWidget forgotWidget;

    @Inject private PreferencesStorage preferencesStorage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header starts with a one-entry title list holding the forgot string, which marks the
        // widget mode for onBackPressed.
        headerWidget.initialize(ForgotPassActivity.this, preferencesStorage,"single_mode",  true,new ArrayList<String>(Arrays.asList(getResources().getString(R.string.forgot))), null, null);
        forgotWidget.initialize(ForgotPassActivity.this, preferencesStorage);
        // One fragment instance is made here and reused on every show; addForgotPassFragment does
        // nothing if it is still null.
        mForgotPasswordFragment = ForgotPasswordFragment.newInstance();
    }

    /**
     * isEmail false switches the fragment to a phone hint, but only on the first, full setup path.
     */
    public void addForgotPassFragment(boolean isEmail){
        if (mForgotPasswordFragment != null){
            // Full setup runs only while the fragment is detached; onBackPressed removes it, so
            // each return to the widget makes the next call take this path again.
            if (!mForgotPasswordFragment.isAdded()) {

                // Changing the title to reset_account is what onBackPressed later checks to detect
                // fragment mode.
                headerWidget.initialize(this, preferencesStorage, "single_mode", true, new ArrayList<String>(Arrays.asList(getResources().getString(R.string.reset_account))), null, null);
                headerWidget.setForgotWidget(forgotWidget);
                forgotWidget.setVisibility(View.GONE);
                FrameLayout container = (FrameLayout) findViewById(R.id.containerForgotPass);
                container.setVisibility(View.VISIBLE);
                // The header keeps the container so onBackPressed can hide it; until this runs,
                // headerWidget.container is null.
                headerWidget.setContainer(container);
                if (!isEmail)
                    mForgotPasswordFragment.setHintPhone();
                // commitAllowingStateLoss lets the transaction run even after the activity state
                // was saved, at the cost of that change possibly not being restored.
                getSupportFragmentManager().beginTransaction().replace(container.getId(), mForgotPasswordFragment).commitAllowingStateLoss();
            }else {
                forgotWidget.setVisibility(View.GONE);
                FrameLayout container = (FrameLayout) findViewById(R.id.containerForgotPass);
                container.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (headerWidget.tv.getText().equals(getResources().getString(R.string.reset_account))) {
            // A null container means addForgotPassFragment never ran, so there is nothing to undo.
            if (forgotWidget != null && headerWidget.container != null) {
                getSupportFragmentManager().beginTransaction().remove(mForgotPasswordFragment).commitAllowingStateLoss();
                headerWidget.container.setVisibility(View.GONE);
                forgotWidget.setVisibility(View.VISIBLE);
                headerWidget.tv.setText(getResources().getString(R.string.forgot));
            }
        }else {
            Intent intent = new Intent(ForgotPassActivity.this, LoginActivity.class);
            startActivity(intent);
            // Under an Arabic locale the slide directions are mirrored to match right-to-left
            // reading.
            if (Locale.getDefault().getLanguage().equals("ar"))
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            else
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            // Finishing keeps this screen off the back stack behind LoginActivity.
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {

        Log.d("ForgotPass:onActivity: ", "Request code"+requestCode+ ", Result Code: "+resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
