/*
 * Runs the booking screen where a rider sets a pickup and, optionally, a destination on a map,
 * chooses between point-to-point ("p2p") and hourly booking, sees fare estimates and submits an
 * order. The bookingType string steers nearly every branch. Per-country flags copied from
 * BookingSettings in determineBookingFlow, held in static fields that onDestroy resets, decide
 * whether fares load at once or a submit button leads on. Two loaders share FareInfoLoader: id 0
 * fetches the cab types shown by BottomRecFragment, and id 1 prices the chosen type inside
 * BottomRecConfirmFragment. Ride-now and ride-later picks lead to bottomBarConfirm, then
 * onConfirmClicked or nextClicked end in SubmitOrderTask or BookingSummaryActivity, while onCreate
 * and onResume start profile, payment, favourite-sync, in-app message, unrated-order and balance
 * checks.
 */
package com.synelia.taxiexchange.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.synelia.api.ApiAsyncTask;
import com.synelia.api.ApiConstants;
import com.synelia.api2.Api;
import com.synelia.async.NetworkSubscriber;
import com.synelia.entity.Order;
import com.synelia.entity.PaymentMethod;
import com.synelia.entity.Place;
import com.synelia.entity.Profile;
import com.synelia.fare.ApproximatedFareForType;
import com.synelia.fare.ApproximatedFareInfo;
import com.synelia.fare.IsItDayOrNight;
import com.synelia.gcm.PushRegistrar;
import com.synelia.models.OutStandingResponse;
import com.synelia.models.TravelProfile;
import com.synelia.navigation.CurrentPlaceListener;
import com.synelia.navigation.GetAddressesTask;
import com.synelia.taxiexchange.LoginPreferences;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.SyneLiaApp;
import com.synelia.taxiexchange.adapters.PackageListAdapter;
import com.synelia.taxiexchange.api.BookingSettings;
import com.synelia.taxiexchange.api.GetBookingSettings;
import com.synelia.taxiexchange.api.GetInappMessages;
import com.synelia.taxiexchange.api.GetProfileTask;
import com.synelia.taxiexchange.api.GlobalVariable;
import com.synelia.taxiexchange.api.OrderManager;
import com.synelia.taxiexchange.api.PlaceListFromServer;
import com.synelia.taxiexchange.api.PreOrder;
import com.synelia.taxiexchange.api.SubmitOrderTask;
import com.synelia.taxiexchange.api.UserLocationAndHourlyPackages;
import com.synelia.taxiexchange.api.cached.CachingPlacesManager;
import com.synelia.taxiexchange.api.payment.GetMyCardsTask;
import com.synelia.taxiexchange.data.serverResponce;
import com.synelia.taxiexchange.database.DatabaseHelper;
import com.synelia.taxiexchange.fragments.BottomRecConfirmFragment;
import com.synelia.taxiexchange.fragments.BottomRecFragment;
import com.synelia.taxiexchange.fragments.MapFragmentWithCenteredMarker;
import com.synelia.taxiexchange.fragments.ServiceNotAvailableFragment;
import com.synelia.taxiexchange.models.FavouriteBean;
import com.synelia.taxiexchange.models.FavouriteSync;
import com.synelia.taxiexchange.models.IJson;
import com.synelia.taxiexchange.utils.Lists;
import com.synelia.taxiexchange.utils.SetFont;
import com.synelia.taxiexchange.widgets.AutoCompleteAddressWidget;
import com.synelia.taxiexchange.widgets.HeaderWidget;
import com.synelia.taxiexchange.widgets.MenuUtility;
import com.synelia.taxiexchange.widgets.ProfileWidget;
import com.synelia.utils.Animator;
import com.synelia.utils.DecimalFormating;
import com.synelia.utils.ObservableUtils;
import com.synelia.widget.AddressWidget;
import com.synelia.widget.WidgetListBox;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.content.RoboAsyncTaskLoader;
import roboguice.inject.InjectView;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.FuncN;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

import timber.log.Timber;

/**
 * Implements the address widget, list box, place and bottom-bar callbacks so that each of them
 * reports back to this one screen; locationProvider, moveMarker and setWidgetsActive, used below
 * but not declared here, are inherited from PickingLocationActivity or its ancestors.
 */
public class DestinationActivity extends PickingLocationActivity implements AddressWidget.OnUserLocationLoadedListener,
        AddressWidget.OnPointChangedListener, WidgetListBox.OnUIChangedListener, CurrentPlaceListener,BottomRecFragment.OnFragmentButtonsClicked{

    /**
     * Handled in onActivityResult: a cancelled confirmation reopens the booking summary without
     * the same-address check.
     */
    private static final int REQUEST_CONFIRMATION = 7;
    /**
     * A result code of 919 from the summary screen for this request makes this screen finish.
     */
    public static final int REQUEST_BOOKING_SUMMARY = 12;
    /**
     * The calendar screen answers this request with result 1 when a time is picked and with 0 when
     * the choice is dropped; the two results take different branches in onActivityResult.
     */
    public static final int TIME_EDIT = 14;
    @InjectView(R.id.pickup_address)
    private AutoCompleteAddressWidget pickupWidget;
    @InjectView(R.id.destination_address)
    private AutoCompleteAddressWidget mDestinationWidgetView;
    @InjectView(R.id.icon_my_location)
    private View mMyCurrentLocationView;
    @InjectView(R.id.cabs_type_next)
    private LinearLayout cabsTypeNext;
    @InjectView(R.id.chooseTimeBtn)
    private LinearLayout mChooseTimeLayout;
    @InjectView(R.id.submitBtn)
    private ViewGroup mSubmitBtn;
    @InjectView(R.id.header)
    private HeaderWidget mHeaderWidgetView;
    /**
     * Shown in p2p mode to offer adding a destination; addLabel and removeLabel toggle it, and
     * tapping it reveals the destination widget.
     */
    private TextView mAddDestLabel;
    @InjectView(R.id.timeDateText)
    private TextView mTimeDisplayTextView;
    /**
     * Hosts whichever bottom fragment is current: the cab list, the confirmation panel or the
     * not-available notice, each placed into R.id.bottombar with replace.
     */
    private FrameLayout bottomBarContainer;
    private MapFragmentWithCenteredMarker mMapFragmentWithCenteredMarker;
    @Inject
    private IsItDayOrNight isItDayOrNight;
    @InjectView(R.id.pickup_marker)
    private ImageView mPickUpMarkerImageView;
    @InjectView(R.id.destination_marker)
    private ImageView mDestinationMarkerImageView;
    private ProgressBar progress;
    private Date currentDate;
    private BottomRecFragment bottomBarFragment;
    private BottomRecConfirmFragment bottomBarConfirmFragment;
    /**
     * Saved and restored through STATE_ASK_LOCATION; the negative button of the location dialog
     * sets it to false so onStart stops prompting.
     */
    private boolean isAskToEnableLocation = true;
    /**
     * Keeps onStart from stacking a second location dialog while one is still open; the dismiss
     * listener clears it.
     */
    private boolean isDialogShown = false;
    /**
     * selectedTime is the requested pickup time in epoch milliseconds; lastOrderID is the order
     * opened in tracking when request 1414 returns result 1.
     */
    private long selectedTime, lastOrderID;
    /**
     * Set by the ride-now and ride-later callbacks; the fare loader prices just this category and
     * createOrder sends just this category when it is set.
     */
    private ApproximatedFareForType selectedType;
    /**
     * Holds "p2p" or "hourly"; onCreate restores it from the saved state and the header tabs
     * switch it.
     */
    private String bookingType = "p2p";
    private ImageView durationArrowImg,selectDurationIc;
    private ListView mDurationListView;
    private RelativeLayout mDurationBlocksLayout;
    /**
     * isDurationActive makes showTimeWidget hide the time picker while an hourly duration is being
     * chosen.
     */
    private boolean isInDurationSelectionMode = false, isDurationActive = false;
    private View mSelectDurationView;
    private RelativeLayout mSelectDurationLayout;
    /**
     * mDurationsList holds the display labels and mDurationsIDList the package IDs at the same
     * index; both are refilled together from the BookingSettings entry of the pickup country.
     */
    private ArrayList<String> mDurationsList = new ArrayList<>();
    private ArrayList<String> mDurationsIDList = new ArrayList<>();
    private RelativeLayout mDaysWidgetLayout;
    private WidgetListBox mWidgetListBox;
    private TextView mSelectedDurationTextView;
    private ImageView mDurationArrowImg;
    private RelativeLayout mDurationColorLayout;
    private String userCountry = "";
    @Nullable
    private String userCity = "";
    /**
     * Country of the last place given to onNewPlace, used when the pickup place carries no
     * country; the lookups rewrite "United Arab Emirates" to "UAE" in place.
     */
    private String countryNameFromPlace = null;
    private String previousCountry = "";
    private String previousCity = "";
    private boolean isToday;
    /**
     * Set by onPointChanged; in p2p mode a fare estimate is requested once both are true, and
     * removeLabel and the back key clear isDest.
     */
    private boolean isPickup, isDest;
    /**
     * Last info-loader result with at least one cab type; bottomBarConfirm and createOrder read
     * it, and the fare loader restores the cab list from it when its own load fails.
     */
    public ApproximatedFareInfo approximatedFareInfo = null;
    private BookingSettings bookingSettings = null;
    /**
     * One instance is reused, so serviceAvailable can check isAdded on it before removing it.
     */
    private ServiceNotAvailableFragment mServiceNotAvailableFragment = new ServiceNotAvailableFragment();
    private List<String> list_inapp;
    /**
     * Parallel to the Arabic array below: the same index is the same day count, so an Arabic
     * choice is mapped back through this array and its first word, e.g. index 2 gives "3 DAYS" and
     * then "3".
     */
    private String[] daysDurationArray = {"1 DAY", "2 DAYS", "3 DAYS", "4 DAYS", "5 DAYS", "6 DAYS", "7 DAYS", "8 DAYS"};
    private String[] daysDurationArabicArray = {"يوم واحد", "يومين", "ثلاثة أيام", "أربعة أيام", "خمسة أيام", "ستة أيام", "سبعة أيام", "ثمانية أيام"};
    private GetAddressesTask.Runner taskRunner;
    /**
     * Static, so it outlives this instance until setOnActivityFinishListener replaces it; onResume
     * closes it when it is a SettingsActivity.
     */
    private static PopupSms.ActivityFinishListener mListener;
    /**
     * setSelectedTime sets it when pickup is less than an hour away, ride-now and ride-later
     * clicks override it, and with p2p_job_assignment it sends ride-now p2p orders to the
     * waiting-for-driver screen.
     */
    private boolean rideNow = false;
    /**
     * Filled by the SELECT_PAYMENT broadcast; both go to the confirmation panel and the token pays
     * for ride-now job-assignment orders.
     */
    private String selectedPayment = "", selectedToken = "";
    SelectPaymentMethod selectPaymentMethod;

    /**
     * The cast throws ClassCastException when the activity does not implement
     * PopupSms.ActivityFinishListener.
     */
    public static void setOnActivityFinishListener(Activity listener) {
        mListener = (PopupSms.ActivityFinishListener) listener;
    }

    @Inject
    private Context context;

    @Inject
    private Api api;
    /**
     * Static per-country flags written by determineBookingFlow and shared across instances;
     * onDestroy puts back the first four defaults, while p2p_job_assignment and per_100m_speed
     * keep their last values.
     */
    private static boolean p2pOneScreen = true;
    private static boolean hourlyOneScreen = false;
    private static boolean p2pDestMandatory = false;
    private static boolean hourlyDestMandatory = false;
    private static boolean p2p_job_assignment = false;
    /**
     * Passed into BottomRecFragment.newInstance with the cab list.
     */
    private static int per_100m_speed = 30;
    private static final String TAG = "DestinationActivity";


    @Inject
    PlaceListFromServer placeListFromServer;

    @Inject
    DatabaseHelper databaseHelper;

    /**
     * Replaced by each orderProfile reply and handed to the confirmation panel as payment
     * profiles.
     */
    private ArrayList<TravelProfile> travelProfilesList = new ArrayList<TravelProfile>();

    @Inject
    private LoginPreferences loginPrefs;
    @Inject
    CachingPlacesManager cachingPlacesManager;

    @Inject
    private PushRegistrar pushRegistrar;

    @Inject
    private PreferencesStorage preferencesStorage;
    /**
     * current is the highlighted row of the duration list, -1 before any pick; currentValue and
     * currentCurrency hold the first negative outstanding balance found by getOutstandings.
     */
    private int current = -1, currentValue = 0;
    private String currentCurrency = "";


    public static final String DESTINATION = "destination";
    public static final String FROM_DESTINATION_ACTIVITY = "from_destination_activity";
    public static final String ORDER = "ORDER";
    /**
     * Key under which isAskToEnableLocation survives recreation.
     */
    private static final String STATE_ASK_LOCATION = "ask_location";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_destination);

        // Both utilities receive the injected preferences before the header widget is initialized
        // and refreshed with them.
        MenuUtility.setLoginPrefs(loginPrefs);
        ProfileWidget.setLoginPrefs(loginPrefs);
        Log.e(TAG, "lang - " + (Locale.getDefault().getLanguage()));

        // Registering this activity on both address widgets routes location loads to
        // onUserLocationLoaded and point edits to onPointChanged.
        getPickUpWidget().setUserLocationLoadedListener(this);
        getPickUpWidget().setPointChangedListener(this);
        getDestinationWidgetView().setUserLocationLoadedListener(this);
        getDestinationWidgetView().setPointChangedListener(this);

        // The map fragment must be found here because the marker setup below and
        // setZoomButtonPosition read it.
        mMapFragmentWithCenteredMarker = (MapFragmentWithCenteredMarker) getSupportFragmentManager().findFragmentById(R.id.mapfragment);
        mMapFragmentWithCenteredMarker.initializePickUpMarkers(mPickUpMarkerImageView, R.drawable.customer_place);
        mMapFragmentWithCenteredMarker.initializeDestinationMarkers(mDestinationMarkerImageView, R.drawable.ic_marker_drop);

        setTitle(R.string.booking_title);
        // May be null or hold no list; determineBookingFlow then fetches the settings through
        // getBookingSettings.
        bookingSettings = ((SyneLiaApp) getApplication()).getBookingSettings();

        pickupWidget.setParentActivity(this);
        mDestinationWidgetView.setParentActivity(this);

        mAddDestLabel = (TextView) findViewById(R.id.addDestLabel);
        SetFont.setNeoSansStdRegular(this, mAddDestLabel);
        mAddDestLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only p2p mode with a hidden destination reacts; in hourly mode the tap does
                // nothing.
                if (bookingType.equals("p2p") && mDestinationWidgetView.getVisibility() != View.VISIBLE) {
                    mAddDestLabel.setVisibility(View.GONE);
                    mDestinationWidgetView.startAnimation(Animator.getSingleInstance().getSlideRightIn(context));
                    mDestinationWidgetView.setVisibility(View.VISIBLE);
                    try {
                        setWidgetsActive(false, true);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), R.string.internal_application_error, Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });


        // Both stay hidden until determineBookingFlow or a loader result decides which one to
        // show.
        bottomBarContainer = (FrameLayout) findViewById(R.id.bottombar);
        bottomBarContainer.setVisibility(View.GONE);
        mSubmitBtn.setVisibility(View.GONE);

        LinearLayout btn_selectDuration = (LinearLayout) findViewById(R.id.btn_select_duration);
        durationArrowImg = (ImageView) findViewById(R.id.duration_arrow_img);

        selectDurationIc = (ImageView) findViewById(R.id.select_duration_ic);
        mSelectDurationLayout = (RelativeLayout) findViewById(R.id.durationSelectBlockLayout);
        mSelectDurationView = findViewById(R.id.view_select_duration);
        mDurationListView = (ListView) findViewById(R.id.durationList);
        mSelectedDurationTextView = (TextView) findViewById(R.id.tv_select_duration);
        mDurationBlocksLayout = (RelativeLayout) findViewById(R.id.durationBlocksLayout);
        mDurationColorLayout = (RelativeLayout) findViewById(R.id.iv_duration_color);
        mDaysWidgetLayout = (RelativeLayout) findViewById(R.id.daysChooseLayout);
        mWidgetListBox = (WidgetListBox) findViewById(R.id.days_widget_listbox);
        SetFont.setNeoSansStdRegular(this, mSelectedDurationTextView);
        SetFont.setNeoSansStdRegular(this, mTimeDisplayTextView);
        mWidgetListBox.setListenerToUIChanges(this);
        btn_selectDuration.setOnClickListener(selectDurationClick);

        // Index 0 of the two titles is point-to-point and index 1 is hourly; clickListener
        // receives that index.
        mHeaderWidgetView.initialize(this, preferencesStorage, "double_mode", false,
                new ArrayList<String>(Arrays.asList(getResources().getString(R.string.title_point_to_point),
                        getResources().getString(R.string.title_hourly))), new int[]{R.drawable.fare_menu_point_selected, R.drawable.fare_menu_hour_selected}, clickListener);
        // Default mode; a saved state below may overwrite it.
        bookingType = "p2p";

        mMyCurrentLocationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapFragmentWithCenteredMarker.onCurrentLocationClicked();
            }
        });

        // getSelectedTime is evaluated first and sets isToday, which setSelectedTime reads to
        // build the label, so this call order matters.
        setSelectedTime(getSelectedTime());
        mChooseTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current selection is passed in so the calendar opens on it; the answer
                // returns through TIME_EDIT.
                Intent i = new Intent(DestinationActivity.this, NewCalendarAcitivity.class);
                i.putExtra("selectedTime", selectedTime);
                startActivityForResult(i, DestinationActivity.TIME_EDIT);
                overridePendingTransition(R.anim.bottom_in, R.anim.top_out);

            }
        });

        if (savedInstanceState != null) {
            isAskToEnableLocation = savedInstanceState.getBoolean(STATE_ASK_LOCATION, true);
            bookingType = savedInstanceState.getString("order_type");
        }

        pickupWidget.setIsPickup(true);
        mDestinationWidgetView.setIsPickup(false);
        setZoomButtonPosition();

        // Turns the pending favourite sync queue into one request per entry via from(), runs them
        // together through zip and discards the results; errors are only logged, and onDestroy
        // unsubscribes the kept subscription.
        subscription = databaseHelper.getSyncQueue().map(new Func1<List<FavouriteSync>, List<Observable<?>>>() {
            @Override
            public List<Observable<?>> call(List<FavouriteSync> favouriteSyncs) {
                return Lists.map(favouriteSyncs, new Func1<FavouriteSync, Observable<?>>() {
                    @Override
                    public Observable<?> call(FavouriteSync sync) {
                        return from(sync);
                    }
                });
            }
        }).flatMap(new Func1<List<Observable<?>>, Observable<?>>() {
            @Override
            public Observable<?> call(List<Observable<?>> observables) {
                Timber.d("gonna make %d requests", observables.size());
                // zip waits until every request has emitted once; the combiner returns null
                // because no value is used.
                return Observable.zip(observables, new FuncN<Object>() {
                    @Override
                    public Object call(Object... args) {
                        // no result required
                        return null;
                    }
                });
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Timber.e(e, "");
            }

            @Override
            public void onNext(Object o) {

            }
        });

        progress = (ProgressBar) findViewById(R.id.progressBar2);

        // Three independent network calls; none waits for another.
        orderProfile(preferencesStorage.getTravelProfile());
        defaultPayment();
        checkInAppMessages();

        selectPaymentMethod = new SelectPaymentMethod();
        // Registered here and unregistered in onDestroy; the two calls must stay paired or the
        // receiver leaks or unregister throws.
        registerReceiver(selectPaymentMethod, new IntentFilter("SELECT_PAYMENT"));
    }

    /**
     * Fetches the travel profiles on IO schedulers; onNext replaces travelProfilesList, and
     * onCompleted then copies card name, email and token of the profile matching the stored travel
     * profile into preferences.
     */
    private void orderProfile(String travelProfile) {
        api.getOrdersApi().getTravelProfileList().compose(ObservableUtils.<List<TravelProfile>>applyIoSchedulers()).doOnSubscribe(
                new Action0() {
                    @Override
                    public void call() {
                    }
                }
        ).doOnCompleted(new Action0() {
            @Override
            public void call() {

                // The business name is compared case-insensitively and the first match wins
                // because of the break.
                for (int i = 0; i < travelProfilesList.size(); i++) {
                    if (travelProfilesList.get(i).getBusiness() != null && travelProfilesList.get(i).getBusiness().equalsIgnoreCase(preferencesStorage.getTravelProfile())) {
                        // A null or empty card token is stored as "CASH" with an empty token;
                        // otherwise the profile's card text and token are kept.
                        if ((travelProfilesList.get(i).getCustomerCardtoken() == null) || (travelProfilesList.get(i).getCustomerCardtoken().equals(""))) {
                            preferencesStorage.storeTravelCardName("CASH");
                            preferencesStorage.storeTravelEmail(travelProfilesList.get(i).getEmails());
                            preferencesStorage.storeTravelCardToken("");
                        } else {
                            preferencesStorage.storeTravelCardName(travelProfilesList.get(i).getCustomerCardText());
                            preferencesStorage.storeTravelEmail(travelProfilesList.get(i).getEmails());
                            preferencesStorage.storeTravelCardToken(travelProfilesList.get(i).getCustomerCardtoken());
                        }
                        break;
                    }
                }

            }
        }).subscribe(new NetworkSubscriber<List<TravelProfile>>(this) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(List<TravelProfile> travelProfiles) {
                // The list is cleared first so a repeated reply does not append duplicates.
                travelProfilesList.clear();
                for (int i = 0; i < travelProfiles.size(); i++) {
                    travelProfilesList.add(travelProfiles.get(i));
                }
            }
        });
    }

    /**
     * Parses the card list from the reply and records the last four digits of the card flagged
     * default_card in GlobalVariable.defaultpayment; if several are flagged, the last one wins.
     */
    private void defaultCard() {
        new GetMyCardsTask(this) {
            @Override
            protected void onSuccess(serverResponce res) throws Exception {
                super.onSuccess(res);

                JSONArray jsonArray_cards = new JSONArray(res.getText());
                for (int i = 0; i < jsonArray_cards.length(); i++) {
                    // getString and getBoolean throw JSONException when a key is absent, which
                    // leaves onSuccess early.
                    JSONObject card = (JSONObject) jsonArray_cards.get(i);
                    String paymentmethodid = String.valueOf(card.getString("token"));
                    String last4 = card.getString("last4");
                    String brand = card.getString("brand");
                    boolean selected = card.getBoolean("default_card");

                    String s = brand.toUpperCase() + " - " + last4;
                    if (selected) {
                        GlobalVariable.defaultpayment = last4;
                    }
                }
            }
        }.execute();
    }

    /**
     * Loads the profile, records the default payment way and copies the contact and statistic
     * fields into preferences; a null profile changes nothing.
     */
    private void defaultPayment() {
        new GetProfileTask(this) {

            @Override
            protected void onSuccess(Profile profile) throws Exception {
                if (profile != null) {
                    super.onSuccess(profile);

                    // Only "cash" and "card" are recognised; any other value leaves
                    // GlobalVariable.defaultpaymentway as it was.
                    if (profile.getDefault_payment_method().equals("cash")) {
                        Log.d("default_way1",profile.getDefault_payment_method());
                        GlobalVariable.defaultpaymentway = "cash";
                    } else if (profile.getDefault_payment_method().equals("card")) {
                        Log.d("default_way2",profile.getDefault_payment_method());
                        GlobalVariable.defaultpaymentway = "card";
                    }

                    preferencesStorage.storeEmailID(profile.getEmail());
                    preferencesStorage.storeName(profile.getName());
                    preferencesStorage.storePhoneNumber(profile.getPhone());
                    preferencesStorage.storeHomeAddress(profile.getHome_address());
                    preferencesStorage.storeWorkAddress(profile.getWork_address());
                    preferencesStorage.storeTotalRides(profile.getTotal_ride());
                    preferencesStorage.storeTotalInvitee(profile.getTotal_invitee());
                    preferencesStorage.storeInviteCode(profile.getInvite_code());

                    // Without an image an empty photo URL is stored, so an older URL is not kept.
                    if (profile.getImage() != null) {
                        preferencesStorage.storePhotoUrl(profile.getImage().getMedium());
                    } else {
                        preferencesStorage.storePhotoUrl("");
                    }
                }
            }
        }.execute();
    }

    /**
     * Opens a popup web view for in-app messages: one URL goes in the "url" extra, several in the
     * "urls" list, and an empty list starts nothing.
     */
    private void checkInAppMessages() {
        new GetInappMessages(this) {
            @Override
            protected void onSuccess(List<String> str) throws Exception {
                super.onSuccess(str);
                list_inapp = str;
                Log.e("reali", "inapp_msgs " + str.size());
                Intent i = new Intent(context, WebViewActivityPopup.class);
                if (list_inapp.size() == 1) {
                    i.putExtra("url", list_inapp.get(0));
                } else if (list_inapp.size() > 1) {
                    i.putStringArrayListExtra("urls", (ArrayList<String>) list_inapp);
                } else {
                    return;
                }
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        }.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is refreshed on each resume so profile changes made on other screens show up.
        mHeaderWidgetView.refreshUserInfo(this, preferencesStorage);
        // Closes a settings screen that registered itself through setOnActivityFinishListener.
        if (mListener != null && mListener instanceof SettingsActivity) {
            mListener.closeActivity();
        }

        // Only the field is replaced here; rideNow and the time label keep the values from the
        // last setSelectedTime call.
        if (selectedTime < System.currentTimeMillis()) {
            selectedTime = getSelectedTime();
        }

        // Opens driver rating when an unrated order exists and a payment screen when a negative
        // balance is found.
        new CheckUnratedOrder(this).execute();
        getOutstandings();



        AppEventsLogger.activateApp(getBaseContext(), "YOUR_FACEBOOK_APP_ID");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Starts empty so onDestroy can unsubscribe even before onCreate assigns the sync pipeline.
     */
    Subscription subscription = Subscriptions.empty();

    @NotNull
    Observable<?> from(@NotNull final FavouriteSync sync) {
        return Observable.create(new Observable.OnSubscribe<Place>() {
            @Override
            public void call(Subscriber<? super Place> subscriber) {
                subscriber.onNext(IJson.gson.fromJson(sync.getData(), Place.class));
                subscriber.onCompleted();
            }
        }).flatMap(new Func1<Place, Observable<?>>() {
            @Override
            public Observable<?> call(final Place place) {
                return (sync.getAction() == FavouriteSync.Action.ADD ?
                        placeListFromServer.addToFavourites(place) :
                        placeListFromServer.removeFromFavourites(place))
                        .retry(2).map(new Func1<String, List<Place>>() {
                            @Override
                            public List<Place> call(String s) {
                                List<FavouriteBean> list = IJson.gson.fromJson(s, new TypeToken<List<FavouriteBean>>() {
                                }.getType());
                                return Lists.map(list, new Func1<FavouriteBean, Place>() {
                                    @Override
                                    public Place call(FavouriteBean favouriteBean) {
                                        return favouriteBean.toPlace();
                                    }
                                });
                            }
                        }).doOnNext(new Action1<List<Place>>() {
                    @Override
                    public void call(List<Place> places) {
                        // indexOf matches by Place.equals; when the server list lacks the place,
                        // the database is left unchanged.
                        int i = places.indexOf(place);
                        if (i != -1)
                            databaseHelper.replaceInFavs(place, places.get(i));

                    }
                });

            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    protected void onDestroy() {
        // Stops any favourite sync still running before the screen goes away.
        subscription.unsubscribe();
        // These four statics go back to the same values as their initializers so the next instance
        // starts from the defaults.
        p2pOneScreen = true;
        hourlyOneScreen = false;
        hourlyDestMandatory = false;
        p2pDestMandatory = false;
        super.onDestroy();

        unregisterReceiver(selectPaymentMethod);
    }

    /**
     * Same key that onCreate reads as the literal "order_type"; the two must stay equal.
     */
    private static final String STATE_ORDER = "order_type";

    @Override
    public void onUserLocationChanged(Place place) {
        Log.e(TAG, "onUserLocationChanged");
        // Without a country the place is reverse-geocoded in English, matching the English country
        // names compared below, and the result returns through the callback this activity passes
        // in.
        if (place.getUserCurrentCountry() == null) {
            taskRunner = new GetAddressesTask.Runner(getApplicationContext(), new Locale("en"));
            taskRunner.runTask(place.getLatLng(), this);
        } else {
            moveMarker(place);
            // For these five countries the label and bottom bar are cleared and
            // determineBookingFlow decides; for others the info loader runs directly, and an empty
            // reply shows the not-available notice.
            if (place.getUserCurrentCountry().equals("Nigeria") || place.getUserCurrentCountry().equals("Saudi Arabia") || place.getUserCurrentCountry().equals("USA") || place.getUserCurrentCountry().equals("India") || place.getUserCurrentCountry().equals("United Arab Emirates")) {
                removeLabel();
                removeBottomBar();
                determineBookingFlow();
            } else {
                getSupportLoaderManager().restartLoader(0, null, infoLoaderCallbacks);
            }
        }
    }

    /**
     * The two flags are only set here, never cleared; removeLabel and the back key clear isDest,
     * so a fresh destination pick is needed before the next estimate.
     */
    @Override
    public void onPointChanged(boolean isPickup) {
        Log.e(TAG, "onPointChanged onPointChanged onPointChanged");
        if (isPickup) {
            this.isPickup = true;
        } else {
            isDest = true;
        }
        if (bookingType.equals("p2p")) {
            // Hourly bookings never estimate from here; only p2p with both points set does.
            if (this.isPickup && isDest) {
                calcEstimFare(true);
            }
        }
    }

    /**
     * With check true the request is skipped when pickup and destination are equal places; with
     * check false it always runs.
     */
    private void calcEstimFare(boolean check) {
        if (!check || (check && !pickupWidget.getPlace().equals(getDestinationWidgetView().getPlace()))) {
            if (bottomBarConfirmFragment != null) {
                bottomBarConfirmFragment.showEstimatedCostProgress();
            }
            // Its own id: under 0 the info loader's restarts (map moves) replaced a fare in flight.
            getSupportLoaderManager().restartLoader(1, null, fareLoaderCallbacks);
        }
    }

    /**
     * The country and city go both into fields and into the ApiConstants globals that
     * determineBookingFlow falls back to.
     */
    @Override
    public void onUserLocationLoaded(final Place place) {
        ApiConstants.previousCountry = userCountry = place.getUserCurrentCountry();
        ApiConstants.previousCity = userCity = place.getUserCurrentCity();
        determineBookingFlow();
    }

    @Override
    public void onTextSelected(String text) {
        // Any text selection reloads the cab list for the current points.
        getSupportLoaderManager().restartLoader(0, null, infoLoaderCallbacks);
    }

    /**
     * Forward button state machine: each press reveals the next missing step (destination,
     * duration block, days widget or time picker) and, once all are present, submits or opens the
     * summary.
     */
    public void nextClicked(View w) {


        Log.d(TAG,"nextClicked");

        // In hourly mode the package list is refreshed from the pickup country before the steps
        // below read it.
        if (bookingType.equals("hourly")) {
            // to show a list of duration
            Log.d(TAG,"here-1");
            try {

                if (pickupWidget == null) {
                    Toast.makeText(this, getString(R.string.cannot_determine_country), Toast.LENGTH_LONG).show();
                    return;
                }

                // The pickup place's country is preferred; countryNameFromPlace is the fallback
                // when it is null.
                String country = pickupWidget.getPlace().getUserCurrentCountry();
                boolean isInList = false;
                if (country != null) {
                    // Booking settings name this country "UAE", so the long form is rewritten
                    // before comparing.
                    if (country.equals("United Arab Emirates")) {
                        country = "UAE";
                    }
                    // The loop does not break, so if two entries share the country the last one
                    // fills the lists.
                    for (BookingSettings settings : bookingSettings.mBookingSettingsList) {
                        if (settings.getCountry().equals(country)) {
                            isInList = true;
                            Log.e("reali", "InList _" + country);
                            mDurationsList.clear();
                            mDurationsList.addAll(settings.getmPackages());
                            mDurationsIDList.clear();
                            mDurationsIDList.addAll(settings.getmPackagesId());
                        }
                    }
                    if (!isInList) {
                        Toast.makeText(getApplicationContext(), getString(R.string.booking_not_available), Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    if (countryNameFromPlace == null) {
                        Toast.makeText(this, getString(R.string.cannot_determine_country), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (countryNameFromPlace.equals("United Arab Emirates")) {
                        countryNameFromPlace = "UAE";
                    }
                    for (BookingSettings settings : bookingSettings.mBookingSettingsList) {
                        if (settings.getCountry().equals(countryNameFromPlace)) {
                            isInList = true;
                            Log.e("reali", "InList _" + countryNameFromPlace);
                            mDurationsList.clear();
                            mDurationsList.addAll(settings.getmPackages());
                            mDurationsIDList.clear();
                            mDurationsIDList.addAll(settings.getmPackagesId());
                        }
                    }
                    if (!isInList) {
                        Toast.makeText(getApplicationContext(), getString(R.string.booking_not_available), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "unexpected error = " + ex.getMessage());
            }

            PackageListAdapter adapterCity = new PackageListAdapter(this, R.layout.duration_list_item, mDurationsList, "fonts/NeoSans.otf");
            mDurationListView.setAdapter(adapterCity);
            mDurationListView.setOnItemClickListener(durationListListener);
        }

        Log.d(TAG,"here-2");


        // The package name is the text before the first slash, e.g. "OUTSTATION/extra" gives
        // "OUTSTATION"; with no slash the whole text is used.
        String[] arr = mSelectedDurationTextView.getText().toString().split("/");
        String packageStr = arr[0];

        Log.d("DestinationActivity:", "Selected _" + packageStr + "_");

        Log.d(TAG,"here-3");
        // First step in p2p: reveal the destination widget if it is hidden.
        if (bookingType.equals("p2p") && mDestinationWidgetView.getVisibility() != View.VISIBLE) {
            if (mAddDestLabel.getVisibility() == View.VISIBLE) {
                mAddDestLabel.setVisibility(View.GONE);
            }

            Log.d(TAG,"here-4");

            mDestinationWidgetView.startAnimation(Animator.getSingleInstance().getSlideRightIn(context));
            mDestinationWidgetView.setVisibility(View.VISIBLE);
            try {
                setWidgetsActive(false, true);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.internal_application_error, Toast.LENGTH_SHORT).show();
            }

        } else {
            // Hourly with a mandatory destination reveals the destination before the duration
            // block.
            if (bookingType.equals("hourly") && hourlyDestMandatory && mDestinationWidgetView.getVisibility() != View.VISIBLE) {

                mDestinationWidgetView.startAnimation(Animator.getSingleInstance().getSlideRightIn(context));
                mDestinationWidgetView.setVisibility(View.VISIBLE);
                isDurationActive = true;
                try {
                    setWidgetsActive(false, true);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), R.string.internal_application_error, Toast.LENGTH_SHORT).show();
                }

            } else if (bookingType.equals("hourly") && mDurationBlocksLayout.getVisibility() != View.VISIBLE) {
                Log.d(TAG,"here-5");
                mDurationBlocksLayout.startAnimation(Animator.getSingleInstance().getSlideRightIn(context));
                mDurationBlocksLayout.setVisibility(View.VISIBLE);
                isDurationActive = true;
                try {
                    setWidgetsActive(false, false);
                } catch (Exception ex) {
                    Log.d(TAG, "--ex=" + ex.getMessage());
                    Toast.makeText(getApplicationContext(), R.string.internal_application_error, Toast.LENGTH_SHORT).show();
                }
            } else {

                // From here the points must be valid; a same-place p2p pair shows a warning popup
                // and stops.
                if (!validateLocation(true)) {
                    Log.d(TAG,"here-6");
                    return;
                }


                // An hourly label that is not one of the packages means nothing was picked yet;
                // the message depends on whether the country has packages at all.
                if (bookingType.equals("hourly") && !mDurationsList.contains(mSelectedDurationTextView.getText())) {
                    Log.d(TAG,"here-7");
                    if (mDurationsList.size() != 0) {
                        Toast.makeText(this, R.string.no_duration_message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.booking_not_available), Toast.LENGTH_LONG).show();
                    }
                    return;
                } else if (bookingType.equals("hourly") && mDurationBlocksLayout.getVisibility() == View.VISIBLE && mDaysWidgetLayout.getVisibility() != View.VISIBLE && (packageStr.equals("OUTSTATION") || packageStr.equals("السفر بين المدن"))) {
                    Log.d(TAG,"here-8");
                    mDaysWidgetLayout.startAnimation(Animator.getSingleInstance().getSlideRightIn(context));
                    mDaysWidgetLayout.setVisibility(View.VISIBLE);
                    isDurationActive = false;
                    showDurationWidget(false);
                    mWidgetListBox.setTextView(getString(R.string.select_days_in_packages),
                            getString(R.string.full_package_days_in_package),
                            R.drawable.clock_gray);
                    if (Locale.getDefault().getLanguage().equals("ar")) {
                        mWidgetListBox.setListItems(daysDurationArabicArray);
                    } else {
                        mWidgetListBox.setListItems(daysDurationArray);
                    }
                } else if (bookingType.equals("hourly") && mDaysWidgetLayout.getVisibility() == View.VISIBLE && mWidgetListBox.getTextCenter().equals(getString(R.string.select_days_in_packages))) {
                    Toast.makeText(this, R.string.no_days_in_package_message, Toast.LENGTH_LONG).show();
                    return;
                } else if (bookingType.equals("hourly") && hourlyOneScreen) {
                    getSupportLoaderManager().restartLoader(0, null, infoLoaderCallbacks);
                } else if (mChooseTimeLayout.getVisibility() == View.VISIBLE || hourlyOneScreen) {
                    // A mandatory destination sends the order straight away; otherwise the booking
                    // summary screen gathers the rest.
                    if (bookingType.equals("hourly") && hourlyDestMandatory || bookingType.equals("p2p") && p2pDestMandatory) {
                        confirmFlow();
                    } else {
                        Log.d(TAG,"here-10");
                        startBookingSummaryActivity(true);
                    }
                } else {
                    // Last step: close the duration chooser and reveal the time picker.
                    Log.d(TAG,"here-9");
                    if (mDaysWidgetLayout.getVisibility() == View.VISIBLE) {
                        mWidgetListBox.setActiveState(false);
                    }
                    isDurationActive = false;
                    mSelectDurationLayout.setVisibility(View.GONE);
                    mSelectDurationView.setVisibility(View.GONE);
                    isInDurationSelectionMode = false;
                    mChooseTimeLayout.startAnimation(Animator.getSingleInstance().getSlideRightIn(context));
                    mChooseTimeLayout.setVisibility(View.VISIBLE);
                    try {
                        setWidgetsActive(false, false);
                    } catch (Exception ex) {
                        Log.d(TAG, "3-ex=" + ex.getMessage());
                        Toast.makeText(getApplicationContext(), R.string.internal_application_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }


        Log.d(TAG,"here-11");
    }

    /**
     * Same country-to-package lookup as at the start of nextClicked, without any step logic; it
     * reads bookingType, so callers set "hourly" first.
     */
    private void setPackageList() {
        if (bookingType.equals("hourly")) {
            // to show a list of duration

            Log.d(TAG,"here-1");
            try {

                if (pickupWidget == null) {
                    Toast.makeText(this, getString(R.string.cannot_determine_country), Toast.LENGTH_LONG).show();
                    return;
                }

                String country = pickupWidget.getPlace().getUserCurrentCountry();
                boolean isInList = false;
                if (country != null) {
                    if (country.equals("United Arab Emirates")) {
                        country = "UAE";
                    }
                    for (BookingSettings settings : bookingSettings.mBookingSettingsList) {
                        if (settings.getCountry().equals(country)) {
                            isInList = true;
                            Log.e("reali", "InList _" + country);
                            mDurationsList.clear();
                            mDurationsList.addAll(settings.getmPackages());
                            mDurationsIDList.clear();
                            mDurationsIDList.addAll(settings.getmPackagesId());
                        }
                    }
                    if (!isInList) {
                        Toast.makeText(getApplicationContext(), getString(R.string.booking_not_available), Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    if (countryNameFromPlace == null) {
                        Toast.makeText(this, getString(R.string.cannot_determine_country), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (countryNameFromPlace.equals("United Arab Emirates")) {
                        countryNameFromPlace = "UAE";
                    }
                    for (BookingSettings settings : bookingSettings.mBookingSettingsList) {
                        if (settings.getCountry().equals(countryNameFromPlace)) {
                            isInList = true;
                            Log.e("reali", "InList _" + countryNameFromPlace);
                            mDurationsList.clear();
                            mDurationsList.addAll(settings.getmPackages());
                            mDurationsIDList.clear();
                            mDurationsIDList.addAll(settings.getmPackagesId());
                        }
                    }
                    if (!isInList) {
                        Toast.makeText(getApplicationContext(), getString(R.string.booking_not_available), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "unexpected error = " + ex.getMessage());
            }

            PackageListAdapter adapterCity = new PackageListAdapter(this, R.layout.duration_list_item, mDurationsList, "fonts/NeoSans.otf");
            mDurationListView.setAdapter(adapterCity);
            mDurationListView.setOnItemClickListener(durationListListener);
        }
    }

    /**
     * Sets the per-country flags from BookingSettings and picks the next UI step: submit button or
     * info loader. When settings are missing they are fetched, and getBookingSettings calls back
     * into this method.
     */
    private void determineBookingFlow() {
        if (pickupWidget == null) return;
        // A notice left from an earlier failed lookup is removed before deciding again.
        serviceAvailable();
        if (bookingSettings == null || bookingSettings.mBookingSettingsList == null) {
            getBookingSettings();
        } else {
            // An empty list gives no country flags, so the cab list is asked for directly.
            if (bookingSettings.mBookingSettingsList != null && bookingSettings.mBookingSettingsList.size() <= 0) {
                getSupportLoaderManager().restartLoader(0, null, infoLoaderCallbacks);
            } else {
                if (pickupWidget.getPlace() == null) return;
                String currentCountry = null;
                Log.d(TAG, "UserCurrentCountry=" + pickupWidget.getPlace().getUserCurrentCountry());

                String tempCountry = "";
                if (pickupWidget.getPlace().getUserCurrentCountry() != null) {
                    tempCountry = pickupWidget.getPlace().getUserCurrentCountry();
                } else if (!TextUtils.isEmpty(ApiConstants.previousCountry)) {
                    tempCountry = ApiConstants.previousCountry;
                }
                if ("United Arab Emirates".equals(tempCountry)) {
                    tempCountry = "UAE";
                }

                String tempCity = "";
                if (pickupWidget.getPlace().getUserCurrentCity() != null) {
                    tempCity = pickupWidget.getPlace().getUserCurrentCity();
                } else if (!TextUtils.isEmpty(ApiConstants.previousCountry)) {
                    tempCity = ApiConstants.previousCity;
                }

                Log.e(TAG, "tempCountry=" + tempCountry + " tempCity=" + tempCity);
                // The resolved pair is stored for other screens through
                // UserLocationAndHourlyPackages.
                UserLocationAndHourlyPackages.setUserLocationCountry(context, tempCountry);
                UserLocationAndHourlyPackages.setUserLocationCity(context, tempCity);

                // A matching entry copies its flags into the statics; with no break, the last
                // match wins. Example: "United Arab Emirates" becomes "UAE", matches the "UAE"
                // entry, and its flags are kept.
                for (BookingSettings settings : bookingSettings.mBookingSettingsList) {
                    if (settings.getCountry().equals(tempCountry)) {
                        currentCountry = settings.getCountry();
                        p2pOneScreen = settings.isP2p_one_screen_app();
                        hourlyOneScreen = settings.isHourly_one_screen_app();
                        p2pDestMandatory = settings.isP2p_dest_mandatory();
                        hourlyDestMandatory = settings.isHourly_dest_mandatory();
                        p2p_job_assignment = settings.isP2p_job_assignment();
                        per_100m_speed = settings.getPer_100m_speed();

                        Log.i(TAG, "country=" + currentCountry);
                        Log.i(TAG, "p2pOneScreen=" + p2pOneScreen);
                        Log.i(TAG, "hourlyOneScreen=" + hourlyOneScreen);
                        Log.i(TAG, "p2pDestMandatory=" + p2pDestMandatory);
                        Log.i(TAG, "hourlyDestMandatory=" + hourlyDestMandatory);
                        Log.i(TAG, "p2p_job_assignment=" + p2p_job_assignment);
                    }
                }


                Log.e(TAG, "currentCountry=" + currentCountry);
                // A p2p one-screen country reloads fares at once; other matched cases show the
                // submit button. An unmatched country goes to the info loader, whose empty reply
                // shows the not-available notice.
                if (currentCountry != null) {
                    if (!p2pOneScreen && bookingType.equals("p2p")) {
                        Log.i(TAG, "1");
                        mSubmitBtn.setVisibility(View.VISIBLE);
                    } else {
                        if (p2pOneScreen && bookingType.equals("p2p")) {
                            Log.i(TAG, "2");
                            getSupportLoaderManager().restartLoader(0, null, infoLoaderCallbacks);
                        } else {
                            if (!hourlyOneScreen && bookingType.equals("hourly")) {
                                Log.i(TAG, "3");
                                mSubmitBtn.setVisibility(View.VISIBLE);
                            } else {
                                if (hourlyOneScreen && bookingType.equals("hourly")) {
                                    Log.i(TAG, "4");
                                    mSubmitBtn.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }


                } else {
                    getSupportLoaderManager().restartLoader(0, null, infoLoaderCallbacks);
                }
            }
        }
    }

    /**
     * Also calls removeLabel, which clears isDest and, in hourly mode, hides the destination
     * widget.
     */
    private void removeBottomBar() {
        removeLabel();
        if (bottomBarFragment != null && bottomBarFragment.isVisible()) {
            // commitAllowingStateLoss lets the removal run even after onSaveInstanceState, where a
            // plain commit throws.
            getSupportFragmentManager().beginTransaction().remove(bottomBarFragment).commitAllowingStateLoss();
        }
        if (bottomBarConfirmFragment != null && bottomBarConfirmFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().remove(bottomBarConfirmFragment).commitAllowingStateLoss();
        }
        // With no bottom fragment left, the submit button is the way forward.
        mSubmitBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Callbacks of loader 0, the cab-type list: the loader is built from the current widgets and
     * mode, and the reply fills the bottom bar or shows the not-available notice.
     */
    private LoaderManager.LoaderCallbacks<ApproximatedFareInfo> infoLoaderCallbacks = new LoaderManager.LoaderCallbacks<ApproximatedFareInfo>() {

        @Override
        public Loader<ApproximatedFareInfo> onCreateLoader(int id, Bundle args) {

            // The submit button is hidden while cab types load and reappears only through other
            // paths.
            mSubmitBtn.setVisibility(View.GONE);
            if (progress != null) {
                progress.setVisibility(View.VISIBLE);
            }

            PreOrder preOrder = new PreOrder();
            preOrder.setBookingType(bookingType);
            preOrder.setOrigin(pickupWidget.getPlace());
            if (bookingType.equals("p2p")) {
                preOrder.setDestination(pickupWidget.getPlace());
            }

            // The hourly label is mapped to its package ID, e.g. "2 HOURS/x" gives "2 HOURS", and
            // the first list entry containing it supplies the ID at the same index. The outstation
            // label is first renamed "FULL DAY".
            if (bookingType.equals("hourly")) {
                String[] arr = mSelectedDurationTextView.getText().toString().split("/");
                String packageStr = arr[0];
                if (packageStr.equals("OUTSTATION") || packageStr.equals("السفر بين المدن")) {
                    packageStr = "FULL DAY";
                }

                for (int i = 0; i < mDurationsList.size(); i++) {
                    if (mDurationsList.get(i).contains(packageStr)) {
                        packageStr = mDurationsIDList.get(i);
                        break;
                    }
                }
                preOrder.setPackageType(packageStr);

                // Days are sent only when the resolved ID is "FULL DAY"; an ID from the list with
                // another name skips this block.
                if (packageStr.equals("FULL DAY")) {
                    String daysStr = null;

                    // Arabic text is matched against the Arabic array and converted through the
                    // English one, e.g. the third entry gives "3"; other languages take the first
                    // word, so "4 DAYS" gives "4".
                    if (Locale.getDefault().getLanguage().equals("ar")) {
                        for (int i = 0; i < daysDurationArabicArray.length; i++) {
                            if (mWidgetListBox.getTextCenter().equals(daysDurationArabicArray[i])) {
                                daysStr = daysDurationArray[i].split(" ")[0];
                                break;
                            }
                        }
                    } else {
                        String[] arr2 = mWidgetListBox.getTextCenter().split(" ");
                        Log.d(TAG, "arr2=" + mWidgetListBox.getTextCenter());
                        daysStr = arr2[0];
                    }
                    // parseInt needs the days widget to show one of the listed entries; prompt
                    // text or no match leaves daysStr unusable.
                    preOrder.setDays(Integer.parseInt(daysStr));
                    Log.d(TAG, "days in package=" + daysStr);
                }
            }
            return new FareInfoLoader(getApplicationContext(), preOrder, "true");
        }

        @Override
        public void onLoadFinished(Loader<ApproximatedFareInfo> loader, ApproximatedFareInfo data) {
            progress.setVisibility(View.GONE);

            // loadInBackground returns null on any exception, so null covers both a failed call
            // and no data.
            if (data != null) {
                if (data.getTypes().size() > 0) {
                    showBottomView(data);
                    approximatedFareInfo = data;
                    // The SUPPORT_RECEIVER broadcast tells listeners whether the place is served:
                    // true with cab types, false otherwise.
                    Intent i = new Intent("SUPPORT_RECEIVER");
                    i.putExtra("support", true);
                    sendBroadcast(i);
                } else {
                    serviceNotAvailable();
                    Intent i = new Intent("SUPPORT_RECEIVER");
                    i.putExtra("support", false);
                    sendBroadcast(i);
                }
            } else {
                serviceNotAvailable();
                Intent i = new Intent("SUPPORT_RECEIVER");
                i.putExtra("support", false);
                sendBroadcast(i);
            }
        }


        @Override
        public void onLoaderReset(Loader<ApproximatedFareInfo> loader) {
            progress.setVisibility(View.GONE);
        }
    };

    /**
     * Clears both bottom fragments, the next and submit controls, then shows the not-available
     * notice in the bottom bar.
     */
    private void serviceNotAvailable() {
        removeBottomBar();
        cabsTypeNext.setVisibility(View.GONE);
        mSubmitBtn.setVisibility(View.GONE);
        // Skipped while finishing, since a transaction then has no screen left to update.
        if (!DestinationActivity.this.isFinishing()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.bottombar, mServiceNotAvailableFragment)
                    .commitAllowingStateLoss();
        }
        bottomBarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * isAdded is checked so that remove is only issued for a fragment the manager holds.
     */
    private void serviceAvailable() {
        if (mServiceNotAvailableFragment.isAdded() || mServiceNotAvailableFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction()
                    .remove(mServiceNotAvailableFragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * A new cab list fragment is built for each reply and replaces what is in the bottom bar; this
     * activity receives its ride-now, ride-later and estimate callbacks.
     */
    private void showBottomView(ApproximatedFareInfo data) {
        Log.d("ETA Display", "Setting bottombar caboverlays");
        bottomBarFragment = BottomRecFragment.newInstance(data, getCabOverlaysProvider(), per_100m_speed);
        // One-way booking is set for p2p and cleared for hourly.
        if (bookingType.equals("p2p")) {
            bottomBarFragment.setOnewayBooking(true);
        } else {
            bottomBarFragment.setOnewayBooking(false);
        }
        bottomBarFragment.setListener(this);
        if (!DestinationActivity.this.isFinishing()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.bottombar, bottomBarFragment)
                    .commitAllowingStateLoss();
        }
        bottomBarContainer.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.show);
        bottomBarContainer.startAnimation(animation);
    }

    @Override
    public void showTimeWidget(boolean pickupWidgetActive, boolean destinationActive) {
        // INVISIBLE keeps the time picker's space in the layout; it hides while the pickup or, in
        // p2p, the destination is edited, or while an hourly duration is chosen.
        if (pickupWidgetActive || (bookingType.equals("p2p") && destinationActive) || (bookingType.equals("hourly") && isDurationActive)) {
            mChooseTimeLayout.setVisibility(View.INVISIBLE);
        } else {
            mChooseTimeLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showDurationWidget(boolean pickupWidgetActive) {
        try {
            // Only a true argument slides the duration block out; the calls in this class all pass
            // false, which leaves it as it is.
            if (pickupWidgetActive) {
                if (mDurationBlocksLayout.getVisibility() == View.VISIBLE) {
                    mDurationBlocksLayout.startAnimation(Animator.getSingleInstance().getSlideRightOut(context));
                    mDurationBlocksLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "unexpected exception = " + ex.getMessage());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the location prompt flag and mode so onCreate can restore them after recreation.
        outState.putBoolean(STATE_ASK_LOCATION, isAskToEnableLocation);
        outState.putString(STATE_ORDER, bookingType);
    }


    /**
     * True only when pickup is set, a p2p destination is set and, with validation, the two
     * descriptions differ; each failure shows its message and returns false.
     */
    private boolean validateLocation(boolean withValidation) {
        boolean isAddressesValid = false;
        if (pickupWidget.getPlace() == null) {
            Toast.makeText(this, R.string.no_pickup_message, Toast.LENGTH_LONG).show();
        } else if (bookingType.equals("p2p") && mDestinationWidgetView.getPlace() == null) {
            Toast.makeText(this, R.string.no_destination_message, Toast.LENGTH_LONG).show();
        } else if (withValidation && (bookingType.equals("p2p") && pickupWidget.getPlace().getDescription().equals(mDestinationWidgetView.getPlace().getDescription()))) {
            Intent i = new Intent(context, GenericPopup.class);
            i.putExtra("btn_yes", true);
            i.putExtra("yes_btn_txt", getString(R.string.dest_popup_btn_ok));
            i.putExtra("btn_no", false);
            i.putExtra("title", getString(R.string.dest_popup_warning));
            i.putExtra("mess", getString(R.string.dest_popup_pickup_dest_same) + " \n \n" + getString(R.string.dest_popup_dest_far));
            i.putExtra("is_cancel", false);
            startActivity(i);
            overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
        } else {
            isAddressesValid = true;
        }
        return isAddressesValid;
    }

    /**
     * Opens the booking summary with the mode, points and time; hourly adds the package ID and,
     * for a full day, the day count as a string.
     */
    private void startBookingSummaryActivity(boolean withValidation) {

        if (validateLocation(withValidation)) {
            Intent intent = new Intent(this, BookingSummaryActivity.class);
            intent.putExtra("order_type", bookingType);
            intent.putExtra("pickup_address", pickupWidget.getPlace());
            if (bookingType.equals("p2p")) {
                intent.putExtra("destination_address", mDestinationWidgetView.getPlace());
            }
            intent.putExtra("pickup_time", selectedTime);

            if (bookingType.equals("hourly")) {
                // Same label-to-ID mapping as in the info loader, so the summary gets the ID the
                // fare was quoted for.
                String[] arr = mSelectedDurationTextView.getText().toString().split("/");
                String packageStr = arr[0];
                if (packageStr.equals("OUTSTATION") || packageStr.equals("السفر بين المدن")) {
                    packageStr = "FULL DAY";
                }

                for (int i = 0; i < mDurationsList.size(); i++) {
                    Log.e("reali", "duration " + packageStr + " " + mDurationsList.get(i));
                    if (mDurationsList.get(i).contains(packageStr)) {
                        packageStr = mDurationsIDList.get(i);
                        break;
                    }
                }
                intent.putExtra("package_type", packageStr);

                if (packageStr.equals("FULL DAY")) {
                    String daysStr = null;

                    if (Locale.getDefault().getLanguage().equals("ar")) {
                        for (int i = 0; i < daysDurationArabicArray.length; i++) {
                            if (mWidgetListBox.getTextCenter().equals(daysDurationArabicArray[i])) {
                                daysStr = daysDurationArray[i].split(" ")[0];
                                break;
                            }
                        }
                    } else {
                        String[] arr2 = mWidgetListBox.getTextCenter().toString().split(" ");
                        daysStr = arr2[0];
                    }
                    intent.putExtra("DAYS_IN_FULL", daysStr);
                    Log.d("DestinationActivity:", "days in package passed to start booking " + daysStr);
                }
            }
            startActivityForResult(intent, REQUEST_BOOKING_SUMMARY);
            // Arabic layouts slide in from the other side, so the enter and exit animations are
            // swapped.
            if (Locale.getDefault().getLanguage().equals("ar")) {
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            } else {
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult Request Code: " + requestCode + ", Result Code: " + resultCode);

        if (requestCode == REQUEST_CONFIRMATION) {
            if (resultCode == RESULT_CANCELED) {
                startBookingSummaryActivity(false);
            }
        } else if (requestCode == REQUEST_BOOKING_SUMMARY && resultCode == 919) {
            finish();

        } else if (requestCode == TIME_EDIT && resultCode == 1) {
            // A time already past is replaced by now plus 15 minutes, e.g. 10:00 returned at 10:05
            // becomes 10:20.
            long time = data.getLongExtra("selectedTime", 0);
            // isToday is read before setSelectedTime because that method uses it for the label.
            isToday = data.getBooleanExtra("today", true);
            if (time < System.currentTimeMillis()) {
                time = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(15);
            }
            setSelectedTime(time);
            if (bookingType.equals("p2p")) {
                addLabel();
            }
            // A picked time leads to the confirmation panel with the ride-now flag off.
            bottomBarConfirm(time, false);

        } else if (requestCode == TIME_EDIT && resultCode == 0) {
            // A dropped time choice goes back to the cab list: bottom fragments removed, fares
            // reloaded, label and submit button hidden.
            removeBottomBar();
            getSupportLoaderManager().restartLoader(0, null, infoLoaderCallbacks);
            removeLabel();
            mSubmitBtn.setVisibility(View.GONE);

        } else if (requestCode == 1313 && resultCode == 1) {
            AccountSettingsActivity.start(this);
            finish();
        } else if (requestCode == 1414 && resultCode == 1) {
            Intents.openTrackingActivity(this, lastOrderID);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds the confirmation panel from the cached cab types, a draft order from createOrder and
     * the payment choice; nothing happens before the info loader has produced types.
     */
    private void bottomBarConfirm(long time, boolean isRideNowClicked) {
        if (approximatedFareInfo != null && approximatedFareInfo.getTypes().size() > 0) {
            bottomBarConfirmFragment = BottomRecConfirmFragment.newInstance(approximatedFareInfo, time, createOrder(), isRideNowClicked);
            bottomBarConfirmFragment.setPaymentProfiles(preferencesStorage, travelProfilesList, selectedPayment, selectedToken);
            bottomBarConfirmFragment.setListener(this);
            if (!bottomBarConfirmFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.bottombar, bottomBarConfirmFragment)
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Validates, sends a new order without a payment choice, stores it locally as pending with the
     * server's ID and shows the booking-received popup.
     */
    private void submitOrder() {
        if (validateLocation(true)) {

            final Order newOrder = createOrder();
            String selectedPayment = "";
            new SubmitOrderTask(context, newOrder, selectedPayment) {
                @Override
                protected void onSuccess(Long createdOrderId) throws Exception {
                    super.onSuccess(createdOrderId);
                    // The server ID is copied into the order before the local insert so the stored
                    // row carries it.
                    newOrder.setOrderId(createdOrderId);
                    newOrder.setStatus("pending");
                    databaseHelper.insert(newOrder);
                    Intent intent = new Intent(context, PopupBookingReceived.class);
                    intent.putExtra("order_id", createdOrderId);
                    intent.putExtra("order", newOrder);
                    intent.putExtra("country_code", "");
                    startActivity(intent);

                    overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
                }
            }.execute();
        }
    }

    /**
     * Used when the destination is mandatory: without a visible destination widget nothing is
     * sent.
     */
    private void confirmFlow() {
        if (mDestinationWidgetView.getVisibility() != View.VISIBLE) {
            Toast.makeText(context, "Please, add the destination", Toast.LENGTH_SHORT).show();
        } else {
            submitOrder();
        }
    }

    /**
     * Checks destination text first, then routes: a mandatory destination goes through
     * confirmFlow, a ride-now p2p order with job assignment waits for a driver, and anything else
     * shows the booking-received popup.
     */
    @Override
    public void onConfirmClicked() {

        // A visible but empty destination and identical visible pickup and destination texts each
        // stop with a message.
        if (mDestinationWidgetView.getVisibility() == View.VISIBLE && mDestinationWidgetView.getVisibleAddress().equals("")) {
            Toast.makeText(getApplicationContext(), R.string.dropup_blank, Toast.LENGTH_SHORT).show();
        } else if (mDestinationWidgetView.getVisibility() == View.VISIBLE && pickupWidget.getVisibleAddress().equals(mDestinationWidgetView.getVisibleAddress())) {
            Toast.makeText(getApplicationContext(), R.string.same_address, Toast.LENGTH_LONG).show();
        } else {
            if (p2pDestMandatory || hourlyDestMandatory) {
                confirmFlow();
            } else {
                // All three must hold; rideNow comes from the ride-now click or a pickup time less
                // than an hour away.
                if (bookingType.equals("p2p") && rideNow && p2p_job_assignment) {
                    // rideNow true and p2p job assignment = order assignment

                    final Order newOrder = createOrder();
                    // This path sends the card token from the payment broadcast; the other path
                    // sends an empty payment.
                    String selectedPayment = selectedToken;
                    new SubmitOrderTask(context, newOrder, selectedPayment) {
                        @Override
                        protected void onSuccess(Long createdOrderId) throws Exception {
                            super.onSuccess(createdOrderId);
                            newOrder.setOrderId(createdOrderId);
                            newOrder.setStatus("pending");
                            databaseHelper.insert(newOrder);
                            Intent intent = new Intent(context, WaitingForDriverActivity.class);
                            intent.putExtra("ORDER", newOrder);
                            startActivity(intent);

                            overridePendingTransition(R.anim.bottom_in, R.anim.show);
                        }
                    }.execute();
                } else {
                    final Order newOrder = createOrder();
                    String selectedPayment = "";
                    new SubmitOrderTask(context, newOrder, selectedPayment) {
                        @Override
                        protected void onSuccess(Long createdOrderId) throws Exception {
                            super.onSuccess(createdOrderId);
                            newOrder.setOrderId(createdOrderId);
                            newOrder.setStatus("pending");
                            databaseHelper.insert(newOrder);
                            Intent intent = new Intent(context, PopupBookingReceived.class);
                            intent.putExtra("order_id", createdOrderId);
                            intent.putExtra("order", newOrder);
                            intent.putExtra("country_code", "");
                            startActivity(intent);

                            overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
                        }
                    }.execute();
                }
            }

        }
    }

    /**
     * Remembers the country and city globally when non-empty, then in p2p mode reuses
     * onUserLocationChanged; in hourly mode it moves the marker, reloads packages and reveals the
     * duration or days step.
     */
    @Override
    public void onNewPlace(final Place place) {
        if (place != null) {
            if (!TextUtils.isEmpty(place.getUserCurrentCountry())) {
                ApiConstants.previousCountry = place.getUserCurrentCountry();
            }
            if (!TextUtils.isEmpty(place.getUserCurrentCity())) {
                ApiConstants.previousCity = place.getUserCurrentCity();
            }
            // Assigned even when null, so a place without a country clears the fallback and the
            // hourly branch below stops with a message.
            countryNameFromPlace = place.getUserCurrentCountry();
            if (bookingType.equals("p2p")) {
                Log.i(TAG, "new Place");
                onUserLocationChanged(place);
            } else {
                moveMarker(place);
                if (bookingType.equals("hourly")) {
                    boolean isInList = false;

                    if (countryNameFromPlace == null) {
                        Toast.makeText(this, getString(R.string.cannot_determine_country), Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (countryNameFromPlace.equals("United Arab Emirates")) {
                        countryNameFromPlace = "UAE";
                    }

                    // Each matching entry also removes the not-available notice and shows the next
                    // button.
                    for (BookingSettings settings : bookingSettings.mBookingSettingsList) {
                        if (settings.getCountry().equals(countryNameFromPlace)) {
                            isInList = true;
                            Log.e("reali", "InList _" + countryNameFromPlace);
                            mDurationsList.clear();
                            mDurationsList.addAll(settings.getmPackages());
                            mDurationsIDList.clear();
                            mDurationsIDList.addAll(settings.getmPackagesId());
                            serviceAvailable();
                            cabsTypeNext.setVisibility(View.VISIBLE);
                        }
                    }
                    if (!isInList) {
                        Toast.makeText(getApplicationContext(), getString(R.string.booking_not_available), Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                // set a list of duration
                ArrayAdapter<String> adapterCity = new ArrayAdapter<String>(this, R.layout.duration_list_item, R.id.tv_name_selection, mDurationsList);
                mDurationListView.setAdapter(adapterCity);
                mDurationListView.setOnItemClickListener(durationListListener);

                String[] arr = mSelectedDurationTextView.getText().toString().split("/");
                String packageStr = arr[0];
                Log.d("DestinationActivity:", "Selected _" + packageStr + "_");

                if (bookingType.equals("hourly") && mDurationBlocksLayout.getVisibility() != View.VISIBLE) {
                    mDurationBlocksLayout.startAnimation(Animator.getSingleInstance().getSlideRightIn(context));
                    mDurationBlocksLayout.setVisibility(View.VISIBLE);
                    isDurationActive = true;
                    try {
                        setWidgetsActive(false, false);
                    } catch (Exception ex) {
                        Log.d(TAG, "--ex=" + ex.getMessage());
                        Toast.makeText(getApplicationContext(), R.string.internal_application_error, Toast.LENGTH_SHORT).show();
                    }
                } else if (bookingType.equals("hourly") && mDurationBlocksLayout.getVisibility() == View.VISIBLE && mDaysWidgetLayout.getVisibility() != View.VISIBLE && (packageStr.equals("OUTSTATION") || packageStr.equals("السفر بين المدن"))) {
                    mDaysWidgetLayout.startAnimation(Animator.getSingleInstance().getSlideRightIn(context));
                    mDaysWidgetLayout.setVisibility(View.VISIBLE);
                    isDurationActive = false;
                    showDurationWidget(false);
                    mWidgetListBox.setTextView(getString(R.string.select_days_in_packages),
                            getString(R.string.full_package_days_in_package),
                            R.drawable.clock_gray);

                    if (Locale.getDefault().getLanguage().equals("ar")) {
                        mWidgetListBox.setListItems(daysDurationArabicArray);
                    } else {
                        mWidgetListBox.setListItems(daysDurationArray);
                    }

                } else if (bookingType.equals("hourly") && mDaysWidgetLayout.getVisibility() == View.VISIBLE && mWidgetListBox.getTextCenter().equals(getString(R.string.select_days_in_packages))) {
                    Toast.makeText(this, R.string.no_days_in_package_message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Highlights the picked package, shows its label and either reloads fares or opens the days
     * widget for the outstation package, then closes the list.
     */
    private AdapterView.OnItemClickListener durationListListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {

            // Child views exist only for visible rows, so the index is taken relative to the first
            // visible one: current 5 with row 3 on top gives child 2. A row scrolled away returns
            // null and keeps its colour.
            View last = mDurationListView.getChildAt(current - mDurationListView.getFirstVisiblePosition());
            if (current != -1 && last != null) {
                TextView tvlast = (TextView) last.findViewById(R.id.tv_name_selection);
                tvlast.setTextColor(last.getContext().getResources().getColor(R.color.color_tv_city_not_selected));
            }
            TextView tvname = (TextView) v.findViewById(R.id.tv_name_selection);
            tvname.setTextColor(v.getContext().getResources().getColor(R.color.color_tv_city_selected));
            current = position;

            String selected = mDurationsList.get(position);
            Log.d(TAG, "selected=" + selected);
            mSelectedDurationTextView.setText(selected);
            selectDurationIc.setVisibility(View.VISIBLE);

            durationArrowImg.setImageResource(R.drawable.package_dropdown_ic);

            String[] temp = selected.split("/");

            // Every package other than outstation is priced at once; outstation first needs a day
            // count.
            if (!(temp[0].equals("OUTSTATION") || temp[0].equals("السفر بين المدن"))) {
                getSupportLoaderManager().restartLoader(0, null, infoLoaderCallbacks);
            } else {
                mDaysWidgetLayout.startAnimation(Animator.getSingleInstance().getSlideRightIn(context));
                mDaysWidgetLayout.setVisibility(View.VISIBLE);
                isDurationActive = false;
                showDurationWidget(false);
                mWidgetListBox.setTextView(getString(R.string.select_days_in_packages),
                        getString(R.string.full_package_days_in_package),
                        R.drawable.clock_gray);
                if (Locale.getDefault().getLanguage().equals("ar")) {
                    mWidgetListBox.setListItems(daysDurationArabicArray);
                } else {
                    mWidgetListBox.setListItems(daysDurationArray);
                }
            }

            mSelectDurationLayout.setVisibility(View.GONE);
            mSelectDurationView.setVisibility(View.GONE);


        }
    };

    /**
     * Opens the package list only when the country has packages, putting prompt text in the label;
     * nextClicked then treats the label as unpicked until a row is chosen.
     */
    private View.OnClickListener selectDurationClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mDurationsList.size() != 0) {
                mSelectDurationLayout.setVisibility(View.VISIBLE);
                mSelectDurationView.setVisibility(View.VISIBLE);

                durationArrowImg.setImageResource(R.drawable.package_dropup_ic);
                mSelectedDurationTextView.setText(R.string.select_rental_duration);
                selectDurationIc.setVisibility(View.GONE);
                isDurationActive = true;
                showDurationWidget(false);
                showTimeWidget(false, false);
                // An open days widget is closed because the package is being chosen again.
                if (mDaysWidgetLayout.getVisibility() == View.VISIBLE) {
                    makeDaysInFullPackageInvisible();
                }
            }
        }
    };

    /**
     * Static nested class so it holds no reference to the activity; RoboAsyncTaskLoader injects
     * orderManager, and each loader carries its own PreOrder.
     */
    public static class FareInfoLoader extends RoboAsyncTaskLoader<ApproximatedFareInfo> {

        private PreOrder preOrder;
        @Inject
        private OrderManager orderManager;
        private String onlyFares;

        public FareInfoLoader(Context context, PreOrder preOrder, String onlyFares) {
            super(context);
            this.preOrder = preOrder;
            this.onlyFares = onlyFares;
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            // forceLoad on every start means a load runs whenever the loader starts, including
            // when the screen returns, since no result is kept here.
            forceLoad();
        }

        @Override
        public ApproximatedFareInfo loadInBackground() {
            ApproximatedFareInfo info = null;
            try {
                // Any exception is swallowed and null returned; the callbacks treat null as a
                // failed load.
                info = orderManager.getApproximatedOrderData(preOrder, onlyFares);
            } catch (Exception e) {

            }
            return info;
        }
    }

    /**
     * Callbacks of loader 1, the price of the chosen cab type shown in the confirmation panel;
     * destination is sent for p2p and for hourly when the destination widget is visible.
     */
    private LoaderManager.LoaderCallbacks<ApproximatedFareInfo> fareLoaderCallbacks = new LoaderManager.LoaderCallbacks<ApproximatedFareInfo>() {

        @Override
        public Loader<ApproximatedFareInfo> onCreateLoader(int id, Bundle args) {
            PreOrder preOrder = new PreOrder();
            preOrder.setBookingType(bookingType);
            preOrder.setOrigin(pickupWidget.getPlace());
            if (bookingType.equals("p2p")) {
                preOrder.setDestination(mDestinationWidgetView.getPlace());
            } else if (bookingType.equals("hourly") && mDestinationWidgetView.getVisibility() == View.VISIBLE) {
                preOrder.setDestination(mDestinationWidgetView.getPlace());
            }
            if (bookingType.equals("hourly")) {
                String[] arr = mSelectedDurationTextView.getText().toString().split("/");
                String packageStr = arr[0];
                if (packageStr.equals("OUTSTATION") || packageStr.equals("السفر بين المدن")) {
                    packageStr = "FULL DAY";
                }
                for (int i = 0; i < mDurationsList.size(); i++) {
                    if (mDurationsList.get(i).contains(packageStr)) {
                        packageStr = mDurationsIDList.get(i);
                        break;
                    }
                }
                preOrder.setPackageType(packageStr);

                if (packageStr.equals("FULL DAY")) {
                    String daysStr = null;

                    if (Locale.getDefault().getLanguage().equals("ar")) {
                        for (int i = 0; i < daysDurationArabicArray.length; i++) {
                            if (mWidgetListBox.getTextCenter().equals(daysDurationArabicArray[i])) {
                                daysStr = daysDurationArray[i].split(" ")[0];
                                break;
                            }
                        }
                    } else {
                        String[] arr2 = mWidgetListBox.getTextCenter().split(" ");
                        Log.d(TAG, "arr2=" + mWidgetListBox.getTextCenter());
                        daysStr = arr2[0];
                    }
                    preOrder.setDays(Integer.parseInt(daysStr));
                }
            }
            // An empty onlyFares value here, where loader 0 passes "true".
            return new FareInfoLoader(getApplicationContext(), preOrder, "");
        }

        @Override
        public void onLoadFinished(Loader<ApproximatedFareInfo> loader, ApproximatedFareInfo data) {

            if (data != null) {
                if (data.getTypes().size() > 0) {
                    ApproximatedFareForType mFareType = null;
                    for (ApproximatedFareForType info : data.getTypes()) {
                        // Without a chosen type the whole callback returns at the first entry and
                        // no price is shown.
                        if (selectedType == null) {
                            return;
                        }
                        if (info.getCategory().equals(selectedType.getCategory())) {
                            mFareType = info;
                            break;
                        }
                    }

                    if (mFareType != null) {

                        currentDate = new Date(System.currentTimeMillis());
                        String estimFareStr;
                        // Day or night cost is chosen from the type's start hours, e.g. currency
                        // "AED" with a formatted day cost of 25.5 gives "AED 25.5".
                        if (isItDayOrNight.isItDay(currentDate, mFareType.getNightStartHr(), mFareType.getDayStartHr())) {
                            estimFareStr = mFareType.getCurrency() + " " + DecimalFormating.getStringFormatted(mFareType.getApproxCostDay());

                        } else {
                            estimFareStr = mFareType.getCurrency() + " " + DecimalFormating.getStringFormatted(mFareType.getApproxCostNight());
                        }
                        Log.e(TAG, "ApproximatedFareForType onLoadFinished " + estimFareStr);
                        // The price is written only while the panel is attached; a panel already
                        // removed is left alone.
                        if (bottomBarConfirmFragment != null && bottomBarConfirmFragment.isAdded()) {
                            bottomBarConfirmFragment.setEstimatedCost(estimFareStr);
                        }
                    }
                }
            } else {
                progress.setVisibility(View.GONE);
                // On failure the cab list is rebuilt from the cached info-loader result, when
                // there is one.
                if (approximatedFareInfo != null) {
                    showBottomView(approximatedFareInfo);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<ApproximatedFareInfo> loader) {
            Log.d("thereisno1", "thereisno");
            progress.setVisibility(View.GONE);
        }

    };

    /**
     * Header tab handler: index 0 switches to p2p and index 1 to hourly, resetting the screen only
     * when the mode actually changes.
     */
    private HeaderWidget.HeaderTextClickedListener clickListener = new HeaderWidget.HeaderTextClickedListener() {

        @Override
        public void onClicked(int index) {
            if (index == 0) {
                if (!bookingType.equals("p2p")) {
                    resetBookings();
                }
                bookingType = "p2p";
                // One-screen p2p countries reload fares at once; otherwise the bottom bar gives
                // way to the submit button.
                if (p2pOneScreen) {
                    getSupportLoaderManager().restartLoader(0, null, infoLoaderCallbacks);
                } else {
                    removeBottomBar();
                }
            } else {

                if (!bookingType.equals("hourly")) {
                    resetBookings();
                }
                bookingType = "hourly";
                // Both loaders are destroyed so results still running for p2p are not delivered
                // into hourly mode.
                getSupportLoaderManager().destroyLoader(0);
                getSupportLoaderManager().destroyLoader(1);
                // bookingType must already be "hourly" here, since setPackageList does nothing in
                // other modes.
                setPackageList();

                mDurationBlocksLayout.startAnimation(Animator.getSingleInstance().getSlideRightIn(context));
                mDurationBlocksLayout.setVisibility(View.VISIBLE);
                isDurationActive = true;
                try {
                    setWidgetsActive(false, false);
                } catch (Exception ex) {
                    Log.d(TAG, "--ex=" + ex.getMessage());
                    Toast.makeText(getApplicationContext(), R.string.internal_application_error, Toast.LENGTH_SHORT).show();
                }

                removeBottomBar();
            }
        }
    };

    @Override
    public void onRideNowClicked(ApproximatedFareForType type) {
        // -1 means availability is not known yet and 0 means no cab now; hourly bookings ignore
        // the 0 case.
        int isCabAvailable = bottomBarFragment.isCabAvailableForNow(type);
        if (isCabAvailable == -1) {
            Toast.makeText(getApplicationContext(), R.string.pls_wait, Toast.LENGTH_SHORT).show();
        } else if (isCabAvailable == 0 && !bookingType.equals("hourly")) {
            Toast.makeText(getApplicationContext(), R.string.no_ride_now, Toast.LENGTH_SHORT).show();
        } else if (pickupWidget.getVisibleAddress().equals("")) {
            Toast.makeText(getApplicationContext(), R.string.pickup_blank, Toast.LENGTH_SHORT).show();
        } else if (mDestinationWidgetView.getVisibility() == View.VISIBLE && mDestinationWidgetView.getVisibleAddress().equals("")) {
            Toast.makeText(getApplicationContext(), R.string.dropup_blank, Toast.LENGTH_SHORT).show();
        } else {
            selectedType = type;
            if (bookingType.equals("p2p")) {
                addLabel();
            }
            rideNow = true;
            // Ride now asks for pickup 15 minutes from now and opens the confirmation panel with
            // the ride-now flag on.
            bottomBarConfirm(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(15), true);
        }

        // Runs whatever the outcome above, even after a message: an estimate is requested for
        // hourly without a mandatory destination, or when the visible destination differs from
        // pickup.
        if ((bookingType.equals("hourly") && !hourlyDestMandatory) || (mDestinationWidgetView.getVisibility() == View.VISIBLE && !pickupWidget.getPlace().equals(mDestinationWidgetView.getPlace()))) {
            calcEstimFare(false);
        }
    }

    @Override
    public void onRideLaterClicked(ApproximatedFareForType type) {
        // Only records the choice; the time picker result later opens the confirmation panel with
        // it.
        selectedType = type;
        rideNow = false;
    }

    @Override
    public void onCancelClicked() {
        removeLabel();
        // Returning to the cab list needs both fragments to have been built.
        if (bottomBarConfirmFragment != null && bottomBarFragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.bottombar, bottomBarFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onEstimateFareClicked() {
        if (bookingType.equals("p2p") && mDestinationWidgetView.getVisibility() != View.VISIBLE) {
            mAddDestLabel.setVisibility(View.GONE);
            mDestinationWidgetView.startAnimation(Animator.getSingleInstance().getSlideRightIn(context));
            mDestinationWidgetView.setVisibility(View.VISIBLE);
            try {
                setWidgetsActive(false, true);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.internal_application_error, Toast.LENGTH_SHORT).show();
            }
        } else if ((bookingType.equals("hourly") && !hourlyDestMandatory) || (mDestinationWidgetView.getVisibility() == View.VISIBLE) && (!pickupWidget.getPlace().equals(mDestinationWidgetView.getPlace()))) {
            calcEstimFare(false);
        }
    }

    /**
     * Builds the order from the current mode, places, package, time, profile and payment card;
     * every client call that submits or confirms uses it.
     */
    private Order createOrder() {
        Order order = new Order();
        order.setOsVersion("android");
        order.setBookingType(bookingType);
        order.setOrderMark(preferencesStorage.getTravelProfile());
        order.setPromoCode(ValidatePromoCodePopup.sPromoCode);

        ArrayList<String> temp = new ArrayList<>();
        // A chosen type sends its category; otherwise every cab model of the cached reply is sent,
        // which needs approximatedFareInfo to be set.
        if (selectedType != null) {
            temp.add(selectedType.getCategory());
        } else {
            for (ApproximatedFareForType type : approximatedFareInfo.getTypes()) {
                temp.add(type.getCabModel());
            }
        }
        order.setCabTypes(temp);
        if (pickupWidget != null) {
            order.setStartLocation(pickupWidget.getPlace());
            // The end location is only sent for p2p with the destination widget visible.
            if (bookingType.equals("p2p") && (mDestinationWidgetView.getVisibility() == View.VISIBLE)) {
                order.setEndLocation(mDestinationWidgetView.getPlace());
            }
        }
        if (bookingType.equals("hourly") && mSelectedDurationTextView != null) {
            String[] arr = mSelectedDurationTextView.getText().toString().split("/");
            String packageStr = arr[0];
            if (packageStr.equals("OUTSTATION") || packageStr.equals("السفر بين المدن")) {
                packageStr = "FULL DAY";
            }

            for (int i = 0; i < mDurationsList.size(); i++) {
                if (mDurationsList.get(i).contains(packageStr)) {
                    packageStr = mDurationsIDList.get(i);
                    break;
                }
            }
            order.setPackageType(packageStr);

            // Same day-count mapping as the loaders; parseInt again needs the days widget to show
            // a listed entry.
            if (packageStr.equals("FULL DAY")) {
                String daysStr = null;

                if (Locale.getDefault().getLanguage().equals("ar")) {
                    for (int i = 0; i < daysDurationArabicArray.length; i++) {
                        if (mWidgetListBox.getTextCenter().equals(daysDurationArabicArray[i])) {
                            daysStr = daysDurationArray[i].split(" ")[0];
                            break;
                        }
                    }
                } else {
                    String[] arr2 = mWidgetListBox.getTextCenter().split(" ");
                    Log.d(TAG, "arr2=" + mWidgetListBox.getTextCenter());
                    daysStr = arr2[0];
                }
                order.setDays(Integer.parseInt(daysStr));
            }

        }
        // The selected card's token is added when preferences hold one.
        PaymentMethod selectedPm = preferencesStorage.getSelectedCard();
        if (selectedPm != null) {
            order.setCardToken(selectedPm.getToken());
        }
        order.setRequestedPickupTime(selectedTime);
        order.setName(preferencesStorage.getName());
        order.setPhone(preferencesStorage.getPhoneNumber());
        order.setEmailId(preferencesStorage.getEmailID());
        return order;
    }

    @Override
    protected View getStepForwardView() {
        return mSubmitBtn;
    }

    @Override
    protected AutoCompleteAddressWidget getPickUpWidget() {
        return pickupWidget;
    }

    @Override
    protected AutoCompleteAddressWidget getDestinationWidgetView() {
        return mDestinationWidgetView;
    }

    @Override
    protected MapFragmentWithCenteredMarker getMapFragment() {
        return mMapFragmentWithCenteredMarker;
    }

    /**
     * A change in the days list box hides the time picker so it is chosen again afterwards.
     */
    @Override
    public void onUIChanged() {
        if (mChooseTimeLayout.getVisibility() == View.VISIBLE) {
            mChooseTimeLayout.startAnimation(Animator.getSingleInstance().getSlideRightOut(context));
            mChooseTimeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Also resets the list box so it opens inactive and closed next time.
     */
    private void makeDaysInFullPackageInvisible() {
        mDaysWidgetLayout.setVisibility(View.GONE);
        mWidgetListBox.setActiveState(false);
        mWidgetListBox.closeListBox();
    }

    /**
     * Clears the destination and hides every step widget so the new mode starts from the pickup
     * alone.
     */
    private void resetBookings() {
        mDestinationWidgetView.setPlace(null);
        if (mChooseTimeLayout.getVisibility() == View.VISIBLE) {
            mChooseTimeLayout.startAnimation(Animator.getSingleInstance().getSlideRightOut(context));
            mChooseTimeLayout.setVisibility(View.GONE);
        }
        if (mDurationBlocksLayout.getVisibility() == View.VISIBLE) {
            mDurationBlocksLayout.startAnimation(Animator.getSingleInstance().getSlideRightOut(context));
            mDurationBlocksLayout.setVisibility(View.GONE);
        }
        if (mDestinationWidgetView.getVisibility() == View.VISIBLE) {
            mDestinationWidgetView.startAnimation(Animator.getSingleInstance().getSlideRightOut(context));
            mDestinationWidgetView.setVisibility(View.GONE);

        }
        if (mDaysWidgetLayout.getVisibility() == View.VISIBLE) {
            mDaysWidgetLayout.startAnimation(Animator.getSingleInstance().getSlideRightOut(context));
            makeDaysInFullPackageInvisible();
        }
        setWidgetsActive(true, false);
    }

    /**
     * Moves the map's zoom controls up: 10 dp margins with 150 dp at the bottom, e.g. 20 and 300
     * pixels at density 2.0, applied only when the view exists with RelativeLayout parameters.
     */
    private void setZoomButtonPosition() {
        View zoomControls = mMapFragmentWithCenteredMarker.getView().findViewById(0x00000001);
        if (zoomControls != null && zoomControls.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) zoomControls.getLayoutParams();
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            int marginBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
            params.setMargins(margin, margin, margin, marginBottom);
            zoomControls.setLayoutParams(params);
        }
    }

    /**
     * After the marker animation ends, the pickup marker keeps its size but gets fixed pixel
     * margins.
     */
    private class MyAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {

            mPickUpMarkerImageView.clearAnimation();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mPickUpMarkerImageView.getWidth(), mPickUpMarkerImageView.getHeight());
            lp.setMargins(400, 700, 0, 0);
            mPickUpMarkerImageView.setLayoutParams(lp);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

    }

    /**
     * Replaces empty or null previous-location globals with an empty string.
     */
    private void simpleCheck() {
        if (TextUtils.isEmpty(previousCountry)) {
            ApiConstants.previousCountry = "";
        }
        if (TextUtils.isEmpty(ApiConstants.previousCity)) {
            ApiConstants.previousCity = "";
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives false; otherwise the network must be connected or connecting.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Stores fetched settings on the screen and the application, then reruns determineBookingFlow
     * with them.
     */
    private void getBookingSettings() {
        new GetBookingSettings(this) {
            @Override
            protected void onSuccess(BookingSettings settings) throws Exception {
                super.onSuccess(settings);
                bookingSettings = settings;
                SyneLiaApp app = (SyneLiaApp) getApplication();
                app.setBookingSettings(settings);
                determineBookingFlow();
            }
        }.execute();
    }

    /**
     * Fetches outstanding balances; onNext records the first negative one and onCompleted opens
     * the payment screen for it, e.g. values 5, -12, -3 lead to -12.
     */
    private void getOutstandings() {
        api.getOrdersApi().getOutStandings().compose(ObservableUtils.<OutStandingResponse>applyIoSchedulers()).doOnSubscribe(
                new Action0() {
                    @Override
                    public void call() {
                    }
                }
        ).doOnCompleted(new Action0() {
            @Override
            public void call() {
                Log.d("currentCurrency", currentCurrency + "/" + currentValue);
                // The payment screen opens only when a currency was recorded and the value is
                // below zero.
                if (!currentCurrency.equals("") && currentValue < 0) {
                    Intent clearIntent = new Intent(DestinationActivity.this, ClearNegotivePayActivity.class);
                    clearIntent.putExtra("currentCurrency", currentCurrency);
                    clearIntent.putExtra("currentValue", currentValue);
                    startActivity(clearIntent);
                }
            }
        }).subscribe(new NetworkSubscriber<OutStandingResponse>(this) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onNext(OutStandingResponse outStandingResponse) {
                Log.d("outstading", String.valueOf(outStandingResponse.getOutStandings().size()));
                // A negative balance of an earlier check must not outlive this reply.
                currentCurrency = "";
                currentValue = 0;
                // The else branch repeats the reset above for an empty list.
                if (outStandingResponse.getOutStandings().size() > 0) {
                    int s = outStandingResponse.getOutStandings().size();
                    for (int i = 0; i < s; i++) {
                        if (outStandingResponse.getOutStandings().get(i).getCurrentValue() < 0) {
                            currentValue = outStandingResponse.getOutStandings().get(i).getCurrentValue();
                            currentCurrency = outStandingResponse.getOutStandings().get(i).getCurrentCode();
                            break;
                        }
                    }
                } else {
                    currentCurrency = "";
                    currentValue = 0;
                }
            }
        });
    }

    /**
     * Looks at the user's orders and opens tracking for the first accepted or started one, or else
     * for the first order when it is pending; either case closes this screen.
     */
    private class CheckRunningOrders extends ApiAsyncTask<List<Order>> {

        @Inject
        private OrderManager orderManager;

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

            // No orders or a null list leaves the screen as it is.
            if (orders == null || orders.size() == 0) {
                return;
            }


            boolean foundActive = false;
            Order activeOrder = null;
            for (Order o : orders) {
                if (o.getStatus().equals("accepted") || o.getStatus().equals("started")) {
                    activeOrder = o;
                    foundActive = true;
                    break;
                }
            }

            if (foundActive) {
                Intents.openTrackingActivity(DestinationActivity.this, activeOrder.getOrderId());
                DestinationActivity.this.finish();
                return;
            }

            Order o = orders.get(0);
            if (o.getStatus().equals("pending")) {
                Intents.openTrackingActivity(DestinationActivity.this, o.getOrderId());
                DestinationActivity.this.finish();
            }


        }
    }

    /**
     * Back steps undo the last revealed widget: in p2p the time picker, destination or label; in
     * hourly the time picker, days widget or duration block; with nothing left open the screen
     * finishes.
     */
    @Override
    public void onBackPressed() {
        if (bookingType.equalsIgnoreCase("p2p")) {
            if (mChooseTimeLayout.getVisibility() == View.VISIBLE) {
                mChooseTimeLayout.startAnimation(Animator.getSingleInstance().getSlideRightOut(context));
                mChooseTimeLayout.setVisibility(View.GONE);
                try {
                    setWidgetsActive(false, true);
                } catch (Exception ex) {
                    Log.d(TAG, "5-ex=" + ex.getMessage());
                    Toast.makeText(getApplicationContext(), R.string.internal_application_error, Toast.LENGTH_SHORT).show();
                }
            } else if (mDestinationWidgetView.getVisibility() == View.VISIBLE) {
                // Clearing isDest means a new destination must be picked before the next p2p
                // estimate.
                isDest = false;
                mDestinationWidgetView.startAnimation(Animator.getSingleInstance().getSlideRightOut(context));
                mDestinationWidgetView.setVisibility(View.GONE);
                if (bottomBarConfirmFragment != null) {
                    // The price shown in the panel becomes "-" because the destination it was
                    // based on is gone.
                    bottomBarConfirmFragment.setEstimatedCost("-");
                }
                try {
                    setWidgetsActive(true, false);
                } catch (Exception ex) {
                    Log.d(TAG, "6-ex=" + ex.getMessage());
                    Toast.makeText(getApplicationContext(), R.string.internal_application_error, Toast.LENGTH_SHORT).show();
                }
            } else if (mAddDestLabel.getVisibility() == View.VISIBLE) {
                mAddDestLabel.setVisibility(View.GONE);
            } else {
                finish();
            }
        } else {
            if (mChooseTimeLayout.getVisibility() == View.VISIBLE) {
                mChooseTimeLayout.startAnimation(Animator.getSingleInstance().getSlideRightOut(context));
                mChooseTimeLayout.setVisibility(View.GONE);
                // Closing the time picker returns focus to the duration block, or to the days list
                // box when that is open.
                if (mDaysWidgetLayout.getVisibility() != View.VISIBLE) {
                    isDurationActive = true;
                    try {
                        setWidgetsActive(false, false);
                    } catch (Exception ex) {
                        Log.d(TAG, "7-ex=" + ex.getMessage());
                        Toast.makeText(getApplicationContext(), R.string.internal_application_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    mWidgetListBox.setActiveState(true);
                }
            } else if (mDaysWidgetLayout.getVisibility() == View.VISIBLE) {
                makeDaysInFullPackageInvisible();
                isDurationActive = true;
                showDurationWidget(false);
            } else if (mDurationBlocksLayout.getVisibility() == View.VISIBLE) {
                isDurationActive = false;
                mSelectDurationLayout.setVisibility(View.GONE);
                mSelectDurationView.setVisibility(View.GONE);
                isInDurationSelectionMode = false;
                selectDurationIc.setVisibility(View.VISIBLE);
                mSelectedDurationTextView.setText(R.string.select_duration);
                if (!bookingType.equals("hourly")) {
                    resetBookings();
                }
                bookingType = "hourly";
                // Loaders are destroyed and the bottom bar removed so no fare for the dropped
                // package stays on screen.
                getSupportLoaderManager().destroyLoader(0);
                getSupportLoaderManager().destroyLoader(1);
                removeBottomBar();
                try {
                    setWidgetsActive(true, false);
                } catch (Exception ex) {
                    Log.d(TAG, "8-ex=" + ex.getMessage());
                    Toast.makeText(getApplicationContext(), R.string.internal_application_error, Toast.LENGTH_SHORT).show();
                }
            } else {
                finish();
            }
        }
    }

    /**
     * Stores the pickup time, sets rideNow when it is under an hour away (40 minutes gives true,
     * 90 false) and writes the time label from isToday.
     */
    private void setSelectedTime(long time) {
        selectedTime = time;

        Log.d("currenttimelog", String.valueOf(selectedTime - System.currentTimeMillis()));
        if (selectedTime - System.currentTimeMillis() < 1000 * 3600) {
            rideNow = true;
        } else rideNow = false;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(selectedTime);
        SimpleDateFormat format = new SimpleDateFormat("dd/MMM/yyyy");
        int hr = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        String minDisplay,
                amPmDisplay;
        if (min < 10) {
            minDisplay = "0" + min;
        } else {
            minDisplay = "" + min;
        }

        // Arabic shows 24-hour time with the date in front; other languages show 12-hour time with
        // AM or PM, e.g. 13:05 becomes "1:05 PM".
        if (Locale.getDefault().getLanguage().equals("ar")) {
            String timeDisplay = hr + ":" + minDisplay;
            if (!isToday) {
                timeDisplay = format.format(time) + ", " + timeDisplay;
            } else {
                timeDisplay += " اليوم";
            }
            mTimeDisplayTextView.setText(timeDisplay);
        } else {
            amPmDisplay = (c.get(Calendar.AM_PM) == Calendar.AM) ? "AM" : "PM";
            hr = c.get(Calendar.HOUR);
            // Calendar.HOUR gives 0 for noon and midnight, shown as 12.
            if (hr == 0) {
                hr = 12;
            }
            if (min < 10) {
                minDisplay = "0" + min;
            } else {
                minDisplay = "" + min;
            }
            String timeDisplay = hr + ":" + minDisplay + " " + amPmDisplay;
            if (!isToday) {
                timeDisplay += ", " + format.format(time);
            } else {
                timeDisplay += " " + getString(R.string.today);
            }
            mTimeDisplayTextView.setText(timeDisplay);
        }
    }

    /**
     * Rounds now up to the next quarter hour with at least 5 minutes of lead: minute 10 goes to
     * :15, 11 to :30, 56 to :15 of the next hour. Lead ranges from 5 to 19 minutes before the
     * seconds are removed.
     */
    public long getSelectedTime() {
        long time = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int min = c.get(Calendar.MINUTE);
        int sec = c.get(Calendar.SECOND);
        int additionalMinutes = 0;

        if (min <= 10) {
            additionalMinutes += 15 - min;

        } else if (min <= 25) {
            additionalMinutes += 30 - min;
        } else if (min <= 40) {
            additionalMinutes += 45 - min;
        } else if (min <= 55) {
            additionalMinutes += 60 - min;
        } else if (min <= 60) {
            additionalMinutes += 75 - min;
        }

        // Subtracting the seconds lands on a whole minute, e.g. 14:07:30 plus 8 minutes less 30
        // seconds gives 14:15:00.
        time += (additionalMinutes * 60 * 1000) - (sec * 1000);
        Date today = new Date();
        Date date = new Date(time);
        // Rounding can cross midnight, e.g. 23:58 becomes 00:15 of the next day, which sets
        // isToday false.
        if (date.getDate() == today.getDate() && date.getMonth() == today.getMonth() && date.getYear() == today.getYear()) {
            isToday = true;
        } else {
            isToday = false;
        }
        return time;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Offline, only a toast is shown and no location prompt follows.
        if (!isOnline()) {
            Toast.makeText(this, R.string.toast_no_network_connection, Toast.LENGTH_LONG).show();
        } else {
            boolean networkEnabled = locationProvider.isNetworkEnabled();
            boolean gpsEnabled = locationProvider.isGpsEnabled();
            boolean noneEnabled = !networkEnabled && !gpsEnabled;
            boolean allEnabled = networkEnabled && gpsEnabled;
            // The prompt runs unless the user declined it or both the network and GPS providers
            // are on.
            if (isAskToEnableLocation && !allEnabled) {
                int title = noneEnabled ? R.string.dialog_location_disabled_title : R.string.dialog_location_not_all_enabled_title;
                int message = noneEnabled ? R.string.dialog_location_disabled_message : R.string.dialog_location_not_all_enabled_message;
                // With both off a general button text is used; with GPS on the network text is
                // used, otherwise the GPS text.
                int positive = noneEnabled
                        ? R.string.dialog_location_disabled_positive
                        : gpsEnabled ? R.string.dialog_network_disabled_positive : R.string.dialog_gps_disabled_positive;
                int negative = R.string.dialog_location_disabled_negative;
                showLocationDialog(title, message, positive, negative);
            }
        }
    }

    /**
     * Shows one location dialog at a time: the negative button stops future prompts, the positive
     * one opens location settings, and dismissing clears the guard.
     */
    private void showLocationDialog(int title, int message, int positive, int negative) {
        if (!isDialogShown) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialog);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isAskToEnableLocation = false;
                }
            });
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    locationProvider.enableLocationSettings(DestinationActivity.this);
                }
            });

            AlertDialog dialog = builder.show();
            dialog.getWindow().setBackgroundDrawableResource(R.color.white);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isDialogShown = false;
                }
            });
            isDialogShown = true;
        }
    }

    /**
     * Shown only when neither the label nor the destination widget is already visible.
     */
    private void addLabel() {
        if ((mAddDestLabel.getVisibility() != View.VISIBLE) && mDestinationWidgetView.getVisibility() != View.VISIBLE) {
            mAddDestLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always clears isDest; the destination widget is hidden only in hourly mode, and errors from
     * the widget update are only logged.
     */
    private void removeLabel() {
        isDest = false;
        if (mAddDestLabel.getVisibility() == View.VISIBLE) {
            mAddDestLabel.setVisibility(View.GONE);
        }
        if (mDestinationWidgetView.getVisibility() == View.VISIBLE && bookingType.equals("hourly")) {
            mDestinationWidgetView.setVisibility(View.GONE);
            try {
                setWidgetsActive(true, false);
            } catch (Exception ex) {
                Log.e(TAG, "ex=" + ex.getMessage());
            }
        }
    }

    /**
     * Fetches the user's unrated order, if any, and opens the driver rating screen for it.
     */
    private class CheckUnratedOrder extends ApiAsyncTask<Order> {

        @Inject
        private OrderManager orderManager;

        public CheckUnratedOrder(Context context) {
            super(context);
        }

        @Override
        public Order call() throws Exception {
            return orderManager.getUnratedOrder();
        }

        @Override
        protected void onSuccess(Order order) throws Exception {
            super.onSuccess(order);
            if (order != null) {
                Intent activityIntent = new Intent(getContext(), RateDriver.class);
                // The flags let the rating screen start from a non-activity context and clear
                // screens above an existing one.
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                activityIntent.putExtra("order", order);
                context.startActivity(activityIntent);
            }
        }
    }

    @Override
    protected void startNextActivity() {
        startBookingSummaryActivity(true);
    }

    /**
     * Receiver for the "SELECT_PAYMENT" broadcast: it stores the chosen method and card token,
     * which the confirmation panel and ride-now orders use later.
     */
    class SelectPaymentMethod extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                Log.d("selectedPayment", intent.getExtras().getString("paymentMethod"));
                selectedPayment = intent.getExtras().getString("paymentMethod");
                selectedToken = intent.getExtras().getString("card_token");
            }
        }
    }
}
