/*
 * Lets the user manage how they pay: a main list of saved cards with card and redeem sub-views, a
 * redeem-only view, or direct card entry, depending on the launch extras and booking settings. In
 * the main list, the widget sends GO_CARD, GO_REDEEM or GET_CARDS messages to a Handler built in
 * onCreate. GET_CARDS and onActivityResult lead to getCards, which fetches the user's cards,
 * stores them in PreferencesStorage and gives the marked list back to the main widget. The static
 * getCards flag must be true for that fetch to run, and a successful fetch clears it. A
 * "FINISH_ACTIVITY" broadcast, such as the one PaymentFailActivity sends on retry, reloads the
 * wallets while the main view is registered.
 */
package com.synelia.taxiexchange.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.google.inject.Inject;
import com.synelia.api2.Api;
import com.synelia.async.NetworkSubscriber;
import com.synelia.entity.PaymentMethod;
import com.synelia.models.TravelProfile;
import com.synelia.models.TravelProfileRequest;
import com.synelia.navigation.MyLocationProvider;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.SyneLiaApp;
import com.synelia.taxiexchange.api.BookingSettings;
import com.synelia.taxiexchange.api.payment.GetMyCardsTask;
import com.synelia.taxiexchange.data.serverResponce;
import com.synelia.taxiexchange.widgets.HeaderWidget;
import com.synelia.taxiexchange.widgets.PaymentMainWidget;
import com.synelia.taxiexchange.widgets.PaymentRedeemWidget;
import com.synelia.taxiexchange.widgets.PaymentWidget;
import com.synelia.utils.ObservableUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.functions.Action0;

@ContentView(R.layout.activity_payment)
public class PaymentActivity extends BaseActivity {
    /**
     * Message codes from the main widget's Handler; GET_CARDS is also the "key" extra value that
     * opens the full payment-method flow.
     */
    public static final int GO_CARD = 1;
    public static final int GO_REDEEM = 2;
    public static final int GET_CARDS = 3;
    /**
     * Static, so it is shared by every instance; getCards(boolean) fetches only while this is
     * true, and a successful fetch resets it.
     */
    public static boolean getCards = false;
    private static final String TAG = "PaymentActivity";
    RefreshActivity refreshActivity;
    @InjectView(R.id.header)
    private HeaderWidget headerWidget;
    @InjectView(R.id.payment_widget)
    private PaymentWidget payWidget;
    @InjectView(R.id.payment_redeem_widget)
    private PaymentRedeemWidget payWidgetRedeem;
    @InjectView(R.id.payment_main_widget)
    private PaymentMainWidget payMainWidget;
    @InjectView(R.id.progressBar3)
    private ProgressBar progressBar;
    /**
     * Launch options, read only in the GET_CARDS branch; selectedCard becomes null when that extra
     * is absent, which getCards handles separately.
     */
    private boolean finishOnSelectMethod = false;
    private boolean comeFromTravel = false;
    private String selectedCard = "";
    @Inject
    private PreferencesStorage preferencesStorage;
    @Inject
    MyLocationProvider myLocationProvider;
    @Inject
    private Api api;
    /**
     * True while the card or redeem sub-view is shown over the main list, so that Back returns to
     * the list instead of closing.
     */
    public boolean opened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        final Bundle extras = getIntent().getExtras();

        headerWidget.setPreferencesStorage(preferencesStorage);
        // getInt gives 0 when "key" is missing, so such launches fall through to the "save" or
        // register branches.
        if (extras != null && extras.getInt("key") == GET_CARDS) {
            finishOnSelectMethod = extras.getBoolean("finishOnSelectMethod");
            comeFromTravel = extras.getBoolean("comeFromTravel");
            selectedCard = extras.getString("selectedCard");
            final SyneLiaApp app = (SyneLiaApp) getApplication();
            final BookingSettings bookingSettings = app.getBookingSettings();
            boolean isCreditCardAllowed = false;

            // One booking setting that allows credit cards is enough; an empty list leaves the
            // flag false and leads to the redeem-only path.
            for (int i=0; i < bookingSettings.mBookingSettingsList.size(); i++){
                if (bookingSettings.mBookingSettingsList.get(i).isCreditCardAllowed()){
                    isCreditCardAllowed = true;
                    break;
                }
            }

            if (isCreditCardAllowed){
                // Switches between the card, redeem and main payment views
                final Handler.Callback addCardOpenedListener = new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        if (message.what == GO_CARD) {
                            payMainWidget.setVisibility(View.GONE);
                            payWidgetRedeem.setVisibility(View.GONE);
                            payWidget.setVisibility(View.VISIBLE);
                            // The card widget is initialized and its cache cleared each time it
                            // opens, so it starts empty on every visit.
                            payWidget.initialize(PaymentActivity.this, preferencesStorage, myLocationProvider);
                            payWidget.clearCache();
                            opened = true;
                        } else if (message.what == GO_REDEEM) {
                            payWidget.setVisibility(View.GONE);
                            payMainWidget.setVisibility(View.GONE);
                            payWidgetRedeem.setVisibility(View.VISIBLE);
                            payWidgetRedeem.initialize(PaymentActivity.this, preferencesStorage);
                            opened = true;
                        } else if (message.what == GET_CARDS) {
                            getCards();
                        }
                        // Returning false also lets the Handler's own handleMessage run, and a
                        // plain Handler does nothing there.
                        return false;
                    }
                };

                payWidget.setVisibility(View.GONE);
                payWidgetRedeem.setVisibility(View.GONE);
                payMainWidget.setVisibility(View.VISIBLE);

                // The Handler wraps the callback above, so the main widget switches views by
                // sending one of the three message codes.
                payMainWidget.initialize(this, preferencesStorage, finishOnSelectMethod, comeFromTravel, new Handler(addCardOpenedListener));

                headerWidget.setPaymentMainWidget(payMainWidget);
                // The "FINISH_ACTIVITY" broadcast refreshes the wallets of this main view.
                refreshActivity = new RefreshActivity();
                registerReceiver(refreshActivity, new IntentFilter("FINISH_ACTIVITY"));
                if (finishOnSelectMethod)
                    headerWidget.initialize(this, preferencesStorage, "single_mode",
                            true, new ArrayList<String>(Arrays.asList(getResources().getString(
                                    R.string.payments_title))), null, null);
                else {
                    headerWidget.initialize(this, preferencesStorage, "single_mode",
                            true, new ArrayList<String>(Arrays.asList(getResources().getString(
                                    R.string.payments_title))), null, null);
                }
            }else {
                if (finishOnSelectMethod) {
                    // With no card payment allowed and a selection expected, the caller gets
                    // result code 432 and the screen closes before any view is set up.
                    setResult(432);
                    this.finish();
                    return;
                } else {
                    // Otherwise only the redeem view is shown, and its header is built with false
                    // where the other branches pass true.
                    payWidget.setVisibility(View.GONE);
                    payMainWidget.setVisibility(View.GONE);
                    payWidgetRedeem.setVisibility(View.VISIBLE);
                    payWidgetRedeem.initialize(this, preferencesStorage);
                    headerWidget.setPaymentRedeemWidget(payWidgetRedeem);
                    headerWidget.initialize(this, preferencesStorage, "single_mode",
                            false, new ArrayList<String>(Arrays.asList(getResources().getString(
                                    R.string.payments_title))), null, null);
                }

            }


        } else if (extras != null && extras.getBoolean("save", false)) {
            // A "save" launch goes straight to card entry under the payments title; any other
            // launch uses the register title.
            headerWidget.initialize(this, preferencesStorage, "single_mode", true,
                    new ArrayList<String>(Arrays.asList(getResources().getString(
                            R.string.payments_title))), null, null);
            payWidget.initialize(this, preferencesStorage, myLocationProvider);
        } else {
            headerWidget.initialize(this, preferencesStorage, "single_mode", true,
                    new ArrayList<String>(Arrays.asList(getResources().getString(R.string.register_title))), null, null);
            payWidget.initialize(this, preferencesStorage, myLocationProvider);
        }
    }

    @NonNull
    public PaymentMainWidget getPayMainWidget() {
        return payMainWidget;
    }

    @Override
    public void onBackPressed() {
        // Hides the sub-view and goes back to the main list without finishing.
        if (opened) {
            payWidget.setVisibility(View.GONE);
            payWidgetRedeem.setVisibility(View.GONE);
            payMainWidget.setVisibility(View.VISIBLE);
            opened = false;
        } else {
            finish();
            // Arabic layouts run right to left, so the exit animation is mirrored.
            if (Locale.getDefault().getLanguage().equals("ar")) {
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } else {
                overridePendingTransition(R.anim.left_in,
                        R.anim.right_out);
            }
        }

    }

    /**
     * Logs the current selection, then fetches only if the static flag was set beforehand.
     */
    public void getCards() {

        if (comeFromTravel) {
            Log.d("fromprofile", "Yes" + selectedCard);
        } else
            Log.d("fromprofile", "No" + selectedCard);
        getCards(getCards);
    }

    /**
     * The parameter hides the static field, so the value passed in decides whether the network
     * task starts.
     */
    public void getCards(boolean getCards) {
        if (getCards) {
            new GetMyCardsTask(this) {
                @Override
                protected void onSuccess(serverResponce res) throws Exception {
                    super.onSuccess(res);

                    Log.e("reali", res.getStatusCode() + "_ _");
                    // Stored cards are cleared first, so any card the server no longer returns is
                    // dropped instead of kept.
                    preferencesStorage.deleteAllCards();
                    String name;
                    List<PaymentMethod> methods = new ArrayList<PaymentMethod>();

                    // The response body must be a JSON array of card objects; any other body makes
                    // the constructor throw JSONException.
                    JSONArray jsonArray_cards = new JSONArray(res.getText());

                    // Cards are persisted in both flows; only outside the travel flow is the
                    // server default selected.
                    if (!comeFromTravel) {

                        for (int i = 0; i < jsonArray_cards.length(); i++) {

                            JSONObject card = (JSONObject) jsonArray_cards.get(i);
                            String token = card.getString("token");
                            String last4 = card.getString("last4");
                            String brand = card.getString("brand");
                            boolean selected = card.getBoolean("default_card");
                            // For example, brand "visa" and last4 "4242" give "VISA - 4242", the
                            // name stored and shown for the card.
                            name = brand.toUpperCase() + " - " + last4;

                            Log.e("reali", name);

                            preferencesStorage.addCard(token, name);
                            // The server's default card becomes the stored selection.
                            if (selected) {
                                preferencesStorage.setSelectedCard(token);
                            }

                            String comparingBrand, comparedBrand, comparefirst, comparesecond;

                            // Comparison drops all whitespace and ignores case: a selectedCard of
                            // "Visa - 4242" becomes "Visa-4242", which matches "VISA-4242", so
                            // that card is added marked true.
                            if (selectedCard != null) {


                                comparingBrand = selectedCard.replaceAll("\\s+", "");
                                comparedBrand = name.replaceAll("\\s+", "");

                                if (comparedBrand.equalsIgnoreCase(comparingBrand)) {
                                    methods.add(new PaymentMethod(2, name, token, true));

                                } else {
                                    methods.add(new PaymentMethod(2, name, token, false));

                                }


                            } else {
                                // Without a passed selection, the card saved for the current
                                // travel profile ("personal" or "business") is used when it is not
                                // empty; otherwise the stored travel card name is used.
                                if (preferencesStorage.getTravelProfile().equalsIgnoreCase("personal") && !preferencesStorage.getTravelPersonal().equals("")) {
                                    comparefirst = preferencesStorage.getTravelPersonal().replaceAll("\\s+", "");

                                } else if (preferencesStorage.getTravelProfile().equalsIgnoreCase("business") && !preferencesStorage.getTravelBusiness().equals("")) {
                                    comparefirst = preferencesStorage.getTravelBusiness().replaceAll("\\s+", "");
                                } else {
                                    comparefirst = preferencesStorage.getTravelCardName().replaceAll("\\s+", "");

                                }
                                comparesecond = name.replaceAll("\\s+", "");

                                if (comparefirst.equalsIgnoreCase(comparesecond)) {
                                    methods.add(new PaymentMethod(2, name, token, true));

                                } else {
                                    methods.add(new PaymentMethod(2, name, token, false));

                                }


                            }


                        }
                    } else {
                        // In the travel flow the server default is never stored as selected, and
                        // without a passed selection every card is added unmarked.
                        boolean selected;
                        for (int i = 0; i < jsonArray_cards.length(); i++) {

                            JSONObject card = (JSONObject) jsonArray_cards.get(i);
                            String token = card.getString("token");
                            String last4 = card.getString("last4");
                            String brand = card.getString("brand");
                            selected = card.getBoolean("default_card");
                            name = brand.toUpperCase() + " - " + last4;
                            preferencesStorage.addCard(token, name);
                            String comparingBrand, comparedBrand;

                            if (selectedCard != null) {

                                comparingBrand = selectedCard.replaceAll("\\s+", "");
                                comparedBrand = name.replaceAll("\\s+", "");

                                if (comparedBrand.equalsIgnoreCase(comparingBrand)) {
                                    methods.add(new PaymentMethod(2, name, token, true));

                                } else {
                                    methods.add(new PaymentMethod(2, name, token, false));

                                }
                            } else {
                                methods.add(new PaymentMethod(2, name, token, false));
                            }


                        }


                    }


                    // An empty JSON array hands the widget an empty list.
                    payMainWidget.updatePaymentMethods(methods);

                    // Resetting the flag means a later getCards() does nothing unless a caller
                    // sets it again first.
                    PaymentActivity.getCards = false;

                }

            }.execute();
        }

    }

    /**
     * Sends the chosen card for a travel profile to the server and stores the returned card under
     * that profile type.
     */
    public void updateTravelProfile(TravelProfileRequest travelProfileRequest, final String profileType) {
        api.getOrdersApi()
                .updateTravelProfile(travelProfileRequest, profileType)
                .compose(ObservableUtils.<TravelProfile>applyIoSchedulers())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // The progress bar shows while the request runs; doOnCompleted does not
                        // run on error, so onError hides it as well.
                        showProgress();
                    }
                }).doOnCompleted(new Action0() {
            @Override
            public void call() {
                hideProgress();
            }
        })
                .subscribe(new NetworkSubscriber<TravelProfile>(this) {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        hideProgress();
                    }

                    @Override
                    public void onNext(TravelProfile travelProfles) {
                        Log.d("orderplan", "orderplan");
                        // Kept as the travel profile screens keep it: the next card list marks it.
                        String card = TextUtils.isEmpty(travelProfles.getCustomerCardtoken()) ? "CASH" : travelProfles.getCustomerCardText();
                        // Any profile type other than "business" is stored as personal.
                        if (profileType.equals("business")) {
                            preferencesStorage.storeTravelBusiness(card);
                        } else {
                            preferencesStorage.storeTravelPersonal(card);
                        }
                        // When the screen was opened only to pick a method, it closes once the
                        // profile is saved.
                        if (finishOnSelectMethod)
                            finish();

                    }

                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The flag is cleared for every result; only requestCode 2 with resultCode 1 sets it again
        // and fetches.
        getCards = false;
        if (requestCode == 2) {

            if (resultCode == 1) {
                payMainWidget.deleteCard1();
                // The flag must be set before getCards(), which reads it to decide whether to
                // fetch.
                PaymentActivity.getCards = true;
                getCards();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the main payment view registers the receiver
        if (refreshActivity != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, hence the null check.
            unregisterReceiver(refreshActivity);
        }
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Reloads the wallets in the main widget when the "FINISH_ACTIVITY" broadcast arrives.
     */
    class RefreshActivity extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            payMainWidget.refreshWallets();
        }
    }


}
