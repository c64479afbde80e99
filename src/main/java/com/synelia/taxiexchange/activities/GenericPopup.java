/*
 * Shows a dialog-styled activity whose title, message, button layout and labels all come from
 * intent extras, then reports the user's choice back. Only the two-button Yes runs yesPopupClick;
 * every other button, and Back, just closes with no result set. yesPopupClick picks its action by
 * comparing tv_yes_text_2's label: the login label returns 159, the register label returns 789
 * with the OAuth extras echoed back, and anything else calls the static listener or returns 1.
 * That listener is static, so a caller must register it through setOnActivityFinishListener before
 * starting the popup, and it stays set for later instances.
 */
package com.synelia.taxiexchange.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.utils.SetFont;

/**
 * Implements the finish listener itself, so closeActivity simply finishes this popup.
 */
public class GenericPopup extends Activity implements PopupSms.ActivityFinishListener {

  /**
   * Keys a caller uses when filling the intent extras read in onCreate.
   */
  public static final String BTN_YES = "btn_yes";
  
  public static final String BTN_NO = "btn_no";
  
  public static final String TITLE = "title";
  
  public static final String MESS = "mess";
  
  public static final String IS_CANCEL = "is_cancel";
  public static final String BTN_YES_TEXT = "yes_btn_txt";
  public static final String BTN_NO_TEXT = "yes_no_txt";
  /**
   * Filled from getBoolean, so a missing key reads as false; the values are unboxed in showPopUp.
   */
  private Boolean isYesBtnRequired, isNoBtnRequired, isThisCancelMess;
  private String title, mess, yesBtnText, noBtnText;
  /**
   * Static, so it is shared by every instance and kept until replaced.
   */
  private static PopupSms.ActivityFinishListener mListener;
    private String googleId;
    private String oauthId;
    private String oauthType;
    private String oauthToken;
    /**
     * Kept as a field because yesPopupClick reads its label at click time.
     */
    private TextView tv_yes_text_2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_dialog);
        // A transparent window background lets only the layout's own shapes show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Copies the current window attributes and changes only the size: full width, height
        // wrapping the content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(); 
        lp.copyFrom(getWindow().getAttributes()); 
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; 
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; 
        getWindow().setAttributes(lp); 
        
        // The intent must carry extras, since the bundle is dereferenced directly; missing string
        // keys read as null.
        Bundle bundle = getIntent().getExtras();
        
        isYesBtnRequired = bundle.getBoolean(BTN_YES);
        isNoBtnRequired = bundle.getBoolean(BTN_NO);
        title = bundle.getString(TITLE);
        mess = bundle.getString(MESS);
        isThisCancelMess = bundle.getBoolean(IS_CANCEL);
        yesBtnText = bundle.getString(BTN_YES_TEXT);
        noBtnText  = bundle.getString(BTN_NO_TEXT);
        // These OAuth values are used only when the register branch passes them back.
        googleId = bundle.getString("google_id");
        oauthId = bundle.getString("oauth_id");
        oauthType = bundle.getString("oauth_type");
        oauthToken = bundle.getString("oauth_token");

        showPopUp(isYesBtnRequired, isNoBtnRequired, title, mess, isThisCancelMess, yesBtnText, noBtnText);
    }

    /**
     * No result is set here, so the caller receives the default RESULT_CANCELED.
     */
    private View.OnClickListener closePopupClick = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            finish();
            overridePendingTransition(R.anim.top_in, R.anim.bottom_out);
            
        }
    };

    private void showPopUp(Boolean isYesBtnRequired, Boolean isNoBtnRequired, String title, String mess, Boolean isThisCancelMess, String yesBtnText, String noBtnText) {

        LinearLayout twoButtons = (LinearLayout)findViewById(R.id.twoButtonsLayout);
        RelativeLayout twoButtonNo  = (RelativeLayout)findViewById(R.id.btn_no);
        RelativeLayout twoButtonYes  = (RelativeLayout)findViewById(R.id.btn_yes);
        RelativeLayout oneYesButton  = (RelativeLayout)findViewById(R.id.oneButtonYESLayout);
        RelativeLayout messCancelLayout  = (RelativeLayout)findViewById(R.id.messCancelLayout);
        RelativeLayout messNotCancelLayout  = (RelativeLayout)findViewById(R.id.messNotCancelLayout);
        TextView tv_messCancel = (TextView)findViewById(R.id.tv_popup_mess);
        TextView tv_mess = (TextView)findViewById(R.id.tv_popup_mess_not_cancel);
        TextView tv_title = (TextView)findViewById(R.id.tv_popup_title);
        TextView tv_yes_text = (TextView)findViewById(R.id.tv_action_one_yes);
        tv_yes_text_2 = (TextView)findViewById(R.id.tv_action_yes);
        TextView tv_no_text = (TextView)findViewById(R.id.tv_action_no);
        
        SetFont.setNeoSansRegular(this, tv_title);
        SetFont.setNeoSansRegular(this, tv_messCancel);
        SetFont.setNeoSansMedium(this, tv_no_text);
        SetFont.setNeoSansMedium(this, tv_yes_text_2);
        SetFont.setNeoSansMedium(this, tv_yes_text);

        // No and the single Yes share the plain close handler; only the two-button Yes has an
        // action.
        twoButtonNo.setOnClickListener(closePopupClick);

        twoButtonYes.setOnClickListener(yesPopupClick);
        oneYesButton.setOnClickListener(closePopupClick);
        
        // Flags map to layouts: yes and no give two buttons, yes alone gives one button, no alone
        // hides both, and neither falls back to two buttons.
        if(isYesBtnRequired){
         // one or two button YES
            if(isNoBtnRequired){
                // two button YES - NO
                twoButtons.setVisibility(View.VISIBLE);
                oneYesButton.setVisibility(View.GONE);
            } else{
                // one button YES
                twoButtons.setVisibility(View.GONE);
                oneYesButton.setVisibility(View.VISIBLE);
            }
         
        } else{
            if(isNoBtnRequired){
                twoButtons.setVisibility(View.GONE);
                oneYesButton.setVisibility(View.GONE);
            } else{
                twoButtons.setVisibility(View.VISIBLE);
                oneYesButton.setVisibility(View.GONE);
            }
            
        }
        
        // The cancel flag only chooses which of two message layouts holds the text.
        if(isThisCancelMess){
            messCancelLayout.setVisibility(View.VISIBLE);
            messNotCancelLayout.setVisibility(View.GONE);
            tv_messCancel.setText(mess);
        } else{
            messNotCancelLayout.setVisibility(View.VISIBLE);
            messCancelLayout.setVisibility(View.GONE);
            tv_mess.setText(mess);
        }

        tv_title.setText(title);
        // tv_yes_text_2 is relabelled only for the login or register label; otherwise it keeps the
        // layout's text, which steers yesPopupClick to its fallback branch.
        if (yesBtnText != null && yesBtnText.equals(getString(R.string.login_button))) {
            tv_yes_text_2.setText(yesBtnText);
        }
        if (yesBtnText != null && yesBtnText.equals(getString(R.string.register_title))) {
            tv_yes_text_2.setText(yesBtnText);
        }
        // The single-button label is set whenever any Yes text is given, unlike the two-button
        // label.
        if(yesBtnText != null){
            tv_yes_text.setText(yesBtnText);
        }
        if(noBtnText != null){
            tv_no_text.setText(noBtnText);
        }
        
    }

    /**
     * Back acts like No: it closes with the same animation and sets no result.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.top_in, R.anim.bottom_out);
    }
    
    private View.OnClickListener yesPopupClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Example: yesBtnText equal to the login_button string makes this match, returning
            // result 159 with a "login" extra.
            if (tv_yes_text_2.getText().equals(getString(R.string.login_button))) {
                Intent intent = new Intent();
                intent.putExtra("login","login");
                setResult(159, intent);
            } else if(tv_yes_text_2.getText().equals(getString(R.string.register_title))){
                Intent intent = new Intent();
                intent.putExtra("register","register");
                intent.putExtra("google_id", googleId);
                intent.putExtra("oauth_id", oauthId);
                intent.putExtra("oauth_type", oauthType);
                intent.putExtra("oauth_token", oauthToken);
                setResult(789, intent);
            } else if(mListener != null)
                mListener.closeActivity();
            else
                setResult(1);
            // The result is set before finish so it is delivered to the caller.
            finish();
            overridePendingTransition(R.anim.top_in, R.anim.bottom_out);
        }
    };
    /**
     * The Activity passed in must implement ActivityFinishListener, or the cast throws
     * ClassCastException.
     */
    public static void setOnActivityFinishListener(Activity listener) {
        mListener = (PopupSms.ActivityFinishListener) listener;
      }
    @Override
    public void closeActivity() {
        // Finishes without setting a result or overriding the exit animation.
        finish();
    }

}
