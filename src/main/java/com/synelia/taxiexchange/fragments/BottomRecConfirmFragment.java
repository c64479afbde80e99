/*
 * Bottom confirmation bar for a ride booking, showing pickup time, fare estimate, payment method,
 * promo code and personal or business travel profile, with a confirm button that calls the
 * listener. It is created through newInstance, whose arguments onCreateView reads before
 * showBottomView binds the views and click handlers. The payment label is derived from the travel
 * profiles passed to setPaymentProfiles; choosing a profile in the dialog stores it in preferences
 * and recomputes the payment. Promo-code, payment and failure popups report back through request
 * codes handled in onActivityResult, and the promo code itself is read from a static field on
 * ValidatePromoCodePopup, which showBottomView clears.
 */
package com.synelia.taxiexchange.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.synelia.entity.Order;
import com.synelia.fare.ApproximatedFareForType;
import com.synelia.fare.ApproximatedFareInfo;
import com.synelia.models.TravelProfile;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.activities.NewCalendarAcitivity;
import com.synelia.taxiexchange.activities.PaymentActivity;
import com.synelia.taxiexchange.activities.PopupScreenNew;
import com.synelia.taxiexchange.activities.PreferencesStorage;
import com.synelia.taxiexchange.activities.ValidatePromoCodeFailedPopup;
import com.synelia.taxiexchange.activities.ValidatePromoCodePopup;
import com.synelia.taxiexchange.activities.ValidatePromoCodeSuccessPopup;
import com.synelia.taxiexchange.api.GlobalVariable;
import com.synelia.taxiexchange.database.DatabaseHelper;
import com.synelia.taxiexchange.utils.SetFont;
import com.synelia.taxiexchange.utils.UiUtils;
import com.synelia.taxiexchange.widgets.wheel.RotatebleWheelWidget;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import roboguice.fragment.RoboFragment;

public class BottomRecConfirmFragment extends RoboFragment {

    public static final String BOTTOM_BAR_PROMO = "promo";
    public static final String BOTTOM_BAR_PICKUP_TIME = "pickup_time";
    public static final String BOTTOM_BAR_CONFIRM_CAB = "confirm_cab";
    public static final String IS_RIDE_NOW_CLICKED = "is_ride_now_clicked";
    /**
     * Serves both as the request code for the promo popup and as the result code that popup
     * returns for a valid code; PROMO_IS_CANCELED is the result for the user backing out, which
     * shows no failure popup.
     */
    public static final int PROMO_IS_VALID = 887;
    public static final int PROMO_IS_CANCELED = 1000;
    public static final String TAG = BottomRecConfirmFragment.class.getSimpleName();
    AlertDialog alertDialog;
    LinearLayout promoArea;
    LinearLayout official;
    LinearLayout paymentLayout;
    TextView promoTitle;
    TextView officialTitle;
    LinearLayout fareEstimateLayout;
    LinearLayout pickupLayout;
    RelativeLayout confirmBooking;

    private TextView pickupTime;
    private TextView fareEstimate;
    private ProgressBar fareProgress;
    private LinearLayout mBottomBarConfirmContainer;
    private BottomRecFragment.OnFragmentButtonsClicked listener;
    private TextView paymentWay;
    private String payment;
    private RotatebleWheelWidget wheel;

    private String textPickupTime;
    @Inject
    private DatabaseHelper databaseHelper;
    private Order order;
    /**
     * Kept so the travel-profile dialog can recompute the payment; it starts empty, so a profile
     * switch before setPaymentProfiles is called finds no match and leaves the payment unchanged.
     */
    ArrayList<TravelProfile> travelProfiles=new ArrayList<TravelProfile>();
    @Inject
    private PreferencesStorage preferencesStorage;

    /**
     * Passed to the payment screen as the "selectedCard" extra.
     */
    private String paymentName;
    private Context context;

    /**
     * The pickup time is in epoch milliseconds, and 0 means no pickup text is set; the order
     * travels as a Parcelable under the key "order", which onCreateView reads back.
     */
    public static BottomRecConfirmFragment newInstance(ApproximatedFareInfo data, long bottomBarPickupTime, Order order, boolean isRideNowClicked) {
        BottomRecConfirmFragment bottomBarConfirmFragment = new BottomRecConfirmFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BOTTOM_BAR_CONFIRM_CAB, data);
        bundle.putLong(BOTTOM_BAR_PICKUP_TIME, bottomBarPickupTime);
        bundle.putParcelable("order",order);
        bundle.putBoolean(IS_RIDE_NOW_CLICKED,isRideNowClicked);
        bottomBarConfirmFragment.setArguments(bundle);
        return bottomBarConfirmFragment;
    }

    public void setListener(BottomRecFragment.OnFragmentButtonsClicked listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Application context, used later for intents and for loading the show animation in
        // onResume.
        context = getActivity().getApplicationContext();
        View rootView = inflater.inflate(R.layout.bottom_bar_confirmation, container, false);

        TextView pickuptime_title=(TextView)rootView.findViewById(R.id.pickuptime_title);
        TextView fareextimate_title=(TextView)rootView.findViewById(R.id.fareextimate_title);
        TextView payment_title=(TextView)rootView.findViewById(R.id.payment_title);
        promoTitle=(TextView)rootView.findViewById(R.id.promo_title);
        officialTitle=(TextView)rootView.findViewById(R.id.official_title);

        paymentWay = (TextView)rootView.findViewById(R.id.payment);
        officialTitle.setText(preferencesStorage.getTravelProfile().toUpperCase());

        SetFont.setNeoSansProMedium(getActivity(),pickuptime_title);
        SetFont.setNeoSansProMedium(getActivity(),fareextimate_title);
        SetFont.setNeoSansProMedium(getActivity(),payment_title);
        SetFont.setNeoSansRegular(getActivity(),promoTitle);
        SetFont.setNeoSansRegular(getActivity(),officialTitle);
        SetFont.setNeoSansProRegular(getActivity(), paymentWay);

        mBottomBarConfirmContainer = (LinearLayout) rootView.findViewById(R.id.bottomBarContainer);
        confirmBooking = (RelativeLayout) rootView.findViewById(R.id.bookingConfirm);
        TextView confirm = (TextView) rootView.findViewById(R.id.buttonRideNow);

        SetFont.setNeoSansProBold(getActivity(),confirm);

        confirmBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be unset, in which case confirm does nothing.
                if (listener != null) {
                    listener.onConfirmClicked();
                }
            }
        });


        /**
         * Reads the cab names, pickup time and order from the arguments.
         */
        if (getArguments() != null) {

            if (getArguments().getSerializable(BOTTOM_BAR_CONFIRM_CAB) != null) {
                List<ApproximatedFareForType> data = ((ApproximatedFareInfo) getArguments()
                        .getSerializable(BOTTOM_BAR_CONFIRM_CAB)).getTypes();

                List<String> mCabNames = new ArrayList<String>();

                for (ApproximatedFareForType type : data) {
                    mCabNames.add(type.getCabModel());

                }

            }

            // A zero pickup time leaves textPickupTime null, so the pickup field shows empty text;
            // with ride now clicked the "choose time" label replaces the stored time.
            if (getArguments().getLong(BOTTOM_BAR_PICKUP_TIME) != 0) {
                if(!getArguments().getBoolean(IS_RIDE_NOW_CLICKED)) {
                // Produces two lines, the time such as "9:05 PM", then day padded to two digits,
                // unpadded month and full year separated by slashes, in the device locale.
                SimpleDateFormat time = new SimpleDateFormat("h:mm a\ndd/M/y", Locale.getDefault());
                // java.sql.Date extends java.util.Date, so SimpleDateFormat formats it like any
                // other date.
                Date date = new Date(getArguments().getLong(BOTTOM_BAR_PICKUP_TIME));
                Log.d("hours_selected1", getArguments().getLong(BOTTOM_BAR_PICKUP_TIME) + "_");
                textPickupTime = time.format(date);
                }else{
                    textPickupTime =  getString(R.string.btn_choose_time);
                }
            }
            if(getArguments().getParcelable("order")!=null){
                order =(Order)getArguments().getParcelable("order");
            }
        }



        showBottomView(rootView);
        return rootView;
    }





    /**
     * Only sets fields and does not touch the views; the result appears when showBottomView writes
     * paymentWay, so this overload must run before the view is created to be visible. A non-empty
     * paymentMethod is used as is, and paymentMethod must not be null. Otherwise the first profile
     * whose business name equals the stored travel profile, ignoring case, gives its card text if
     * it has a non-empty card token, or "CASH"; with no match, payment keeps its earlier value.
     */
    public void setPaymentProfiles(PreferencesStorage prefs, ArrayList<TravelProfile> travelProfilesList, String paymentMethod, String cardToken) {

        this.travelProfiles=travelProfilesList;
        Log.d("travelprofileSize2",String.valueOf(travelProfilesList.size()));

        if(paymentMethod.equals("")){
            for (int i = 0; i < travelProfilesList.size(); i++) {
                if (travelProfilesList.get(i).getBusiness() != null
                        && travelProfilesList.get(i).getBusiness().equalsIgnoreCase(prefs.getTravelProfile())) {
                    if (travelProfilesList.get(i).getCustomerCardtoken() != null && !travelProfilesList.get(i).getCustomerCardtoken().equals("")) {
                        payment = travelProfilesList.get(i).getCustomerCardText();
                        paymentName = payment;
                    } else {
                        payment = "CASH";
                        paymentName = payment;
                    }
                    break;
                }
            }
        }else{
            payment=paymentMethod;
            paymentName= payment;
        }


    }

    /**
     * Same matching as the other overload but keyed by the given profile name and always
     * re-evaluated, and it writes the label directly, so the view must already exist. A card text
     * such as "VISA 1234" is shown as "visa1234"; with no matching profile, neither the field nor
     * the label changes.
     */
    public void setPaymentProfiles(String key,ArrayList<TravelProfile> travelProfilesList) {
        Log.d("travelprofileSize2", String.valueOf(travelProfilesList.size()));
        for (int i = 0; i < travelProfilesList.size(); i++) {
            if (travelProfilesList.get(i).getBusiness() != null && travelProfilesList.get(i).getBusiness().equalsIgnoreCase(key)) {
                if (travelProfilesList.get(i).getCustomerCardtoken() != null && !travelProfilesList.get(i).getCustomerCardtoken().equals("")) {
                    payment = travelProfilesList.get(i).getCustomerCardText();
                    paymentName = payment;
                    paymentWay.setText(payment.replaceAll("\\s+", "").toLowerCase());
                } else {
                    payment = "CASH";
                    paymentName = payment;
                    paymentWay.setText(payment);
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume replays the show animation on the bar container.
        startAnimation(R.anim.show);
    }

    @Override
    public void onPause() {
        super.onPause();
            // Dismisses the travel-profile dialog so it does not stay on screen over a paused
            // fragment.
            if(alertDialog!=null){
                alertDialog.dismiss();
            }
    }

    /**
     * Get The Views
     *
     * @param rootView
     */
    private void showBottomView(View rootView) {
        // Clears the static promo code shared with ValidatePromoCodePopup, so setPromo will not
        // show a code entered on an earlier screen.
        ValidatePromoCodePopup.sPromoCode="";
        fareProgress = (ProgressBar) rootView.findViewById(R.id.progressBar);

        fareEstimate = (TextView) rootView.findViewById(R.id.fare_estimate);
        SetFont.setNeoSansProRegular(getActivity(),fareEstimate);
        pickupTime = (TextView) rootView.findViewById(R.id.pickup_time);

        pickupLayout = (LinearLayout)rootView.findViewById(R.id.pickup_layout);
        fareEstimateLayout = (LinearLayout)rootView.findViewById(R.id.fare_estimate_layout);

        paymentLayout =(LinearLayout)rootView.findViewById(R.id.payment_layout);
        promoArea=(LinearLayout)rootView.findViewById(R.id.promoarea);
        official=(LinearLayout)rootView.findViewById(R.id.official);

        promoArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup's result returns to onActivityResult under request code
                // PROMO_IS_VALID.
                startActivityForResult(new Intent(context,ValidatePromoCodePopup.class).putExtra("order",order), PROMO_IS_VALID);
            }
        });

        official.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoPicker();
            }
        });
        paymentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 68; a result code of 432 from the payment screen triggers the
                // cash-only alert in onActivityResult.
                startActivityForResult(new Intent(context, PaymentActivity.class).putExtra("key", 3).putExtra("finishOnSelectMethod", true).putExtra("selectedCard", paymentName), 68);
            }
        });

        fareEstimateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the confirm button there is no null check, so setListener must have been
                // called before this is tapped.
                listener.onEstimateFareClicked();
            }
        });

        pickupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("pickup_time_clicked","pickup_time_clicked");
                Intent calendarIntent = new Intent(context, NewCalendarAcitivity.class);
                // Started through the host activity, so the result for request code 14 goes to
                // that activity's onActivityResult rather than being handled in this fragment.
                getActivity().startActivityForResult(calendarIntent, 14);
            }
        });

        SetFont.setNeoSansProRegular(getActivity(),pickupTime);
        pickupTime.setText(textPickupTime);
        // Card names are shown with whitespace removed and in lowercase, while "CASH" is shown
        // unchanged; a null payment gives an empty label.
        if(payment!=null&&!payment.equalsIgnoreCase("CASH")) {
            paymentWay.setText(payment.replaceAll("\\s+", "").toLowerCase());
        }else {
            paymentWay.setText(payment);
        }

    }

    public void showPhotoPicker(){

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        View dialogView = inflater.inflate(R.layout.select_travel_method, null);
        dialogBuilder.setView(dialogView);

        alertDialog = dialogBuilder.create();
        WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();

        // Anchors the dialog bottom-left and lifts it by the confirm button's height, so it sits
        // just above that button; the height is 0 if the button has not been laid out yet.
        wmlp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        wmlp.x = 0;   //x position
        wmlp.y = confirmBooking.getHeight() ;   //y position
        alertDialog.setCanceledOnTouchOutside(true);

        alertDialog.show();

        TextView travelMethod=(TextView)dialogView.findViewById(R.id.travel_method);
        TextView personalTravel=(TextView)dialogView.findViewById(R.id.personal);
        TextView businessTravel=(TextView)dialogView.findViewById(R.id.business);

        final ImageView personalIcon=(ImageView)dialogView.findViewById(R.id.travel_personal_ic);
        final ImageView businessIcon=(ImageView)dialogView.findViewById(R.id.travel_business_ic);

        // Any stored profile other than the personal label marks business as selected.
        if(preferencesStorage.getTravelProfile().equalsIgnoreCase(getResources().getString(R.string.travel_personal_method))) {
            personalIcon.setVisibility(View.VISIBLE);
            businessIcon.setVisibility(View.GONE);
        }else{
            personalIcon.setVisibility(View.GONE);
            businessIcon.setVisibility(View.VISIBLE);
        }

        SetFont.setNeoSansRegular(getActivity(), travelMethod);
        SetFont.setNeoSansRegular(getActivity(), personalTravel);
        SetFont.setNeoSansRegular(getActivity(), businessTravel);

        personalTravel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                officialTitle.setText(getResources().getString(R.string.travel_personal_method));

                preferencesStorage.storeTravelProfile(getResources().getString(R.string.travel_personal_method));
                personalIcon.setVisibility(View.VISIBLE);
                businessIcon.setVisibility(View.GONE);

                // Recomputes the payment for the new profile from the list given to
                // setPaymentProfiles.
                setPaymentProfiles(getResources().getString(R.string.travel_personal_method),travelProfiles);

            }
        });

        businessTravel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                officialTitle.setText(getResources().getString(R.string.travel_business_method));

                preferencesStorage.storeTravelProfile(getResources().getString(R.string.travel_business_method));
                personalIcon.setVisibility(View.GONE);
                businessIcon.setVisibility(View.VISIBLE);

                setPaymentProfiles(getResources().getString(R.string.travel_business_method),travelProfiles);
            }
        });

    }

    private void startAnimation(int showAnimation) {
        Animation anim = AnimationUtils.loadAnimation(context, showAnimation);
        mBottomBarConfirmContainer.startAnimation(anim);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + (data != null));
        // RESULT_CANCELED is treated as a failed validation and opens the failure popup, while
        // PROMO_IS_CANCELED closes quietly.
        if (requestCode == PROMO_IS_VALID && (resultCode == Activity.RESULT_CANCELED || resultCode == PROMO_IS_VALID||resultCode==PROMO_IS_CANCELED)) {

            if (resultCode == PROMO_IS_VALID) {
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("title")) {
                    showPromoSuccessAlert(data.getExtras().getString("title"));
                }
                // Runs even without a "title" extra, because the code is read from the static
                // field, not from the intent.
                setPromo();
            } else {
                if(resultCode!=PROMO_IS_CANCELED){
                    // The failure popup starts with request code 1100; if it returns 1100, the
                    // branch below reopens the promo popup, so the user can retry.
                    showPromoFailAlert();
                }
            }
        }else if (requestCode == 68 && resultCode == 432) {
            showAlert(getString(R.string.cash_only));
        }else if (requestCode == 1100 && resultCode == 1100) {
            startActivityForResult(new Intent(context, ValidatePromoCodePopup.class).putExtra("order",order), PROMO_IS_VALID);
        }
    }

    /**
     * Picks the payment text from global settings: cash when the default way is "cash" and
     * wheelpayment is 100, or whenever wheelpayment is 0; otherwise the global default payment
     * name. The text is written as is, without the lowercase compaction used for cards elsewhere.
     */
    private void setPayment() {
        if (GlobalVariable.defaultpaymentway.equals("cash") && GlobalVariable.wheelpayment == 100) {
            payment = getString(R.string.cash);
        }else{
            if (GlobalVariable.wheelpayment == 0) {
                payment=getString(R.string.cash);
            } else {
                payment=GlobalVariable.defaultpayment;
            }
        }
        paymentWay.setText(payment);
        Log.d("showpaymentmethod",payment) ;

    }

    private void showPromoFailAlert() {
        Intent failIntent = new Intent(getActivity(), ValidatePromoCodeFailedPopup.class);
        startActivityForResult(failIntent,1100);
    }

    private void showPromoSuccessAlert(String promoText) {
        Intent successIntent = new Intent(getActivity(), ValidatePromoCodeSuccessPopup.class);
        successIntent.putExtra("title", promoText);
        startActivity(successIntent);
        // Hides the keyboard left open from code entry once the success popup is launched.
        UiUtils.hideKeyboard(getActivity(), getView());
    }

    private void showAlert(String text) {
        Intent alertIntent = new Intent(getActivity(), PopupScreenNew.class);
        alertIntent.putExtra("message", text);
        startActivity(alertIntent);
    }

    private void setPromo() {		//Set promo code to screen
        // A null or empty code keeps the existing promo title.
        if (!TextUtils.isEmpty(ValidatePromoCodePopup.sPromoCode)) {
            promoTitle.setText(ValidatePromoCodePopup.sPromoCode);
        }
    }

    public void showEstimatedCostProgress() {
        // The null check lets callers invoke this before the view exists, in which case nothing
        // happens.
        if (fareProgress != null) {
            fareProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * No null check, so this must run after onCreateView; it hides the spinner shown by
     * showEstimatedCostProgress before writing the fare.
     */
    public void setEstimatedCost(String estimatedCost) {
        fareProgress.setVisibility(View.GONE);
        Log.d("fare_view",estimatedCost);
        fareEstimate.setText(estimatedCost);
    }
}
