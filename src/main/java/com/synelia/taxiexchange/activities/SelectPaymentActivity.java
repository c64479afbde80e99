/*
 * Lets the user pick a saved payment card, or open a card-entry widget, and then pay either a set
 * amount or a package. onCreate reads the amount, currency and package id from the intent extras,
 * fills the list with only the add-card entry, and then loads the customer's saved methods. onNext
 * rebuilds the methods list and doOnCompleted pushes it to the adapter. Saving a row records its
 * index and token. The pay button sends a package request when a package id is present and a
 * manual request otherwise, then opens a success or failure screen based on the returned status. A
 * "FINISH_ACTIVITY" broadcast closes the screen.
 */
package com.synelia.taxiexchange.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.synelia.api2.Api;
import com.synelia.async.NetworkSubscriber;
import com.synelia.models.CustomerPaymentMethod;
import com.synelia.models.WalletRequestByManual;
import com.synelia.models.WalletRequestByPlan;
import com.synelia.models.WalletResponseByRequest;
import com.synelia.navigation.MyLocationProvider;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.adapters.PaymentMethodAdapter;
import com.synelia.taxiexchange.utils.SetFont;
import com.synelia.taxiexchange.widgets.HeaderWidget;
import com.synelia.taxiexchange.widgets.PaymentWidget;
import com.synelia.taxiexchange.widgets.nonscrollablelistview.ExpandableListView;
import com.synelia.utils.ObservableUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.functions.Action0;

@ContentView(R.layout.activity_select_payment)
public class SelectPaymentActivity extends BaseActivity {

    @InjectView(R.id.header)
    private HeaderWidget headerWidget;

    @Inject
    MyLocationProvider myLocationProvider;
    @Inject
    private Api api;

    @Inject
    private PreferencesStorage preferencesStorage;

    @InjectView(R.id.loading)
    private ProgressBar loading;

    @InjectView(R.id.payment_methods)
    private ExpandableListView paymentsMethodList;

    private PaymentMethodAdapter adapter;

    @InjectView(R.id.total_payment_title)
    private TextView totalPaymentTitle;

    @InjectView(R.id.payment_widget)
    private PaymentWidget paymentWidget;

    @InjectView(R.id.select_payment_firstPage)
    private RelativeLayout selectPaymentFirstPage;

    @InjectView(R.id.payment_select_title)
    private TextView paymentSelectTitle;

    @InjectView(R.id.pay_button)
    private TextView payButton;


    /**
     * The rows shown in the list: the customer's saved methods in server order, with ADD_CARD
     * appended after them. The add-card click check depends on ADD_CARD being the last element.
     */
    private List<CustomerPaymentMethod> methods;

    /**
     * Built in onCreate from two empty strings and the localized add-card label. The same instance
     * is re-appended after every load, so it stays the final row.
     */
    private CustomerPaymentMethod ADD_CARD;

    /**
     * Read from the "amount" extra. It is shown in the title and sent only with the manual
     * request.
     */
    private int amount = 0;

    private String publicCurrency = "";

    /**
     * Set by the save handler from the chosen row's token, and empty until a row is saved.
     */
    private String cardToken = "";

    /**
     * Picks the request type at pay time: a null or empty value means a manual payment, anything
     * else means a package payment.
     */
    private String packageId = "";

    /**
     * The index in methods of the saved row. -1 means nothing is chosen yet, and the pay button
     * then only shows a toast.
     */
    private int selectedStatus = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        headerWidget.initialize(this,
                preferencesStorage,
                "single_mode",
                true,
                new ArrayList<String>(Arrays.asList(getResources().getString(R.string.payment_select))), null, null);

        // The launching intent must carry extras. The currency and package id may be absent, and a
        // null package id falls through to the manual request.
        amount = getIntent().getExtras().getInt("amount");
        publicCurrency = getIntent().getExtras().getString("currency");
        packageId = getIntent().getExtras().getString("package_id");

        // Must exist before init(), which puts it into methods as the only initial row.
        ADD_CARD = new CustomerPaymentMethod("", "", getResources().getString(R.string.add_credit_card));
        adapter = new PaymentMethodAdapter(this);

        // Appends the amount to the layout's own title text. For example, a title "Total" with
        // amount 150 becomes "Total : 150".
        totalPaymentTitle.setText(totalPaymentTitle.getText().toString()+" : "+amount);


        // The order matters: init needs adapter and ADD_CARD, and paymentMethodList writes into
        // the methods list that init creates.
        init();

        initFont();

        paymentMethodList();


        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("cardtoken", String.valueOf(amount)+"/"+ String.valueOf(publicCurrency));
                if (selectedStatus == -1) {
                    Toast.makeText(SelectPaymentActivity.this, getResources().getString(R.string.select_payment_method), Toast.LENGTH_SHORT).show();
                } else {
                    // For example, package id "p1" sends the plan request with currency, token and
                    // "p1". A null or "" package id sends currency, token and amount instead.
                    if (packageId!= null && !packageId.equals(""))
                        walletPlanRequestResult();
                    else
                        walletManualRequestResult();
                }
            }
        });

        // Registered here and unregistered in onDestroy, so the pairing follows the activity's
        // lifetime.
        activityFinishReceiver = new ActivityFinishReceiver();
        registerReceiver(activityFinishReceiver, new IntentFilter("FINISH_ACTIVITY"));
    }


    /**
     * Seeds the list with the add-card row and attaches the adapter's two callbacks before the
     * adapter is set on the list view.
     */
    private void init(){
        methods = new ArrayList<>();
        methods.add(ADD_CARD);
        // This handler will callback when user clicks on "Save" button
        Handler.Callback hc_save = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Click handler for "Save" button is here.
                Log.d("reali_save", "handleMessage = " + msg.what);
                // msg.what carries the row's position, which is used directly as an index into
                // methods.
                selectedStatus = msg.what;
                cardToken = methods.get(msg.what).getToken();
                // Redraws the list with the chosen row marked as checked.
                refreshPaymentMethodList(msg.what);
                // Returning false lets the Handler's own handleMessage run after this callback.
                return false;
            }
        };

        // Until the network load finishes, the only row is the add-card entry.
        adapter.addAll(methods);

        adapter.setOnSaveClickedHandler(new Handler(hc_save));

        adapter.setOnButtonClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // ADD_CARD is the last row. For example, with two saved cards at positions 0 and
                // 1, position 2 opens the card-entry widget.
                if (position == methods.size() - 1) {


                    // Hides the selection page and shows the widget in its place, then initializes
                    // the widget and clears its cache.
                    selectPaymentFirstPage.setVisibility(View.GONE);
                    paymentWidget.setVisibility(View.VISIBLE);
                    paymentWidget.initialize(SelectPaymentActivity.this, preferencesStorage, myLocationProvider);

                    paymentWidget.clearCache();

                }
            }
        });

        paymentsMethodList.setAdapter(adapter);

    }

    /**
     * Reloads payment methods list with current adapter's values
     */
    private void refreshPaymentMethodList(int checked) {
        adapter.clear();
        adapter.addAll(methods);
        adapter.checkedSetting(checked);
        adapter.notifyDataSetChanged();
        paymentsMethodList.setAdapter(adapter);
    }

    /**
     * Swaps the views back and reloads the methods from the server, so the list reflects the
     * current saved cards.
     */
    public void hidePaymentWidget(){
        paymentWidget.setVisibility(View.GONE);
        selectPaymentFirstPage.setVisibility(View.VISIBLE);
        paymentMethodList();

    }

    /**
     * Loads the customer's payment methods and appends the "add card" entry
     */
    final private void paymentMethodList() {
        // The progress bar shows on subscribe and hides on completion or error. The adapter is
        // refilled only on completion, after onNext has rebuilt methods.
        api.getOrdersApi()
                .getCustomerPaymentMethod()
                .compose(ObservableUtils.<List<CustomerPaymentMethod>> applyIoSchedulers())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showProgress();
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        hideProgress();
                        adapter.clear();
                        adapter.addAll(methods);
                        adapter.notifyDataSetChanged();
                        paymentsMethodList.setAdapter(adapter);
                    }
                })
                .subscribe(new NetworkSubscriber<List<CustomerPaymentMethod>>(this){

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // After an error, methods and the adapter keep their earlier contents.
                        hideProgress();
                    }
                    @Override
                    public void onNext(List<CustomerPaymentMethod> paymentMethods) {
                        // Replaces the contents of methods in place. The adapter still shows the
                        // old rows until doOnCompleted refills it.
                        methods.clear();
                        for (int i = 0; i < paymentMethods.size(); i++) {
                            methods.add(paymentMethods.get(i));
                        }
                        // Keeps the add-card entry last, which the click listener in init relies
                        // on.
                        methods.add(ADD_CARD);
                    }
                });
    }


    final private void walletManualRequestResult() {
        // The manual payload is the selected card token, the currency and the amount from the
        // extras.
        WalletRequestByManual walletRequestByManual = new WalletRequestByManual(cardToken, publicCurrency, amount);
        api.getOrdersApi()
                .walletReponseByManual(walletRequestByManual)
                .compose(ObservableUtils.<WalletResponseByRequest> applyIoSchedulers())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showProgress();
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        hideProgress();
                    }
                })
                .subscribe(new NetworkSubscriber<WalletResponseByRequest>(this){

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideProgress();
                    }
                    @Override
                    public void onNext(WalletResponseByRequest walletResponseByRequest) {
                        Log.d("cardtoken", walletResponseByRequest.getOrder_id());
                        // Only the status "paid" leads to the success screen, carrying the order,
                        // price, currency, credit and email. Any other status opens the failure
                        // screen with just the order id.
                        if (walletResponseByRequest.getStatus().equals("paid")){
                            Intent i = new Intent(SelectPaymentActivity.this, PaymentSuccessActivity.class);
                            i.putExtra("orderId", walletResponseByRequest.getOrder_id());
                            i.putExtra("price", walletResponseByRequest.getPrice());
                            i.putExtra("currency", walletResponseByRequest.getCurrency());
                            i.putExtra("credited", walletResponseByRequest.getCredit());
                            i.putExtra("email", walletResponseByRequest.getEmail());

                            startActivity(i);
                        } else {
                            Intent i = new Intent(SelectPaymentActivity.this, PaymentFailActivity.class);
                            i.putExtra("orderId", walletResponseByRequest.getOrder_id());

                            startActivity(i);
                        }

                    }
                });
    }

    final private void walletPlanRequestResult() {
        // The package payload carries the currency, the card token and the package id. The amount
        // is not sent.
        WalletRequestByPlan walletRequestByPlan = new WalletRequestByPlan(publicCurrency, cardToken, packageId);
        api.getOrdersApi()
                .walletReponseByPlan(walletRequestByPlan)
                .compose(ObservableUtils.<WalletResponseByRequest> applyIoSchedulers())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showProgress();
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        hideProgress();
                    }
                })
                .subscribe(new NetworkSubscriber<WalletResponseByRequest>(this){

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideProgress();
                    }
                    @Override
                    public void onNext(WalletResponseByRequest walletResponseByRequest) {
                        Log.d("cardtoken", walletResponseByRequest.getOrder_id());

                        if (walletResponseByRequest.getStatus().equals("paid")){
                            Intent i = new Intent(SelectPaymentActivity.this, PaymentSuccessActivity.class);
                            i.putExtra("orderId", walletResponseByRequest.getOrder_id());
                            i.putExtra("price", walletResponseByRequest.getPrice());
                            i.putExtra("currency", walletResponseByRequest.getCurrency());
                            i.putExtra("credited", walletResponseByRequest.getCredit());
                            i.putExtra("email", walletResponseByRequest.getEmail());
                            startActivity(i);
                        } else {
                            Intent i = new Intent(SelectPaymentActivity.this, PaymentFailActivity.class);
                            i.putExtra("orderId", walletResponseByRequest.getOrder_id());
                            startActivity(i);
                        }

                    }
                });
    }

    /**
     * Created and registered in onCreate, and released in onDestroy.
     */
    ActivityFinishReceiver activityFinishReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(activityFinishReceiver);
    }


    private void initFont(){
        SetFont.setNeoSansMedium(this, totalPaymentTitle);
        SetFont.setNeoSansRegular(this, paymentSelectTitle);
        SetFont.setNeoSansRegular(this, payButton);
    }

    private void showProgress() {
        loading.setVisibility(View.VISIBLE);
    }
    private void hideProgress() {
        loading.setVisibility(View.GONE);
    }

    /**
     * Closes this activity on any broadcast with the "FINISH_ACTIVITY" action.
     */
    class ActivityFinishReceiver extends BroadcastReceiver {

        @Override

        public void onReceive(Context context, Intent intent) {
            Log.d("finishactivity", "finishactivity");
            finish();
        }

    }
}
