/*
 * Builds and drives a sliding side menu attached to an activity. createMenuUtility creates the
 * SlidingMenu, fills its header with the stored name, phone number and photo, and wires each menu
 * row to open its screen. It also starts a background count of notifications, whose result returns
 * through onNumberOfNotificationsChanged to show or hide the badge. The activity, menu and
 * preferences storage are kept in instance fields, so createMenuUtility must run before
 * toggleMenu, the badge methods or logout. dodo installs a Handler on HttpHandler so that a
 * message sent to it triggers logout, which ends the server session on a background thread, wipes
 * local data and returns to the splash screen.
 */
package com.synelia.taxiexchange.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.inject.Inject;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.synelia.api.ApiAsyncTask;
import com.synelia.api.ApiConstants;
import com.synelia.entity.Order;
import com.synelia.http.HttpHandler;
import com.synelia.taxiexchange.LoginPreferences;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.Utils;
import com.synelia.taxiexchange.activities.AboutActivity;
import com.synelia.taxiexchange.activities.AccountSettingsActivity;
import com.synelia.taxiexchange.activities.DestinationActivity;
import com.synelia.taxiexchange.activities.EmergencyActivity;
import com.synelia.taxiexchange.activities.FareInfoActivity;
import com.synelia.taxiexchange.activities.HelpActivity;
import com.synelia.taxiexchange.activities.InviteActivity;
import com.synelia.taxiexchange.activities.NotificationsActivity;
import com.synelia.taxiexchange.activities.PaymentActivity;
import com.synelia.taxiexchange.activities.PopupScreenNew;
import com.synelia.taxiexchange.activities.PreferencesStorage;
import com.synelia.taxiexchange.activities.ReferHistoryActivity;
import com.synelia.taxiexchange.activities.SettingsActivity;
import com.synelia.taxiexchange.activities.SplashActivity;
import com.synelia.taxiexchange.api.OrderManager;
import com.synelia.taxiexchange.api.cached.CachingOrderManager;
import com.synelia.taxiexchange.database.DatabaseHelper;
import com.synelia.taxiexchange.database.NotificationDatabaseConnector;
import com.synelia.taxiexchange.notifications.NumberOfNotificationsGetter;
import com.synelia.taxiexchange.notifications.NumberOfNotificationsListener;
import com.synelia.taxiexchange.utils.SetFont;
import com.synelia.widget.RoundedImageView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MenuUtility implements NumberOfNotificationsListener {
    /**
     * Key in the shared preferences that logout resets to false; it is package-private, so other
     * classes in this package can use the same key.
     */
    static final String ORDERS_ARE_FETCHED = "orders are fetched";
    private static final String KEY_AUTHORIZATION = "Authorization";
    /**
     * The injected collaborators are static, so one value is shared by every MenuUtility; the
     * static setters below overwrite it, and the latest assignment wins for all instances.
     */
    @Inject
    public static CachingOrderManager cachedOrderManager;
    @Inject
    public static LoginPreferences mLoginPrefs;
    @Inject
    public static SharedPreferences prefs;
    @Inject
    private static HttpHandler httpHandler;
    private static final String TAG = MenuUtility.class.getSimpleName();
    /**
     * Assigned by createMenuUtility and read by every row listener, the badge methods and logout,
     * so they act on the activity passed in most recently.
     */
    Activity activ;
    SlidingMenu menu;
    ImageView btn;
    Button btnInside;
    /**
     * May be null; logout checks it before clearing.
     */
    PreferencesStorage pref;
    private RoundedImageView userPhoto;

    /**
     * Each Boolean flag shows or hides one menu item; itemShare also the refer-a-driver item. The
     * flags are unboxed into setUpButton's primitive parameter, so a null flag throws
     * NullPointerException.
     */
    public void createMenuUtility(Activity mAcivity, PreferencesStorage aPreferencesStorage, ImageView button, Boolean itemBookHistory, Boolean itemShare, Boolean itemNotif, Boolean itemPayments, Boolean itemSettings, Boolean itemFare, Boolean itemHelp, Boolean itemAbout, Boolean itemEmergency) {
        btn = button;
        activ = mAcivity;
        // set menu animation and params
        pref = aPreferencesStorage;
        // setMenu must run before the getWindow().findViewById lookups below, because those
        // lookups search the window the menu was attached to for the menu's views.
        menu = new SlidingMenu(mAcivity.getBaseContext());
        // For the language code "ar" the menu opens from the right edge, and for any other
        // language from the left; overridePushStackAnimation and logout choose their transitions
        // on the same test.
        if (Locale.getDefault().getLanguage().equals("ar")) {
            menu.setMode(SlidingMenu.RIGHT);
        } else {
            menu.setMode(SlidingMenu.LEFT);
        }
        // Only a swipe that starts at the screen margin opens the menu, so gestures elsewhere on
        // the content still reach the activity.
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        menu.setBehindWidthRes(R.dimen.sliding_menu_width);
        // A scroll scale of 0 keeps the menu still while the content slides over it.
        menu.setBehindScrollScale(0.0f);
        menu.attachToActivity(mAcivity, SlidingMenu.SLIDING_WINDOW);
        menu.setMenu(R.layout.sliding_menu);

        // activ is assigned above before this starts, because the asynchronous result reaches
        // showNotificationMessage, which reads activ and the menu's badge view.
        new NumberOfNotificationsGetter(mAcivity.getApplicationContext(), this).execute();

        // set button on click listener
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                toggleMenu();
            }
        });


        userPhoto = (RoundedImageView) mAcivity.getWindow().findViewById(R.id.user_menu_photo);
        // set name and number and photo
        TextView name = (TextView) mAcivity.getWindow().findViewById(R.id.username);
        name.setText(aPreferencesStorage.getName());
        TextView number = (TextView) mAcivity.getWindow().findViewById(R.id.usernumber);
        number.setText(aPreferencesStorage.getPhoneNumber());
        // The photo is loaded only for a non-null, non-empty URL; otherwise the view keeps the
        // image it already has.
        if (aPreferencesStorage.getPhotoUrl() != null && !aPreferencesStorage.getPhotoUrl().equals(""))
            Glide.with(mAcivity).load(aPreferencesStorage.getPhotoUrl()).centerCrop().crossFade()
                    .into(userPhoto);
        // and set font
        setFont(mAcivity);


        // Each row listener closes the menu before starting its screen, and it reads activ from
        // the field, so a later createMenuUtility call also redirects listeners registered
        // earlier.
        setUpButton(mAcivity, R.id.menu_item_book_history, itemBookHistory, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
                activ.startActivity(new Intent(activ, AccountSettingsActivity.class)
                        .putExtra("key", '2'));

                overridePushStackAnimation();
            }
        });

        setUpButton(mAcivity, R.id.menu_item_share, itemShare, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
                activ.startActivity(new Intent(activ, InviteActivity.class));

                overridePushStackAnimation();
            }
        });

        setUpButton(mAcivity, R.id.menu_item_refer_driver, itemShare, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
                ReferHistoryActivity.start(activ);

                overridePushStackAnimation();
            }
        });

        setUpButton(mAcivity, R.id.menu_item_notif, itemNotif, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
                // The notifications and settings rows do not call overridePushStackAnimation, so
                // they open with the default transition.
                activ.startActivity(new Intent(activ, NotificationsActivity.class));
            }
        });

        setUpButton(mAcivity, R.id.menu_item_payments, itemPayments, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
                Intent myIntent = new Intent(activ, PaymentActivity.class);
                // The payments row passes the int 3, while the other rows pass the char '2'; each
                // receiving screen must read the extra with the matching type.
                myIntent.putExtra("key", 3);
                activ.startActivity(myIntent);

                overridePushStackAnimation();
            }
        });

        setUpButton(mAcivity, R.id.menu_item_fare_info, itemFare, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toggleMenu();
                Intent myIntent = new Intent(activ, FareInfoActivity.class);
                myIntent.putExtra("key", '2');
                activ.startActivity(myIntent);

                overridePushStackAnimation();
            }
        });

        setUpButton(mAcivity, R.id.menu_item_settings, itemSettings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
                Intent myIntent = new Intent(activ,
                        SettingsActivity.class);
                myIntent.putExtra("key", '2');
                activ.startActivity(myIntent);
            }
        });

        setUpButton(mAcivity, R.id.menu_item_help, itemHelp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toggleMenu();
                Intent myIntent = new Intent(activ, HelpActivity.class);
                activ.startActivity(myIntent);
                overridePushStackAnimation();
            }
        });

        setUpButton(mAcivity, R.id.menu_item_about, itemAbout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
                Intent myIntent = new Intent(activ, AboutActivity.class);
                activ.startActivity(myIntent);

                overridePushStackAnimation();
            }
        });
        setUpButton(mAcivity, R.id.menu_item_emergency, itemEmergency, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
                Intent myIntent = new Intent(activ, EmergencyActivity.class);
                activ.startActivity(myIntent);
                overridePushStackAnimation();
            }
        });

        // Registers the logout callback only after all rows are wired.
        dodo();
    }

    /**
     * Repeats only the header step of createMenuUtility and does not rebuild the menu or its rows;
     * a null or empty photo URL leaves the previously loaded photo in place.
     */
    public void refreshMenuUtility(Activity mAcivity, PreferencesStorage aPreferencesStorage) {
        userPhoto = (RoundedImageView) mAcivity.getWindow().findViewById(R.id.user_menu_photo);
        // set name and number and photo
        TextView name = (TextView) mAcivity.getWindow().findViewById(R.id.username);
        name.setText(aPreferencesStorage.getName());
        TextView number = (TextView) mAcivity.getWindow().findViewById(R.id.usernumber);
        number.setText(aPreferencesStorage.getPhoneNumber());
        if (aPreferencesStorage.getPhotoUrl() != null && !aPreferencesStorage.getPhotoUrl().equals(""))
            Glide.with(mAcivity).load(aPreferencesStorage.getPhotoUrl()).centerCrop().crossFade()
                    .into(userPhoto);
    }

    private void startDestinationActivity() {
        activ.startActivity(new Intent(activ, DestinationActivity.class));

        overridePushStackAnimation();
    }

    /**
     * The target screen is identified by its simple class name, compared ignoring case, so
     * renaming AccountSettingsActivity changes whether openOrdersList is sent.
     */
    private void showAlert(String message) {
        Intent it = new Intent(activ, PopupScreenNew.class);
        it.putExtra("message", message);
        if (!activ.getClass().getSimpleName().equalsIgnoreCase("AccountSettingsActivity"))
            it.putExtra("openOrdersList", true);
        activ.startActivity(it);
    }

    /**
     * Push transition for a newly started screen: outside "ar" it enters from the right, and under
     * "ar" both animations are mirrored. It must be called right after startActivity to affect
     * that launch.
     */
    void overridePushStackAnimation() {
        if (Locale.getDefault().getLanguage().equals("ar")) {
            activ.overridePendingTransition(R.anim.left_in, R.anim.right_out);
        } else {
            activ.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    /**
     * Each id must name a RelativeLayout in the window: a missing view throws
     * NullPointerException, and another view type throws ClassCastException. A hidden row still
     * gets its listener.
     */
    private void setUpButton(Activity mAcivity, @IdRes int layoutId, boolean isVisible, View.OnClickListener onClickListener) {
        RelativeLayout layout = (RelativeLayout) mAcivity.getWindow().findViewById(layoutId);
        layout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        layout.setOnClickListener(onClickListener);
    }

    /**
     * The final step, which sets the version text, reads resources through activ rather than
     * aActivity, so activ must already be assigned, as createMenuUtility does before calling this.
     */
    private void setFont(Activity aActivity) {
        SetFont.setNeoSansProRegular(aActivity, (TextView) aActivity.getWindow().findViewById(R.id.bookhistory_text));
        SetFont.setNeoSansProRegular(aActivity, (TextView) aActivity.getWindow().findViewById(R.id.bookfare_text));
        SetFont.setNeoSansProRegular(aActivity, (TextView) aActivity.getWindow().findViewById(R.id.tv_notif));
        SetFont.setNeoSansProRegular(aActivity, (TextView) aActivity.getWindow().findViewById(R.id.bookride_text));
        SetFont.setNeoSansProRegular(aActivity, (TextView) aActivity.getWindow().findViewById(R.id.bookrefer_text));
        SetFont.setNeoSansProRegular(aActivity, (TextView) aActivity.getWindow().findViewById(R.id.booksettings_text));
        SetFont.setNeoSansProRegular(aActivity, (TextView) aActivity.getWindow().findViewById(R.id.bookpayment_text));
        SetFont.setNeoSansProRegular(aActivity, (TextView) aActivity.getWindow().findViewById(R.id.bookhelp_text));
        SetFont.setNeoSansProRegular(aActivity, (TextView) aActivity.getWindow().findViewById(R.id.bookemergency_text));
        SetFont.setNeoSansProRegular(aActivity, (TextView) aActivity.getWindow().findViewById(R.id.bookabout_text));
        SetFont.setNeoSansProMedium(aActivity, (TextView) aActivity.getWindow().findViewById(R.id.bookappversion));
        SetFont.setNeoSansProMedium(aActivity, (TextView) aActivity.getWindow().findViewById(R.id.username));
        SetFont.setNeoSansProRegular(aActivity, (TextView) aActivity.getWindow().findViewById(R.id.usernumber));
        ((TextView) aActivity.getWindow().findViewById(R.id.bookappversion)).setText(activ.getResources().getString(R.string.app_version) + " " + ApiConstants.CURRENT_APP_VERSION);
    }

    /**
     * Opens a closed menu and closes an open one; it throws NullPointerException if called before
     * createMenuUtility has assigned menu.
     */
    public void toggleMenu() {
        menu.toggle();
    }

    /**
     * A count of zero hides the badge, and any other value, negative values included, shows it
     * with that number; for example, 3 shows "3".
     */
    public void showNotificationMessage(int aNumOfMessages) {
        RelativeLayout layoutNotif = (RelativeLayout) activ.getWindow().findViewById(R.id.layoutNotif);
        if (aNumOfMessages == 0) {
            layoutNotif.setVisibility(View.GONE);
        } else {
            layoutNotif.setVisibility(View.VISIBLE);
            TextView tv_notif = (TextView) activ.getWindow().findViewById(R.id.tv_notif_field);
            tv_notif.setText(Integer.toString(aNumOfMessages));
        }
    }

    public void removeNotificationMessage() {
        RelativeLayout layoutNotif = (RelativeLayout) activ.getWindow().findViewById(R.id.layoutNotif);
        layoutNotif.setVisibility(View.GONE);
    }

    @Override
    public void onNumberOfNotificationsChanged(Integer number) {
        showNotificationMessage(number);
    }

    /**
     * These setters replace the shared static collaborators for every instance, which is how they
     * are supplied when injection does not set them.
     */
    public static void setLoginPrefs(LoginPreferences loginPrefs) {
        MenuUtility.mLoginPrefs = loginPrefs;
    }

    public static void setCachedOrderManager(CachingOrderManager manager) {
        MenuUtility.cachedOrderManager = manager;
    }

    public static void setCachingSharedPref(SharedPreferences cachingSharedPref) {
        prefs = cachingSharedPref;
    }

    public static void setHttpHandler(@NonNull HttpHandler httpHandler) {
        MenuUtility.httpHandler = httpHandler;
    }

    /**
     * Replaces the static HttpHandler.h with a handler bound to this instance, so the MenuUtility
     * that called dodo last handles the message, and any message triggers logout whatever its what
     * code. The Handler binds to the calling thread's Looper, so the caller needs one, as the UI
     * thread has. Returning false lets the Handler's own handleMessage run afterwards.
     */
    public void dodo() {
        Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Log.d("reali", "logout = " + msg.what);
                logout();
                return false;
            }
        };
        HttpHandler.h = new Handler(callback);
    }

    /**
     * With no connection reported by Utils.checkInternetConnection, this only shows a toast, and
     * all local data stays in place.
     */
    public void logout() {
        if (Utils.checkInternetConnection(activ)) {
            if (httpHandler != null) {
                // The session delete runs on its own thread and is not awaited, so local clearing
                // and the splash launch go ahead even if the request fails or is still running; an
                // IOException is only printed.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String deleted = null;
                        try {
                            deleted = httpHandler.executeDelete(ApiConstants.API_URL + "sessions/customers");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "deleted=" + deleted);
                    }
                }).start();
            }
            // close menu
            menu.toggle();
            // remove all notifications
            NotificationDatabaseConnector mDatabaseConnector = new NotificationDatabaseConnector(activ);
            // Notifications, the database, stored preferences and login data are all cleared
            // before the splash screen starts.
            mDatabaseConnector.deleteAllMess();
            // clear all pref
            DatabaseHelper.dropAll(activ.getApplicationContext());
            if (pref != null) {
                pref.clearData();
            }
            // Unlike pref and prefs, mLoginPrefs is not null-checked, so it must be set before
            // logout runs.
            mLoginPrefs.clear();

            if (prefs != null) {
                // commit writes synchronously, so the flag is stored before this activity
                // finishes.
                prefs.edit().putBoolean(ORDERS_ARE_FETCHED, false).commit();
            }
            // start SplashActivity
            Intent intent = new Intent(activ, SplashActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing SplashActivity in
            // the task, and finish below closes the current activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activ.startActivity(intent);
            // These transitions are the reverse of overridePushStackAnimation for each language,
            // so the splash screen appears to slide back in.
            if (Locale.getDefault().getLanguage().equals("ar")) {
                ((Activity) activ).overridePendingTransition(
                        R.anim.right_in, R.anim.left_out);
            } else {
                ((Activity) activ).overridePendingTransition(
                        R.anim.left_in, R.anim.right_out);
            }
            activ.finish();
        } else {
            Toast.makeText(activ.getApplicationContext(), R.string.no_internet_connection,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches orders in the background and checks only the first one. An empty or null list, or a
     * first order whose status is not pending, accepted or started, opens the destination screen;
     * otherwise the existing-booking alert is shown.
     */
    private class CheckRunningOrders extends ApiAsyncTask<List<Order>> {
        @Inject
        private OrderManager orderManager;

        /**
         * @param context The {@link Context} to use.
         */
        public CheckRunningOrders(Context context) {
            super(context);
        }

        @Override
        public List<Order> call() throws Exception {
            return orderManager.getOrders();
        }

        @Override
        protected void onSuccess(List<Order> orders) throws Exception {
            super.onSuccess(orders);
            if (orders != null) {
                if (orders.size() == 0) {
                    startDestinationActivity();
                } else {
                    Order order = orders.get(0);
                    // getStatus must not return null, because equals is called on it. For example,
                    // statuses [finished, pending] open the destination screen, because only
                    // "finished" is examined.
                    if (order.getStatus().equals("pending") || order.getStatus().equals("accepted") || order.getStatus().equals("started")) {
                        showAlert(activ.getResources().getString(R.string.already_have_booking));
                    } else {
                        startDestinationActivity();
                    }
                }
            } else {
                startDestinationActivity();
            }
        }
    }
}
