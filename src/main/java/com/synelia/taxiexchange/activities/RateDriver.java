/*
 * Shows a finished trip's summary from the injected Order in a full-width popup window, collects a
 * star rating and optional text, and sends them through DriverRateSendToServerTaskApi with this
 * activity as its FeedbackChangedListener. The rating bar listener keeps ratingNum current, and
 * the send click refuses to submit while it is still 0. Once the server task reports back, the
 * activity jumps to DestinationActivity. On first creation it also stores an inbox message for the
 * trip and marks notifications as unread.
 */
package com.synelia.taxiexchange.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.inject.Inject;
import com.synelia.entity.Feedback;
import com.synelia.entity.Order;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.api.DriverRateSendToServerTaskApi;
import com.synelia.taxiexchange.api.FeedbackChangedListener;
import com.synelia.taxiexchange.database.NotificationMessagesCreator;
import com.synelia.taxiexchange.notifications.UnreadNotificationsControl;
import com.synelia.taxiexchange.utils.SetFont;
import com.synelia.utils.DecimalFormating;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

/**
 * An activity representing a popup for rating the driver and sending feedback.
 */

@ContentView(R.layout.activity_driver_rate)
public class RateDriver extends BaseCustomerRoboActivity implements FeedbackChangedListener {

    /**
     * Set to true by saveToDb once the inbox row has been written.
     */
    private boolean saved;

    @InjectView(R.id.btn_send)
    private RelativeLayout btn_send;

    @InjectView(R.id.et_enter_improvment)
    private EditText et_enter;

    @InjectView(R.id.tv_fare)
    private TextView tv_fare;

    @InjectView(R.id.bookingTitle)
    private TextView bookingTitle;

    @InjectView(R.id.ratingBar)
    private RatingBar ratingBar;

    @InjectView(R.id.pickup_time)
    private TextView pickupTime;

    @InjectView(R.id.usedPaymentWay)
    private TextView usedPaymentWay;

    @InjectView(R.id.pickup_address)
    private TextView pickupAddress;

    @InjectView(R.id.driver_photo)
    private ImageView driverPhoto;

    @InjectView(R.id.driver_name)
    private TextView driverName;

    @InjectView(R.id.driver_car)
    private TextView driverCar;

    @InjectView(R.id.tv_recommend)
    private TextView tvRecommend;

    @InjectView(R.id.rating_close)
    private TextView ratingClose;


    @Inject
    private PreferencesStorage preferencesStorage;
    /**
     * Filled from the launching intent's "order" extra; onCreate dereferences it without a null
     * check, so callers must always supply it.
     */
    @InjectExtra("order")
    private Order order;
    /**
     * Mirrors the rating bar; 0 means no star has been chosen and blocks sending.
     */
    private float ratingNum;


    /**
     * Day of month plus short month name, using the default locale.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM");
    /**
     * 12-hour clock with an AM/PM marker, for example a 14:30 pickup reads as 02:30 PM.
     */
    private SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("hh:mm aa");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, because the content view from @ContentView is set there
        // and window features cannot be requested afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // A transparent window background lets only the layout's own shape show, so the screen
        // looks like a popup.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copying the current attributes means only width and height change below.
        params.copyFrom(getWindow().getAttributes());

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        getWindow().setAttributes(params);

        initFont();

        btn_send.setOnClickListener(sendClick);
        ratingClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ratingNum = 0f;

        ratingBar.setOnRatingBarChangeListener(ratingChanged);

        Log.e("reali", "order " + order.getActualDistanceDay()
                + " " + order.getActualDistanceNight()
                + " " + order.getActualFare());
        double s = order.getActualDistanceDay() + order.getActualDistanceNight();

        // The fare is shown with the driver's currency, so without a driver the fare is blanked
        // along with the name and car.
        if (order.getDriver() != null) {
            // The text is the currency, a space, then the actual fare formatted by
            // DecimalFormating.
            tv_fare.setText(order.getDriver().getCurrency()
                    + " "
                    + DecimalFormating.getStringFormatted(order.getActualFare()));

            driverName.setText(order.getDriver().getName());
            driverCar.setText(order.getDriver().getCar());

            // The image loads asynchronously; the avator drawable stays in place until it arrives.
            Glide.with(this)
                    .load(order.getDriver().getDriverImageLink())
                    .centerCrop()
                    .crossFade()
                    .placeholder(R.drawable.avator)
                    .into(driverPhoto);
        } else {
            tv_fare.setText("");
            driverName.setText("");
            driverCar.setText("");
        }

        // The pickup time is in seconds and is converted to milliseconds; the 1000L multiplier
        // keeps the arithmetic in long.
        pickupTime.setText(simpleDateFormat.format(order.getRequestedPickupTime() * 1000L)
                + ", "
                + simpleTimeFormat.format(order.getRequestedPickupTime() * 1000L));
        pickupAddress.setText(order.getStartLocation().getDescription());
        // When the payment method is null or empty, the text set in the layout is left as is.
        if ((order.getPaymentMethod() != null) && !order.getPaymentMethod().equals("")) {
            usedPaymentWay.setText(order.getPaymentMethod());
        }
        // The trip's inbox row, skipped as a duplicate when the end-of-trip push already stored
        // it; that push alone tells a tracking screen still open that the journey ended.
        if (savedInstanceState == null) {
            // A null savedInstanceState means first creation, so recreation after a rotation does
            // not write a second row.
            saveToDb("");
        }
    }

    private void initFont() {
        SetFont.setNeoSansCyrRegular(this, tv_fare);
        SetFont.setNeoSansCyrRegular(this, pickupTime);
        SetFont.setNeoSansCyrRegular(this, pickupAddress);
        SetFont.setNeoSansCyrRegular(this, driverName);
        SetFont.setNeoSansCyrRegular(this, driverCar);
        SetFont.setNeoSansCyrRegular(this, bookingTitle);
        SetFont.setNeoSansCyrRegular(this, usedPaymentWay);
        SetFont.setNeoSansCyrRegular(this, tvRecommend);
        SetFont.setNeoSansMedium(this, ratingClose);
        SetFont.setNeoSansCyrRegular(this, et_enter);
    }

    /**
     * Callback from DriverRateSendToServerTaskApi; the feedback argument is not used. CLEAR_TOP
     * finishes any activities above an existing DestinationActivity, including this one.
     */
    @Override
    public void onFeedbackChanged(Feedback feedback) {
        Intent i = new Intent(this, DestinationActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Stores every change, whether or not the user made it, since the fromUser flag is ignored.
     */
    private RatingBar.OnRatingBarChangeListener ratingChanged = new RatingBar.OnRatingBarChangeListener() {
        @Override
        public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
            ratingNum = v;
        }
    };

    private View.OnClickListener sendClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d("ratingNum", Float.toString(ratingNum));
            // A zero rating only shows the toast, and nothing is sent.
            if (ratingNum == 0f) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.rate_dr), Toast.LENGTH_SHORT).show();
            } else {
                saveFeedbackToServer(et_enter.getText().toString());
            }
        }
    };


    /**
     * Rating and order id go to the server as strings, for example 4.0f becomes "4.0". The
     * activity serves as both context and listener.
     */
    private void saveFeedbackToServer(String improvements) {
        DriverRateSendToServerTaskApi driverRateSendToServerTaskApi = new DriverRateSendToServerTaskApi(this, ratingNum + "", improvements, order.getOrderId() + "", this);
        driverRateSendToServerTaskApi.execute();
    }

    /**
     * The title is the string resource with the order id substituted. Passing it through
     * String.valueOf stops MessageFormat from grouping the digits, so 12345 stays "12345" instead
     * of "12,345".
     */
    private void saveToDb(String mess) {
        Date messDate = new Date();
        NotificationMessagesCreator notificationCreatorInDB = new NotificationMessagesCreator(this);
        notificationCreatorInDB.createNewMessage(MessageFormat.format(getResources().getString(R.string.notif_mess_title_finished), String.valueOf(order.getOrderId())), mess, messDate, "TRANSACTIONAL", "new_order", "", Long.toString(order.getOrderId()), "finished");

        // Flags that unread notifications exist after the new row is stored.
        UnreadNotificationsControl.setUnreadNotification(this, true);
        saved = true;
    }


}
