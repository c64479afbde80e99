/*
 * Landing screen for a referral link: it shows who invited the user, fetched by the referral_code
 * extra, and moves on when touched. Without extras it finishes at once; without a code, or when
 * the fetch returns null, it opens SettingsActivity in register mode and finishes. The static
 * listener registered through setOnActivityFinishListener is told to close when this screen shows.
 */
package com.synelia.taxiexchange.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.inject.Inject;
import com.synelia.taxiexchange.LoginPreferences;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.Utils;
import com.synelia.taxiexchange.api.GetRefInstallScreen;
import com.synelia.taxiexchange.api.ReferrerInvitee;

public class InvitedLandingActivity extends BaseActivity {

  private static final String TAG = InvitedLandingActivity.class.getSimpleName();
  @Inject
  private LoginPreferences loginPreferences;

  private TextView mInviteTitleTextView;
  private TextView mInviteMessageTextView;
  /**
   * Static, so it stays registered across instances; the setter casts its argument, so the
   * activity passed must implement PopupSms.ActivityFinishListener or a ClassCastException is
   * thrown.
   */
  private static PopupSms.ActivityFinishListener mListener;
  private String postfix =  " invited you to RideHub!";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Set before any early return, so it is recorded even when the screen closes at once.
    loginPreferences.setFirstOpening(false);
    Intent intent = getIntent();

    // Without extras there is nothing to show: the screen closes.
    if (null == intent || null == intent.getExtras()){
      finish();
      return;
    }

    if (!TextUtils.isEmpty(intent.getStringExtra("referral_code"))) {
      setContentView(R.layout.invited_landing_screen);
      mInviteTitleTextView = (TextView) findViewById(R.id.inviteTitleTextView);
      mInviteMessageTextView = (TextView) findViewById(R.id.inviteMessageTextView);
      // Both texts start empty until fetchData fills them.
      setTexts("","");
      if (mListener != null){
        mListener.closeActivity();
      }
      findViewById(R.id.invitedLandingActivity).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          startActivity(new Intent(InvitedLandingActivity.this, SplashActivity.class));
          finish();
        }
      });

      fetchData(intent.getStringExtra("referral_code"));
    } else {
      goToRegisterScreen();
    }
  }

  private void setTexts(String title, String message){
    mInviteTitleTextView.setText(title);
    mInviteMessageTextView.setText(message);
  }

  private void fetchData(String code){
    if (Utils.checkInternetConnection(getApplicationContext())) {
      new GetRefInstallScreen(this, code) {
        @Override
        protected void onSuccess(ReferrerInvitee referrerInvitee) throws Exception {
          if (referrerInvitee != null) {
            super.onSuccess(referrerInvitee);
            // Title is the referrer's name plus postfix, e.g. a referrer named Sam gives "Sam"
            // followed by the invited-you text.
            setTexts(referrerInvitee.mReferrer.getName() + postfix, referrerInvitee.mInvitee.getMessage());

          }else{
            goToRegisterScreen();
          }
        }
      }.execute();
    }
  }

  public static void setOnActivityFinishListener(Activity listener){
    mListener = (PopupSms.ActivityFinishListener) listener;
  }

  /**
   * Returning true marks the touch as handled after starting the register flow.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event){
    goToRegisterScreen();
    return true;
  }

  /**
   * Passes goMainActivity and isRegisterButton as true and registerHistoricUsers as false, then
   * finishes so back does not return here.
   */
  private void goToRegisterScreen(){
    Intent mIntent = new Intent(this, SettingsActivity.class);
    mIntent.putExtra("goMainActivity", true);
    mIntent.putExtra("isRegisterButton", true);
    mIntent.putExtra("registerHistoricUsers", false);
    startActivity(mIntent);

    finish();
  }
}
