/*
 * Builds the app's header bar inside a LinearLayout and configures it through initialize() as
 * either a single-title bar or a two-tab bar, with either a back arrow or a menu button driven by
 * a MenuUtility. Call initialize() after construction, before anything that uses tv, tv1, tv2 or
 * activity. Back navigation is picked by comparing the single title's displayed text with string
 * resources; depending on the match it finishes the activity, opens another screen, or shows a
 * confirmation dialog. While attached to a window the view listens on the default EventBus for
 * NotAuthEvent and logs the user out on the UI thread. For settings and payments titles it fetches
 * the profile in the background, saves its fields to PreferencesStorage and updates the sibling
 * widgets supplied through the setters or view injection.
 */
package com.synelia.taxiexchange.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.synelia.api.events.NotAuthEvent;
import com.synelia.entity.Profile;
import com.synelia.taxiexchange.LoginPreferences;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.Utils;
import com.synelia.taxiexchange.activities.ForgotPassActivity;
import com.synelia.taxiexchange.activities.LoginActivity;
import com.synelia.taxiexchange.activities.PreferencesStorage;
import com.synelia.taxiexchange.activities.SplashActivity;
import com.synelia.taxiexchange.api.GetProfileTask;
import com.synelia.taxiexchange.utils.SetFont;
import com.synelia.widget.RoundedImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Locale;

import roboguice.inject.InjectView;

public class HeaderWidget extends LinearLayout {

    private ImageView menu;
    private ImageView back;
    /**
     * tv is assigned only in single mode, and tv1 and tv2 only in double mode, so whichever set
     * the chosen mode does not use stays null.
     */
    public TextView tv;
    public TextView tv1;
    public TextView tv2;
    private int[] images;
    private int[] imagesSelected;
    private String one_title;
    private int one_image;
    private Activity activity;
    /**
     * Static, so one LoginPreferences is shared by every HeaderWidget; setmLoginPrefs can also set
     * it, and goBack allows it to be null.
     */
    @Inject
    private static LoginPreferences mLoginPrefs;
    private MenuUtility menUtil;
    private HeaderTextClickedListener textClickedListener;
    private ViewGroup textButtonContainer;
    private TextView textButton;
    /**
     * The text button container's click handler reads this field on every tap, so it can be
     * replaced or cleared at any time; when it is null, taps do nothing.
     */
    @Nullable
    private View.OnClickListener textButtonClickListener;
    private static final String TAG = HeaderWidget.class.getSimpleName();
    /**
     * These flags start false and are only ever set to true, by initialize() when the single-mode
     * title matches the settings or payments string.
     */
    private boolean settings_activity = false;
    private boolean payments_activity = false;
    @InjectView(R.id.login_widget)
    private ForgotWidget forgotWidget;
    @InjectView(R.id.profile_widget) private ProfileWidget profileWidget;
    @InjectView(R.id.settings_widget) private SettingsWidget settingsWidget;
    @InjectView(R.id.payment_redeem_widget) private PaymentRedeemWidget paymentRedeemWidget;
    @InjectView(R.id.payment_main_widget) private PaymentMainWidget paymentMainWidget;
    public FrameLayout container;
    private RoundedImageView userPhoto;
    private PreferencesStorage user_name_number;
    /**
     * This is the store that setProfile writes to. initialize() passes its own preferencesStorage
     * parameter to the menu utility but does not assign it to this field.
     */
    @Inject
    private PreferencesStorage preferencesStorage;
    /**
     * Holds the broadcast action chosen in goBack for the travel-profile screens.
     */
    private String travelType;

    /**
     * Every constructor calls init(), so the layout is inflated and the views are cached whether
     * the widget is created in code or from XML.
     */
    public HeaderWidget(Context context) {
        super(context);
        init();
    }

    public HeaderWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeaderWidget(Context context,
                        AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Registration is paired with unregistration in onDetachedFromWindow, so NotAuthEvent is
     * delivered only while the view is attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * menUtil is created in init(), so it is never null here, but it only holds an activity once
     * initialize() has called createMenuUtility.
     */
    public void signOut() {
        menUtil.logout();

    }
    /**
     * Greenrobot EventBus finds this handler by its onEvent name. Delivery can happen off the main
     * thread, so logout is posted to the activity's UI thread; before initialize() runs, activity
     * is null and the event is dropped.
     */
    public void onEvent(@NonNull NotAuthEvent event) {
        if (activity != null) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    menUtil.logout();
                }
            });


        }
    }

    /**
     * Inflates widget_header into this view and caches the menu, back and text-button views that
     * initialize() and the setters need.
     */
    private void init() {

        LayoutInflater.from(getContext()).
                inflate(R.layout.widget_header, this);

        menu = (ImageView) findViewById(R.id.menu_btn);
        back = (ImageView) findViewById(R.id.back_btn);
        menUtil = new MenuUtility();

        textButtonContainer = (ViewGroup) findViewById(R.id.text_button_container);
        textButton = (TextView) findViewById(R.id.text_button);

        // The listener forwards to whichever textButtonClickListener is current when the tap
        // happens, not the one present at init time.
        textButtonContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (HeaderWidget.this.textButtonClickListener != null) {

                    HeaderWidget.this.textButtonClickListener.onClick(v);

                }
            }
        });
    }

    /**
     * The titles list is changed in place: each entry is upper-cased, so the caller sees the new
     * values. It needs at least one entry, and two in double mode. If image is null, one_image
     * stays 0. Example: titles ["Settings"] with "single_mode" shows "SETTINGS".
     */
    public void initialize(Activity mActivity,
                           PreferencesStorage preferencesStorage,
                           String mode,
                           boolean isBack,
                           ArrayList<String> titles,
                           int[] image,
                           final HeaderTextClickedListener eventListener,
                           final int activeWidget) {

        activity = mActivity;
        images = image;
        for (int i = 0; i < titles.size(); i++) {
            titles.set(i, titles.get(i).toUpperCase());
            System.out.println(titles.get(i));
        }
        // get(0) throws if titles is empty.
        one_title = titles.get(0);
        if (image != null) {
            one_image = image[0];
        }
        // isBack does not depend on mode. Both the arrow and its parent call goBack, which makes
        // the touch area larger than the icon.
        if (isBack) {
            back.setVisibility(View.VISIBLE);
            menu.setVisibility(View.GONE);
            back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    goBack();
                }
            });
            View bParent = (View) back.getParent();
            bParent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    goBack();
                }
            });
        } else {
            back.setVisibility(View.GONE);
            menu.setVisibility(View.VISIBLE);
            // In menu mode only the parent gets the toggle listener; the menu view itself is
            // passed to createMenuUtility below.
            View mParent = (View) menu.getParent();

            mParent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    menUtil.toggleMenu();
                }
            });
            Log.d("res","re");
        }

        // This runs in both modes, so signOut, the NotAuthEvent logout and refreshUserInfo also
        // work when the back arrow is shown instead of the menu.
        menUtil.createMenuUtility(mActivity,
                preferencesStorage,
                menu,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true);


        // The match ignores case. Any other value goes to the two-tab branch, and a null mode
        // throws.
        if (mode.equalsIgnoreCase("single_mode")) {
            findViewById(R.id.SL_container).setVisibility(View.VISIBLE);
            findViewById(R.id.DL_container).setVisibility(View.GONE);
            tv = (TextView) findViewById(R.id.SL_titleText);
            SetFont.setNeoSansCyrRegular(getContext(), tv);
            tv.setText(titles.get(0));

            // The title was upper-cased above, so it is compared with the upper-cased resource
            // string; a resource "Settings" matches the displayed "SETTINGS".
            if (tv.getText().equals(getResources().getString(R.string.settings_title).toUpperCase())) {
                settings_activity = true;
            } else if (tv.getText().equals(getResources().getString(R.string.payments_title).toUpperCase())) {
                payments_activity = true;
            }
            // The profile fetch is started only for these two screens, and setProfile also needs
            // the matching widget to be set already.
            if (payments_activity || settings_activity) {
                setProfile();
            }

        } else {
            // The click listener is stored only in double mode; in single mode any earlier
            // listener is left as it was.
            this.textClickedListener = eventListener;
            findViewById(R.id.SL_container).setVisibility(View.GONE);
            findViewById(R.id.DL_container).setVisibility(View.VISIBLE);

            tv1 = (TextView) findViewById(R.id.DL_titleText1);
            tv1.setText(titles.get(0));
            SetFont.setNeoSansCyrRegular(mActivity, tv1);


            tv2 = (TextView) findViewById(R.id.DL_titleText2);
            tv2.setText(titles.get(1));
            SetFont.setNeoSansCyrRegular(mActivity, tv2);

            // Each label and its parent select the same tab and notify the listener, so taps
            // anywhere in a tab's area count.
            View pv1 = (View) tv1.getParent();
            View pv2 = (View) tv2.getParent();
            tv1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                        setAsActive(0, true);
                }
            });
            pv1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setAsActive(0, true);
                }
            });
            tv2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setAsActive(1, true);
                }
            });
            pv2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setAsActive(1, true);
                }
            });

            // The starting tab is highlighted without notifying, so the caller's callback does not
            // fire during setup.
            setAsActive(activeWidget, false);
        }


    }


    /**
     * Setting text always makes the container visible; nothing in this class hides it again.
     */
    public void setTextButtonText(@NonNull final String text) {
        textButton.setText(text);
        textButtonContainer.setVisibility(VISIBLE);
    }

    public void setTextButtonClickListener(@Nullable final OnClickListener clickListener) {
        textButtonClickListener = clickListener;
    }

    /**
     * This has effect only in single mode after initialize(); otherwise tv is null and the call
     * does nothing. The title is upper-cased to match initialize().
     */
    public void setTitle(@NonNull final String title){
        if (tv!=null){
            tv.setText(title.toUpperCase());
        }
    }

    /**
     * Runs only when a flag matches its widget and a connection is available. When the fetch
     * succeeds with a non-null profile, it sets the payment default ("cash" gives true, "card"
     * gives false, any other value leaves the widget unchanged) and saves the profile fields. The
     * photo URL is replaced only when the profile has an image. The settings widget is
     * re-initialized last, so it reads the values just saved.
     */
    private void setProfile() {
        if (((settings_activity && settingsWidget != null) || (payments_activity && paymentMainWidget != null)) && Utils.checkInternetConnection(getContext())) {
            new GetProfileTask(activity) {
                @Override
                protected void onSuccess(final Profile profile) throws Exception {
                    if (profile != null) {
                        // The base onSuccess runs before any widget or storage update.
                        super.onSuccess(profile);

                        if (payments_activity && paymentMainWidget != null) {
                            if (profile.getDefault_payment_method().equals("cash")) {
                                paymentMainWidget.setIsDefaultPMCash(true);
                            } else if (profile.getDefault_payment_method().equals("card")) {
                                paymentMainWidget.setIsDefaultPMCash(false);
                            }
                        }
                        preferencesStorage.storeEmailID(profile.getEmail());
                        preferencesStorage.storeName(profile.getName());
                        preferencesStorage.storePhoneNumber(profile.getPhone());
                        preferencesStorage.storeHomeAddress(profile.getHome_address());
                        preferencesStorage.storeWorkAddress(profile.getWork_address());
                        preferencesStorage.storeTotalRides(profile.getTotal_ride());
                        preferencesStorage.storeTotalInvitee(profile.getTotal_invitee());
                        if (profile.getImage() != null) {

                            preferencesStorage.storePhotoUrl(profile.getImage().getMedium());
                        }

                        if (settings_activity && settingsWidget != null) {
                            settingsWidget.initialize(activity, preferencesStorage, false);
                        }
                    }
                }
            }.execute();

        }
    }

    public void setImagesSelected(int[] img) {
        imagesSelected = img;
    }

    /**
     * Overload that highlights the first tab (index 0) in double mode.
     */
    public void initialize(Activity mActivity,
                           PreferencesStorage preferencesStorage,
                           String mode,
                           boolean isBack,
                           ArrayList<String> titles,
                           @Nullable int[] image,
                           @Nullable HeaderTextClickedListener eventListener) {
        initialize(mActivity, preferencesStorage, mode, isBack, titles, image, eventListener, 0);
    }

    /**
     * Delegates to the menu utility so it can reload user details from the given storage, for
     * example after a profile change.
     */
    public void refreshUserInfo(Activity mActivity, PreferencesStorage preferencesStorage){

        menUtil.refreshMenuUtility(mActivity,preferencesStorage);

    }

    /**
     * Set enabled section in case header has two tabs header widget
     *
     * @param index:                 section index for which color should be active
     * @param notifyClickedCallback: weather header widget should call callback upon new section selected
     */
    private void setAsActive(final int index, boolean notifyClickedCallback) {


        // Needs double mode, because tv1 and tv2 must be non-null. parent and parent1 are not used
        // below.
        View parentLayout1 = (View) tv1.getParent();
        View parentLayout2 = (View) tv2.getParent();

        View parent = (View) parentLayout1.getParent();
        View parent1 = (View) parentLayout2.getParent();

        // Only 0 selects the first tab; any other index, such as 1, 2 or -1, highlights the
        // second. The callback still receives the raw index.
        if (index == 0) {
            tv2.setTextColor(getResources().getColor(R.color.header_placeholder_color));

            tv1.setTextColor(Color.WHITE);


        } else {
            tv1.setTextColor(getResources().getColor(R.color.header_placeholder_color));

            tv2.setTextColor(Color.WHITE);

        }
        // The callback fires only for user-driven or explicit selections with a listener set;
        // initial setup passes false.
        if (textClickedListener != null && notifyClickedCallback) {
            textClickedListener.onClicked(index);
        }
    }

    /**
     * The new listener is installed first, so it is called at once with activeSectionIndex.
     */
    public void setSectionActiveInDoubleMode(final int activeSectionIndex, final HeaderTextClickedListener eventListener) {
        textClickedListener = eventListener;
        setAsActive(activeSectionIndex, true);
    }

    /**
     * Chooses behaviour from the single-mode title text, so it relies on tv being set. The first
     * matching branch wins, and each branch compares against the resource string exactly as
     * written.
     */
    private void goBack() {
        // On the reset-account screen it backs out only when hosted by ForgotPassActivity; from
        // any other activity the tap does nothing.
        if (tv.getText().equals(getResources().getString(R.string.reset_account))) {
            if (activity instanceof ForgotPassActivity) {
                activity.onBackPressed();
            }

        } else if (tv.getText().equals(getResources().getString(R.string.forgot))) {
            // From the forgot screen it opens LoginActivity and then finishes the current
            // activity, so back does not return here.
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
            // An Arabic locale lays out right to left, so the slide animations are mirrored; every
            // branch that animates follows the same rule.
            if (Locale.getDefault().getLanguage().equals("ar")) {

                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } else {
                activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
            activity.finish();

        } else if (tv.getText().equals(getResources().getString(R.string.profile_title))) {

            // The transition is set, but the activity is not finished here; the dialog's buttons
            // decide whether it closes.
            if (Locale.getDefault().getLanguage().equals("ar")) {
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } else {
                activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
            showConfirmDialog();



        } else if (tv.getText().equals(getResources().getString(R.string.login_title)) || tv.getText().equals(getResources().getString(R.string.register_title))) {
            // Login and register screens return to SplashActivity and finish themselves.
            Intent intent = new Intent(activity, SplashActivity.class);
            activity.startActivity(intent);
            if (Locale.getDefault().getLanguage().equals("ar")) {
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } else {
                activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
            activity.finish();
        }

        else if(tv.getText().equals(getResources().getString(R.string.settings_travel_personal))){
            // The action string is used as the broadcast action only if the user confirms in the
            // dialog.
            travelType="SAVE_PERSONAL_CLICKED";
            showConfirmTravelProfile(travelType);
        }

        else if(tv.getText().equals(getResources().getString(R.string.settings_travel_business))){
            travelType="SAVE_BUSINESS_CLICKED";
            showConfirmTravelProfile(travelType);
        }

        else {
            // Fallback branch: if login prefs exist and the SSO token is empty, SplashActivity
            // starts first. If mLoginPrefs is null, the activity simply finishes. In every case it
            // finishes.
            if (mLoginPrefs!=null && TextUtils.isEmpty(mLoginPrefs.getSsoToken())) {
                Intent intent = new Intent(activity, SplashActivity.class);
                activity.startActivity(intent);

            }
            if (Locale.getDefault().getLanguage().equals("ar")) {
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } else {
                activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
            activity.finish();


        }
    }

    /**
     * Discard dismisses the dialog and finishes the activity. Agree saves through profileWidget;
     * if no profile widget was set, Agree does nothing and the dialog stays open. Touching outside
     * only dismisses the dialog and leaves the activity open.
     */
    public void showConfirmDialog() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.activity_back_confirm, null);
        dialogBuilder.setView(dialogView);


        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(true);

        // The dialog is shown before the listeners are attached; the views already exist because
        // dialogView was inflated above.
        alertDialog.show();


        TextView profileInfo = (TextView) dialogView.findViewById(R.id.profile_info_title);
        TextView profileMessage = (TextView) dialogView.findViewById(R.id.profile_message);

        TextView saveDiscard = (TextView) dialogView.findViewById(R.id.save_discard);
        TextView saveAgree = (TextView) dialogView.findViewById(R.id.save_agree);
        SetFont.setNeoSansRegular(activity, profileInfo);
        SetFont.setNeoSansRegular(activity, profileMessage);

        SetFont.setNeoSansMedium(activity, saveDiscard);
        SetFont.setNeoSansMedium(activity, saveAgree);

        saveDiscard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                activity.finish();

            }
        });

        saveAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (profileWidget != null) {
                    alertDialog.dismiss();
                    profileWidget.updateProfileFromDialog();
                }
            }
        });
    }

    /**
     * Reuses the profile confirmation layout. Discard finishes the activity, while Agree dismisses
     * the dialog and keeps the activity open.
     */
    public void showConfirmTravelProfile(final String travelType) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.activity_back_confirm, null);
        dialogBuilder.setView(dialogView);


        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(true);

        alertDialog.show();

        TextView info = (TextView) dialogView.findViewById(R.id.profile_info_title);
        TextView infoMessage = (TextView) dialogView.findViewById(R.id.profile_message);
        TextView saveDiscard = (TextView) dialogView.findViewById(R.id.save_discard);
        TextView saveAgree = (TextView) dialogView.findViewById(R.id.save_agree);
        SetFont.setNeoSansRegular(activity, info);
        SetFont.setNeoSansRegular(activity, infoMessage);

        SetFont.setNeoSansMedium(activity, saveDiscard);
        SetFont.setNeoSansMedium(activity, saveAgree);

        saveDiscard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                activity.finish();

            }
        });

        saveAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Notify listeners which travel profile was confirmed
                Intent i=new Intent(travelType);
                // This is an implicit broadcast whose action is travelType, such as
                // "SAVE_PERSONAL_CLICKED", so any receiver registered for that action gets it.
                activity.sendBroadcast(i);
            }
        });
    }

    /**
     * Receives the tab index passed to setAsActive: 0 for the first tab, any other value for the
     * second.
     */
    public interface HeaderTextClickedListener {
        void onClicked(int index);
    }

    /**
     * Only swaps which container is visible; tv1, tv2 and the click listener are unchanged.
     */
    public void makeSecondInvisibleInDoubleMode(){
        ((LinearLayout)findViewById(R.id.DL_container)).setVisibility(GONE);
        ((LinearLayout)findViewById(R.id.DL_container_one_visible)).setVisibility(VISIBLE);
    }

    /**
     * Replaces the store that setProfile writes fetched profile fields to.
     */
    public void setPreferencesStorage(PreferencesStorage preferencesStorage){
        this.preferencesStorage = preferencesStorage;
    }

    /**
     * setProfile checks these widgets while initialize() is running, so the settings and
     * payment-main widgets must be set before initialize() for the profile fetch to start.
     */
    public void setProfileWidget(ProfileWidget widget){
        profileWidget = widget;
    }
    public void setSettingsWidget(SettingsWidget widget){
        settingsWidget = widget;
    }
    public void setPaymentRedeemWidget(PaymentRedeemWidget widget){
        paymentRedeemWidget = widget;
    }
    public void setPaymentMainWidget(PaymentMainWidget widget){
        paymentMainWidget = widget;
    }
    public void setForgotWidget(ForgotWidget widget){
        forgotWidget = widget;
    }
    public void setContainer(FrameLayout container){
        this.container = container;
    }
    /**
     * Static, so this changes the login prefs that goBack consults for every HeaderWidget
     * instance.
     */
    public static void setmLoginPrefs(LoginPreferences mLoginPrefs) {
        HeaderWidget.mLoginPrefs = mLoginPrefs;
    }


}
