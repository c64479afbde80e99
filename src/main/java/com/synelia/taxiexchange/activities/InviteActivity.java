/*
 * Shows the user's invite code and lets them share a referral message through several apps or a
 * plain-text chooser. onResume resets the static message pieces for the current locale, shows the
 * locally stored code, then asks GetMyInfo for the referrer data. On success that data replaces
 * the static sReferrerInvitee, which getSharedText reads at each tap. Three app buttons send
 * straight to their package when find1 sees it installed and otherwise open a chooser over
 * getSharedIntent; the fourth app button goes through FacebookShareFragment first. maybeBitmap
 * chains bitmap and write to save a drawable as a PNG file.
 */
package com.synelia.taxiexchange.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.DrawableRes;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.inject.Inject;
import com.squareup.okhttp.OkHttpClient;
import com.synelia.taxiexchange.LoginPreferences;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.Utils;
import com.synelia.taxiexchange.api.GetMyInfo;
import com.synelia.taxiexchange.api.ReferrerInvitee;
import com.synelia.taxiexchange.fragments.FacebookShareFragment;
import com.synelia.taxiexchange.utils.SetFont;
import com.synelia.taxiexchange.widgets.HeaderWidget;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import roboguice.inject.InjectView;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class InviteActivity extends BaseCustomerActivity {
  private static final String TAG = InviteActivity.class.getSimpleName();
  private static final String FB_PACKAGE = "com.facebook.katana";
  private static final String LINK_TO_LOGO_IMAGE = "http://www.app.example/assets/new_logo.png";
  private static final String FB_MESSENGER_PACKAGE = "com.facebook.orca";
  private static final String WHATSAPP_PACKAGE_NAME = "com.whatsapp";
  private static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
  private static final String TWITTER_URL = "https://twitter.com/intent/tweet?text=%s&";
  /**
   * Static, so it outlives this activity and is shared by every instance; it starts as a new
   * ReferrerInvitee and is replaced only by a non-null GetMyInfo result, which getSharedText then
   * reads.
   */
  private static ReferrerInvitee sReferrerInvitee = new ReferrerInvitee();
  /**
   * Mutable statics: onResume and onStop overwrite them on each pass, and the GetMyInfo success
   * handler appends the referrer message to postfix.
   */
  private static String promoCode = "";
  private static String prefix = "Share your promo code ";
  private static String postfix = " with your friends. ";
  private static String defaultMessagePostfix = " with your friends and get a chance to earn free rides!";

  private static String prefix_ar = "شارك رمزك الترويجي";
  private static String postfix_ar = " مع اصدقائك";
  private static String defaultMessagePostfix_ar = " مع اصدقائك و احصل على فرصة الفوز بمشوار مجاني";

  @InjectView(R.id.header)
  HeaderWidget headerWidget;

  @InjectView(R.id.invite_code)
  TextView invite_code;

  @InjectView(R.id.send_invite)
  TextView send_invite;

  @InjectView(R.id.whatsapp_text)
  TextView whatsappText;

  @InjectView(R.id.facebook_text)
  TextView facebookText;

  @InjectView(R.id.fb_messenger_text)
  TextView fbMessengerText;

  @InjectView(R.id.twitter_text)
  TextView twitterText;

  @InjectView(R.id.referal_program_text)
  TextView referalProgramText;

  @InjectView(R.id.amount_is_credit)
  TextView amountIsCredit;

  @InjectView(R.id.sms_text)
  TextView smsText;

  @InjectView(R.id.invite_via_text)
  View inviteViaText;

  @InjectView(R.id.invite_via_fb)
  View inviteViaFb;

  @InjectView(R.id.invite_via_fb_messenger)
  View inviteViaFbMessenger;

  @InjectView(R.id.invite_via_whatsapp)
  View inviteViaWhatsapp;

 @InjectView(R.id.invite_via_twitter)
  View inviteViaTwitter;

  @Inject
  OkHttpClient okHttpClient;

  @Inject
  private PreferencesStorage preferencesStorage;

  @Inject
  private LoginPreferences mLoginPreferences;

  /**
   * Resets the static message pieces for the current locale (literals for Arabic, string resources
   * otherwise), empties promoCode and clears the displayed code.
   */
  @Override
  protected void onStop() {
    super.onStop();
    if (Locale.getDefault().getLanguage().equals("ar")) {
      promoCode = "";
      prefix = " شارك مرزك الترويجي ";
      postfix = " مع اصدقائك";
      defaultMessagePostfix = " مع اصدقائك و احصل على فرصة الفوز بمشوار مجاني";
    } else {
      promoCode = "";
      prefix = getResources().getString(R.string.share_promo_code);
      postfix = getResources().getString(R.string.with_your_friends);
      defaultMessagePostfix = getResources().getString(R.string.free_rides);
    }
    invite_code.setText(null);
  }

  /**
   * The locale reset must come before getMyInfo: its success handler appends the referrer message
   * to postfix, so without this reset each resume would append it again.
   */
  @Override
  protected void onResume() {
    super.onResume();
    if (Locale.getDefault().getLanguage().equals("ar")) {
      promoCode = "";
      prefix = " شارك مرزك الترويجي ";
      postfix = " مع اصدقائك";
      defaultMessagePostfix = " مع اصدقائك و احصل على فرصة الفوز بمشوار مجاني";
    } else {
      promoCode = "";
      prefix = getResources().getString(R.string.share_promo_code);
      postfix = getResources().getString(R.string.with_your_friends);
      defaultMessagePostfix = getResources().getString(R.string.free_rides);
    }
    // The stored code is shown at once; a successful getMyInfo call may later replace it with the
    // server's code.
    promoCode = mLoginPreferences.getInviteCode();

    if (!TextUtils.isEmpty(promoCode)){
      copyText(promoCode);
    }
    getMyInfo();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_invite);
    // Kept as finals for the click listeners; titleIfUserHaveNoApp is a format string that takes
    // an app name, filled with a string resource to build each chooser title.
    final String titleIfUserHaveNoApp = getString(R.string.app_not_installed);
    final String inviteTitle = getString(R.string.invite_title);

    headerWidget.initialize(this, preferencesStorage, "single_mode", true, new ArrayList<>(Arrays.asList(inviteTitle))
      , null, null);

    initFont();

    // Obtained before the listeners so every tap uses the same fragment; after recreation this is
    // the instance the fragment manager restored.
    final FacebookShareFragment fragment = getFbShareFragment(savedInstanceState);
    inviteViaFb.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // When share returns false the generic plain-text chooser is the fallback, titled with the
        // app name.
        boolean share = fragment.share(getSharedText(), sReferrerInvitee.mReferrer.getUrl(), LINK_TO_LOGO_IMAGE);
        if (!share) {
          startActivity(Intent.createChooser(getSharedIntent(), String.format(titleIfUserHaveNoApp, getString(R.string.facebook))));
        }
      }
    });

    inviteViaFbMessenger.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // find1 only confirms the package is installed; setPackage then sends the intent to that
        // app alone, skipping the chooser.
        if (find1(FB_MESSENGER_PACKAGE)) {
          Intent sendIntent = new Intent();
          sendIntent.setAction(Intent.ACTION_SEND);
          sendIntent.putExtra(Intent.EXTRA_TEXT, getSharedText());
          sendIntent.setType("text/plain");
          sendIntent.setPackage(FB_MESSENGER_PACKAGE);
          startActivity(sendIntent);

        } else {
          startActivity(Intent.createChooser(getSharedIntent(), String.format(titleIfUserHaveNoApp,
            getString(R.string.facebook_messenger))));
        }
      }
    });

    inviteViaTwitter.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (find1(TWITTER_PACKAGE_NAME)){
          Intent sendIntent = new Intent();
          sendIntent.setAction(Intent.ACTION_SEND);
          sendIntent.putExtra(Intent.EXTRA_TEXT, getSharedText());
          sendIntent.setType("text/plain");
          sendIntent.setPackage(TWITTER_PACKAGE_NAME);
          startActivity(sendIntent);

        }else {
          startActivity(Intent.createChooser(getSharedIntent(), String.format(titleIfUserHaveNoApp, getString(R.string.twitter))));
        }
      }
    });

    inviteViaWhatsapp.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (find1(WHATSAPP_PACKAGE_NAME)){
          Intent sendIntent = new Intent();
          sendIntent.setAction(Intent.ACTION_SEND);
          sendIntent.putExtra(Intent.EXTRA_TEXT, getSharedText());
          sendIntent.setType("text/plain");
          sendIntent.setPackage(WHATSAPP_PACKAGE_NAME);
          startActivity(sendIntent);

        }else {
          startActivity(Intent.createChooser(getSharedIntent(), String.format(titleIfUserHaveNoApp, getString(R.string.whatsapp))));
        }
      }
    });

    inviteViaText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String inviteeMessage = getSharedText();
        // The text goes into sms_body as well as EXTRA_TEXT so SMS apps reading only sms_body
        // still receive it.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
          .putExtra("sms_body", inviteeMessage)
          .putExtra(Intent.EXTRA_TEXT, inviteeMessage);

        startActivity(Intent.createChooser(intent, inviteTitle));
      }
    });
  }

  public void initFont() {
    SetFont.setNeoSansProRegular(this, referalProgramText);
    SetFont.setNeoSansProRegular(this, facebookText);
    SetFont.setNeoSansProRegular(this, fbMessengerText);
    SetFont.setNeoSansProRegular(this, twitterText);
    SetFont.setNeoSansProRegular(this, whatsappText);
    SetFont.setNeoSansProRegular(this, smsText);
    SetFont.setNeoSansProRegular(this, amountIsCredit);
    SetFont.setNeoSansProRegular(this, send_invite);
    SetFont.setNeoSansProMedium(this, invite_code);
  }

  /**
   * With no saved state a new UI-less fragment is added under the tag "facebook share"; after
   * recreation the same tag is looked up, so both branches must use one tag or the lookup yields
   * null.
   */
  @NotNull
  FacebookShareFragment getFbShareFragment(@Nullable Bundle savedInstanceState) {
    FacebookShareFragment fragment;
    FragmentManager fm = getSupportFragmentManager();
    if (savedInstanceState == null) {
      fragment = new FacebookShareFragment();
      fm.beginTransaction().add(fragment, "facebook share").commit();
    } else {
      fragment = (FacebookShareFragment) fm.findFragmentByTag("facebook share");
    }
    return fragment;
  }

  /**
   * Returns the first activity able to handle intent whose lowercased package name starts with
   * name, or null if none matches; name itself is not lowercased, so it only matches when given in
   * lower case.
   */
  @Nullable
  ActivityInfo find(@NotNull Intent intent, @NotNull String name) {
    ActivityInfo activityInfo = null;
    Log.e("reali", "search " + name);
    List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, 0);
    for (ResolveInfo info : activities) {
      if (info.activityInfo.packageName.toLowerCase().startsWith(name)) {
        Log.e("reali", "found " + info.activityInfo);
        activityInfo = info.activityInfo;
        break;
      }
    }
    return activityInfo;
  }

  /**
   * Installation is detected by getPackageInfo succeeding; NameNotFoundException means the package
   * is absent.
   */
  boolean find1(String packageName){
    PackageManager pm = getPackageManager();
    boolean app_installed;
    try{
      pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
      app_installed = true;
    }catch (PackageManager.NameNotFoundException e){
      app_installed = false;
    }
    return app_installed;
  }

  /**
   * Uses form encoding, so "a b&c" becomes "a+b%26c"; UTF-8 is always available, so the catch only
   * satisfies the checked exception.
   */
  @NotNull
  public static String urlEncode(@NotNull String url) {
    try {
      return URLEncoder.encode(url, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException("URLEncoder.encode() failed for " + url);
    }
  }

  /**
   * With no connection nothing is requested and the locally stored code stays on screen.
   */
  private void getMyInfo() {
    if (Utils.checkInternetConnection(getApplicationContext())) {
      new GetMyInfo(this) {
        @Override
        protected void onSuccess(ReferrerInvitee referrerInvitee) throws Exception {
          if (referrerInvitee != null) {
            super.onSuccess(referrerInvitee);
            sReferrerInvitee = referrerInvitee;
            // Appended once per resume because onResume resets postfix before calling this method.
            postfix = postfix + sReferrerInvitee.mReferrer.getMessage();

            // A non-empty referrer message replaces the program text; in both branches the
            // server's invite code replaces the displayed one.
            if (!TextUtils.isEmpty(sReferrerInvitee.mReferrer.getMessage())) {
              referalProgramText.setText(sReferrerInvitee.mReferrer.getMessage());
              copyText(sReferrerInvitee.mReferrer.getInviteCode());
              Log.d("checkingcode1", prefix + " " + sReferrerInvitee.mReferrer.getInviteCode() + " " + postfix);
            } else {
              copyText(sReferrerInvitee.mReferrer.getInviteCode());
              Log.d("checkingcode2", prefix + " " + sReferrerInvitee.mReferrer.getInviteCode() + " " + defaultMessagePostfix);
            }
          } else {
            // A null result falls back to the code from login preferences.
            copyText(promoCode);
            Log.d("checkingcode3", prefix + " " + promoCode + " " + defaultMessagePostfix);
          }
        }
      }.execute();
    }
  }

  private void copyText(String text) {
    invite_code.setText(text);
  }

  /**
   * Built at tap time from sReferrerInvitee, so it reflects the latest successful fetch. A
   * non-zero bonus yields an amount line, e.g. currency "AED" and bonus 10 give "Register now and
   * earn AED 10."; a zero bonus uses the free-rides wording. Both forms add the invite code and
   * the referrer URL.
   */
  private static String getSharedText(){
    return (sReferrerInvitee.mReferrer.getBonus() != 0) ? "Register now and earn " + sReferrerInvitee.mReferrer.getCurrency()  + " " + sReferrerInvitee.mReferrer.getBonus() +".\nEnter the referral code " + sReferrerInvitee.mReferrer.getInviteCode()  + " during registration.\nClick " + sReferrerInvitee.mReferrer.getUrl() :
      "Register now and get a chance to earn free rides.\nEnter the referral code " + sReferrerInvitee.mReferrer.getInviteCode()  + " during registration.\nClick " + sReferrerInvitee.mReferrer.getUrl();

  }

  /**
   * The shared text for any app that sends plain text; offered in a chooser when the chosen app is
   * not installed.
   */
  private static Intent getSharedIntent() {
    return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, getSharedText());
  }

  /**
   * Any error in the decode-and-write chain becomes a single null emission instead of an error, so
   * subscribers must accept a null File.
   */
  @NotNull
  Observable<File> maybeBitmap() {
    return bitmap(R.drawable.customerapp_ic).flatMap(new Func1<Bitmap, Observable<File>>() {
      @Override
      public Observable<File> call(Bitmap bitmap) {
        return write(bitmap, "share.png");
      }
    }).onErrorReturn(new Func1<Throwable, File>() {
      @Override
      public File call(Throwable throwable) {
        return null;
      }
    });
  }

  @NotNull
  Observable<File> write(@NotNull final Bitmap bitmap, @NotNull final String filename) {
    return Observable.create(new Observable.OnSubscribe<File>() {
      @Override
      public void call(Subscriber<? super File> subscriber) {
        // Without mounted external storage the subscriber gets a FileNotFoundException and no file
        // is written.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
          File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
          try {

//noinspection ResultOfMethodCallIgnored
            if (!dir.exists()) {
              dir.mkdirs();
            }

            File file = new File(dir, filename);
            // An existing file is removed first so the new PNG fully replaces it.
            if (file.exists()) {

//noinspection ResultOfMethodCallIgnored
              file.delete();
            }

            FileOutputStream out = new FileOutputStream(file);
            try {
              // PNG is lossless, so the quality value 100 has no effect; the file is emitted only
              // after the stream is flushed.
              bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
              out.flush();
              subscriber.onNext(file);
              subscriber.onCompleted();
            } finally {
              // The stream is closed in the finally block whether compress succeeds or throws.
              if (Collections.singletonList(out).get(0) != null) {
                out.close();
              }
            }
          } catch (IOException e) {
            // IOExceptions from opening, flushing or closing the stream reach the subscriber as
            // onError.
            subscriber.onError(e);
          }
        } else {
          subscriber.onError(new FileNotFoundException("external storage is not mounted"));
        }
      }
    });
  }

  /**
   * Decodes only on subscription; decodeResource returns null for a resource it cannot decode, and
   * that null is emitted as is.
   */
  @NotNull
  Observable<Bitmap> bitmap(@DrawableRes final int drawable) {
    return Observable.create(new Observable.OnSubscribe<Bitmap>() {
      @Override
      public void call(Subscriber<? super Bitmap> subscriber) {
        subscriber.onNext(BitmapFactory.decodeResource(getResources(), drawable));
        subscriber.onCompleted();
      }
    });
  }
}
