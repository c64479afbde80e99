/*
 * Holds the customer on a waiting screen after an order is placed, until a driver accepts, the
 * request elapses, the customer cancels, or a 90-second countdown runs out. onCreate reads the
 * Order, starts the timer and builds two broadcast receivers; onResume registers them and onPause
 * unregisters them. Each exit other than the timeout stops the timer and clears
 * isMessagingRequired before opening the next screen and finishing. While waiting, the customer
 * may pick a destination, which is sent to the server in the background.
 */
package com.synelia.taxiexchange.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.synelia.entity.Order;
import com.synelia.entity.Place;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.api.OrderManager;
import com.synelia.taxiexchange.api.cached.CachingOrderManager;
import com.synelia.taxiexchange.gcm.GcmMessageHandler;
import com.synelia.taxiexchange.utils.SetFont;
import com.synelia.taxiexchange.widgets.AutoCompleteAddressWidget;
import com.synelia.taxiexchange.widgets.HeaderWidget;
import com.synelia.widget.AddressWidget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import roboguice.inject.InjectView;
import roboguice.receiver.RoboBroadcastReceiver;
import roboguice.util.RoboAsyncTask;

public class WaitingForDriverActivity extends BaseCustomerRoboActivity implements AddressWidget.OnUserLocationLoadedListener {



    /**
     * Static copy of the current order's id, passed to onAccepted when onResume finds the status
     * already accepted.
     */
    public static long orderId;
    CountDownTimer Count;
    private Order order;
    private TextView tv_timer;
    private AutoCompleteAddressWidget mDestinationWidgetView;
    /**
     * Cleared by every exit that cancels the timer, so onFinish shows the still-searching toast
     * and opens account settings only when the wait really ran out.
     */
    private boolean isMessagingRequired = true;
    @Inject
    private OrderManager orderManager;
    @Inject
    private PreferencesStorage preferencesStorage;
    private AcceptedJourneyReceiver acceptedJourneyReceiver;
    private ElapsedJourneyReceiver elapseedJourneyReceiver;
    /**
     * Static and public, so the value outlives this instance; onCreate resets it to pending, and
     * onResume acts only on accepted or Not Accepted.
     */
    public static String orderStatus = "pending";
    public static final String FROM_WaitingForDriverActivity = "from_WaitingForDriverActivity";
    @InjectView(R.id.header)
    private HeaderWidget headerWidget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.layout_waiting_for_driver);
        // The launching intent must carry a Parcelable Order under ORDER; without it
        // getParcelableExtra returns null and the next line throws a NullPointerException.
        order = getIntent().getParcelableExtra("ORDER");
        orderId = order.getOrderId();
        orderStatus = "pending";
        tv_timer = (TextView) findViewById(R.id.tv_timer);

        mDestinationWidgetView = (AutoCompleteAddressWidget) findViewById(R.id.destination_address_timer);
        mDestinationWidgetView.setUserLocationLoadedListener(this);
        mDestinationWidgetView.setAddressBackground();
        /* 90 second countdown while waiting for a driver to accept */
        Count = new CountDownTimer(90000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Shows whole seconds left, truncated: with 45300 ms remaining the label reads 45.
                tv_timer.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // The screen finishes either way; only the message and the jump to account
                // settings depend on the flag.
                if (isMessagingRequired) {
                    Toast.makeText(WaitingForDriverActivity.this, getString(R.string.we_are_still), Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(WaitingForDriverActivity.this, AccountSettingsActivity.class);
                    startActivity(i);
                }
                finish();
            }
        };
        Count.start();
        ImageView btn_cancel = (ImageView) findViewById(R.id.iv_btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancellation runs off the UI thread; the screen closes in AsyncCancel.onSuccess,
                // not here.
                AsyncCancel asyncWork = new AsyncCancel(WaitingForDriverActivity.this);
                asyncWork.execute();
            }
        });

        /*hide search */
        LinearLayout adress = (LinearLayout)findViewById(R.id.layout_search);
        // The destination search is offered only when the order has no end location yet; choosing
        // an address there leads to onUserLocationChanged.
        if(order.getEndLocation() !=  null){
            adress.setVisibility(View.GONE);
        }

        headerWidget.initialize(this,preferencesStorage,"single_mode",false,
                new ArrayList<String>(Arrays.asList(getResources().getString(R.string.requesting))),null,null);
        setFonts();
        // Created once here but registered only while resumed, through addListeners and onPause.
        acceptedJourneyReceiver = new AcceptedJourneyReceiver();
        elapseedJourneyReceiver = new ElapsedJourneyReceiver();

    }


    @Override  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onUserLocationLoaded(Place place) {

    }

    @Override
    public void onUserLocationChanged(Place place) {
        // The local order is updated first because AsyncOrderDestinationUpdate reads the end
        // location back from this.order when it runs.
        this.order.setEndLocation(place);

        AsyncOrderDestinationUpdate destinationUpdate  = new AsyncOrderDestinationUpdate(this);
        destinationUpdate.execute();
    }

    private void addListeners() {

        // Both registrations require the sender to hold ORDER_BROADCAST_PERMISSION, so broadcasts
        // from apps without it do not reach these receivers.
        registerReceiver(acceptedJourneyReceiver,
                new IntentFilter("com.synelia.customer.ACCEPTED"), GcmMessageHandler.ORDER_BROADCAST_PERMISSION, null);
        registerReceiver(elapseedJourneyReceiver,
                new IntentFilter("com.synelia.customer.ELAPSE"), GcmMessageHandler.ORDER_BROADCAST_PERMISSION, null);

    }
    @Override
    protected void onResume() {
        super.onResume();
        addListeners();
        // Checked after registering, so a status stored while the receivers were not listening is
        // still handled; pending leaves the screen waiting.
        if(orderStatus.equals("accepted")){
            onAccepted(this,orderId);
        } else if(orderStatus.equals("Not Accepted")){
            onElapsed(this);
        }
    }

    private void onElapsed(Context context) {
        // REORDER_TO_FRONT brings an existing NotificationsActivity in the task forward instead of
        // stacking a new one.
        Intent activityIntent = new Intent(context,NotificationsActivity.class);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(activityIntent);
        isMessagingRequired = false;
        if(Count != null) {
            Count.cancel();
        }
        finish();
    }

    /**
     * The id may come from the broadcast's own order rather than the static orderId.
     */
    private void onAccepted(Context context, long orderId) {

        Intents.openTrackingActivity(context, orderId);
        isMessagingRequired = false;
        if(Count != null) {
            Count.cancel();
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must mirror addListeners in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(acceptedJourneyReceiver);
        unregisterReceiver(elapseedJourneyReceiver);
    }

    @Override
    public void onBackPressed() {

    }

    private class ElapsedJourneyReceiver extends RoboBroadcastReceiver{

        @Inject
        private NotificationManager notificationManager;

        @Override
        protected void handleReceive(Context context, Intent intent) {
            onElapsed(context);
        }
    }

    private class AcceptedJourneyReceiver extends RoboBroadcastReceiver{

        @Inject
        private NotificationManager notificationManager;

        @Override
        protected void handleReceive(Context context, Intent intent) {
            // The broadcast must carry a Parcelable Order under the lowercase key order, unlike
            // the ORDER extra read in onCreate; without it this line throws.
            final Order order = intent.getParcelableExtra("order");
            onAccepted(context, order.getOrderId());
        }
    }

    private class AsyncCancel extends RoboAsyncTask<Boolean> {

        @Inject
        private CachingOrderManager cachingOrderManager;

        public AsyncCancel(Context context) {

            super(context);

        }

        @Override
        public Boolean call() throws Exception {

            // An IOException is only printed and call still returns null, so onSuccess runs and
            // the screen closes after a network failure too.
            try {
                cachingOrderManager.cancelOrder(order, "", "");
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override

        protected void onSuccess(Boolean aBoolean) throws Exception {
            super.onSuccess(aBoolean);
            // Opens account settings, the same screen a timeout opens, then stops the timer and
            // finishes.
            Intent i = new Intent(WaitingForDriverActivity.this, AccountSettingsActivity.class);
            startActivity(i);
            if (Count != null) {
                isMessagingRequired = false;
                Count.cancel();
            }
            finish();
        }

    }


    private class AsyncOrderDestinationUpdate extends RoboAsyncTask<Boolean> {

        public AsyncOrderDestinationUpdate(Context context) {
            super(context);
        }

        @Override
        public Boolean call() throws Exception {
            // Sends the end location set by onUserLocationChanged; if this throws, onSuccess is
            // skipped and no confirmation toast appears.
            orderManager.updateOrderDestination(
                    order.getOrderId(),
                    order.getEndLocation());
            return null;
        }

        @Override
        protected void onSuccess(Boolean aBoolean) throws Exception {
            super.onSuccess(aBoolean);
            Toast.makeText(WaitingForDriverActivity.this,getString(R.string.destination_updated),Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Must run after setContentView, since every view is found by id in the inflated layout.
     */
    private void setFonts() {

        TextView timer = (TextView)findViewById(R.id.tv_timer);
        TextView web = (TextView)findViewById(R.id.textView6);
        TextView making = (TextView)findViewById(R.id.textView9);
        TextView exchange = (TextView) findViewById(R.id.bookingSubmitButton);
        TextView first = (TextView) findViewById(R.id.enterlocationfirst);
         SetFont.setNeoSansProLight(this,timer);
        SetFont.setNeoSansCyrRegular(this, web);
        SetFont.setNeoSansProLight(this, making);
        SetFont.setNeoSansProRegular(this, exchange);
        SetFont.setNeoSansCyrRegular(this, first);

    }

}
