/*
 * Shows the wallet recharge screen: it fetches the user's currency groups, picks one to display,
 * and lets the user either tap a prepaid package or type a whole amount before moving on to
 * SelectPaymentActivity. loadCurrencyGroup fills several parallel lists from the response and
 * chooses the starting group; visibleElements then switches between the package list and the
 * manual amount entry; listView lets the user pick another group by index into those same lists.
 * The shared public* fields hold the group currently shown, and publicCurrency is what every path
 * forwards as the currency extra. A FINISH_ACTIVITY broadcast closes the screen, so it can be
 * dismissed once a payment completes.
 */
package com.synelia.taxiexchange.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.synelia.api2.Api;
import com.synelia.async.NetworkSubscriber;
import com.synelia.models.CurrencyGroup;
import com.synelia.models.WalletPackage;
import com.synelia.taxiexchange.LoginPreferences;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.adapters.PaymentPlanAdapter;
import com.synelia.taxiexchange.adapters.PlanCurrencyAdapter;
import com.synelia.taxiexchange.utils.SetFont;
import com.synelia.taxiexchange.widgets.HeaderWidget;
import com.synelia.taxiexchange.widgets.nonscrollablelistview.ExpandableListView;
import com.synelia.utils.ObservableUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.functions.Action0;

@ContentView(R.layout.recharge_plan)
public class PaymentRechargeActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = PaymentRechargeActivity.class.getSimpleName();

    /***
     * Headerwidget instance
     */
    @InjectView(R.id.header) private HeaderWidget headerWidget;
    /***
     * Preference Storage instance
     */
    @Inject private PreferencesStorage preferencesStorage;

    /**
     * loading instance
     */
    @InjectView(R.id.loading) private ProgressBar loading;

    /**
     * array adapter instances
     */
    private PaymentPlanAdapter adapterPlan;

    /**
     * Backs the currency picker shown by listView, while adapterPlan backs the package list; both
     * are created once in onCreate and refilled in place on every selection.
     */
    private PlanCurrencyAdapter planCurrencyAdapter;

    /**
     * listview instances
     */
    @InjectView(R.id.currency_names) private ListView currencyNames;
    @InjectView(R.id.plans_list) private ExpandableListView planList;

    /**
     * array list instances
     */
    ArrayList<CurrencyGroup> currencyGroupPlan;
    /**
     * Rebuilt together in onNext so that index i of each list describes currencyGroupPlan element
     * i; the picker's click handler reads them by list position, so they must keep the same length
     * and order.
     */
    ArrayList<String> currencies;
    ArrayList<String> labels;
    ArrayList<String> balances;
    ArrayList<String> purchaseDomains;
    ArrayList<List<WalletPackage>> walletPackages;

    /**
     * Textview instances
     */
    @InjectView(R.id.current_balance_value) private TextView currentBalanceValue;
    @InjectView(R.id.current_country) private TextView currentCountry;
    @InjectView(R.id.no_plan_add_funds) private TextView noPlanAddFunds;
    @InjectView(R.id.no_plans_add_funds) private TextView noPlansAddFunds;
    @InjectView(R.id.plan_add_funds) private TextView planAddFunds;
    @InjectView(R.id.current_balance_title) private TextView currentBalanceTitle;
    @InjectView(R.id.recharge_with_value) private TextView rechargeWithValue;
    @InjectView(R.id.you_can_enter) private TextView youCanEnter;
    @InjectView(R.id.no_plans_enter_amount) private EditText noPlanEnterAmount;
    @InjectView(R.id.plan_enter_amount) private EditText planEnterAmount;

    /***
     * layout instances
     */
    @InjectView(R.id.plan_group) private LinearLayout planGroup;
    @InjectView(R.id.no_plan_group) private LinearLayout noPlanGroup;
    @InjectView(R.id.no_plan_taxi_label) private RelativeLayout noPlanTaxiLabel;
    @InjectView(R.id.current_balance) private FrameLayout currenctBalances;
    @InjectView(R.id.first_line) private TextView firstLine;
    @InjectView(R.id.second_line) private TextView secondLine;




    /***
     * activitieFinishreceiver Instance
     */
    ActivityFinishReceiver activityFinishReceiver;



    /**
     * Values of the currency group currently displayed; publicCurrency is sent as the "currency"
     * extra by the package list and by both add-funds buttons.
     */
    String publicCurrency,publicDomain,publicCountry,publicBalance;

    /**
     * api instance
     */

    @Inject
    private Api api;

    @Inject LoginPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //initialize the headerwidget
        headerWidget.initialize(this, preferencesStorage, "single_mode", true, new ArrayList<String>(Arrays.asList(new String[]{
                getResources().getString(R.string.payment_recharge_header)
        })), null, null);
        // The lists are created here, before loadCurrencyGroup runs, because onNext only clears
        // and refills them and never creates them.
        currencies = new ArrayList<String>();
        labels = new ArrayList<String>();
        balances = new ArrayList<String>();
        currencyGroupPlan = new ArrayList<CurrencyGroup>();
        walletPackages = new ArrayList<List<WalletPackage>>();
        purchaseDomains = new ArrayList<String>();
        currencyNames.setDivider(null);
        //initialize the  views
        currenctBalances.setOnClickListener(this);
        noPlansAddFunds.setOnClickListener(this);
        planAddFunds.setOnClickListener(this);
        // Created once and reused; visibleElements and listView clear and refill them rather than
        // building new adapters.
        adapterPlan = new PaymentPlanAdapter(this);
        planCurrencyAdapter = new PlanCurrencyAdapter(this);
        //calling init font method
        initFont();
        //calling loadcurrencyGoup method
        loadCurrencyGroup();
        //receiver on receiving broadcast , activity finish
        activityFinishReceiver = new ActivityFinishReceiver();
        // Paired with unregisterReceiver in onDestroy; PaymentSuccessActivity's OK button sends
        // this action so the recharge screen closes along with it.
        registerReceiver(activityFinishReceiver,
                new IntentFilter("FINISH_ACTIVITY"));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only package taps start a child with startActivityForResult (request code 100), and on
        // return the groups are fetched again whatever the result code, so balances and packages
        // reflect the payment.
        loadCurrencyGroup();
    }

    /**
     * Requests the currency groups with the argument "list"; the spinner is shown on subscribe and
     * hidden on completion, and onError hides it as well because a failing stream never reaches
     * doOnCompleted.
     */
    private void loadCurrencyGroup() {
        String list="list";
        api.getPackageApi().getCurrencyGroup(list).
                compose(ObservableUtils.applyIoSchedulers()).
                doOnSubscribe(new Action0() {
                     @Override
                    public void call() {
                        showProgress();
                    }
                }).
                doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                       hideProgress();

                    }
                }).
                subscribe(new NetworkSubscriber<List<CurrencyGroup>>(this) {
                     @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Log.e(TAG, "error getting user address", e);
                        PaymentRechargeActivity.this.hideProgress();
                    }

                    @Override
                    public void onNext(List<CurrencyGroup> currencyGroups) {
                        // Replaces the previous groups, which listView hands to the currency
                        // picker.
                        currencyGroupPlan = (ArrayList<CurrencyGroup>) currencyGroups;
                        // drop entries of an earlier load so the lists stay parallel to currencyGroupPlan
                        currencies.clear();
                        labels.clear();
                        balances.clear();
                        walletPackages.clear();
                        purchaseDomains.clear();
                        for (int i =0;i<currencyGroups.size();i++){
                            Log.d("currentGroup",currencyGroups.get(i).getCurrency());
                            currencies.add(currencyGroups.get(i).getCurrency());
                            labels.add(currencyGroups.get(i).getLabel());
                            // The balance is stored as whole units of text, e.g. a balance of 12.5
                            // becomes "13" and 12.4 becomes "12".
                            balances.add(String.valueOf(Math.round(currencyGroups.get(i).getBalance())));
                            walletPackages.add(currencyGroups.get(i).getPackages());
                            purchaseDomains.add(currencyGroups.get(i).getPurchaseDomain());

                        }

                        // The group whose currency is "SAR" is shown first when present, using the
                        // first position indexOf finds; otherwise the first group in the response
                        // is used.
                        if (currencies.contains("SAR")){
                            publicCurrency = currencyGroups.get(currencies.indexOf("SAR")).getCurrency();
                            publicDomain = currencyGroups.get(currencies.indexOf("SAR")).getPurchaseDomain();
                            publicCountry = currencyGroups.get(currencies.indexOf("SAR")).getLabel();
                            publicBalance = String.valueOf(Math.round(currencyGroups.get(currencies.indexOf("SAR")).getBalance()));
                            // A null package list selects the manual amount entry; any non-null
                            // list, even an empty one, selects the package list.
                            if (currencyGroups.get(currencies.indexOf("SAR")).getPackages()!= null) {
                                visibleElements(false,currencies.indexOf("SAR"));
                            } else {
                                visibleElements(true,currencies.indexOf("SAR"));
                            }

                        } else {
                            publicDomain = currencyGroups.get(0).getPurchaseDomain();
                            publicCurrency = currencyGroups.get(0).getCurrency();
                            publicCountry = currencyGroups.get(0).getLabel();
                            publicBalance = String.valueOf(Math.round(currencyGroups.get(0).getBalance()));
                            if (currencyGroups.get(0).getPackages()!= null) {
                                visibleElements(false,0);
                            } else {
                                visibleElements(true,0);
                            }
                        }
                        firstLine.setVisibility(View.VISIBLE);
                        secondLine.setVisibility(View.VISIBLE);
                        // Fills the header with the chosen group's currency code and its rounded
                        // balance and reveals the two text lines that frame them.
                        currentBalanceValue.setText(publicCurrency);
                        currentCountry.setText(publicBalance);


                    }
                });
    }

    /**
     * noPlans true shows the free amount entry and hides the package list; false shows the
     * packages of walletPackages at packagesIndex, which must then be a valid index.
     */
    private void visibleElements(boolean noPlans, final int packagesIndex){
        if (noPlans){
            noPlanGroup.setVisibility(View.VISIBLE);
            planGroup.setVisibility(View.GONE);
            noPlanTaxiLabel.setVisibility(View.VISIBLE);
            noPlanAddFunds.setVisibility(View.VISIBLE);

        }else {
            noPlanGroup.setVisibility(View.GONE);
            planGroup.setVisibility(View.VISIBLE);
            noPlanTaxiLabel.setVisibility(View.GONE);
            noPlanAddFunds.setVisibility(View.GONE);
            // Clearing first keeps packages of a previously shown currency from staying in the
            // shared adapter.
            adapterPlan.clear();
            adapterPlan.addAll(walletPackages.get(packagesIndex));
            adapterPlan.notifyDataSetChanged();
            planList.setAdapter(adapterPlan);
            planList.setDivider(null);
            planList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent viewIntent = new Intent(PaymentRechargeActivity.this,SelectPaymentActivity.class);
                    // The package price is cast to int for the amount extra and the package id is
                    // passed along; the click reads from walletPackages at the captured index, so
                    // it uses whichever list sits at that index when tapped.
                    viewIntent.putExtra("amount",(int)walletPackages.get(packagesIndex).get(position).getPrice());
                    viewIntent.putExtra("currency",publicCurrency);
                    viewIntent.putExtra("package_id",walletPackages.get(packagesIndex).get(position).getId());
                    startActivityForResult(viewIntent,100);
                }
            });

        }
    }

    /**
     * Shows the currency picker filled from currencyGroupPlan; tapping an entry hides the picker
     * and makes that group the current one.
     */
    private void listView(){
        currencyNames.setVisibility(View.VISIBLE);
        planCurrencyAdapter.clear();
        planCurrencyAdapter.addAll(currencyGroupPlan);
        planCurrencyAdapter.notifyDataSetChanged();
        currencyNames.setAdapter(planCurrencyAdapter);
        currencyNames.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currencyNames.setVisibility(View.GONE);
                // position indexes the parallel lists, which line up with the picker's rows
                // because onNext built both from the same response in the same order.
                publicDomain = purchaseDomains.get(position);
                publicCurrency = currencies.get(position);
                publicCountry = labels.get(position);
                publicBalance = balances.get(position);
                currentBalanceValue.setText(publicCurrency);
                currentCountry.setText(publicCountry);
                // Same rule as in onNext: a null package list leads to the manual amount entry.
                if (walletPackages.get(position)==null) {
                    visibleElements(true,position);
                } else {
                    visibleElements(false,position);
                }
                firstLine.setVisibility(View.VISIBLE);
                secondLine.setVisibility(View.VISIBLE);
                currentCountry.setText(publicBalance);


            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(activityFinishReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.current_balance :
                listView();
                break;
            case R.id.no_plans_add_funds :
                // parseInt throws NumberFormatException for an empty field, non-digit text or a
                // value beyond int range such as 3000000000; each case, and an amount of zero,
                // shows the invalid_value toast instead of leaving the screen.
                try {
                    int amount=Integer.parseInt(noPlanEnterAmount.getText().toString());
                    if (amount == 0) {
                        Toast.makeText(this, getResources().getString(R.string.invalid_value), Toast.LENGTH_SHORT).show();
                    }else {
                        Intent i =  new Intent(PaymentRechargeActivity.this,SelectPaymentActivity.class);
                        i.putExtra("amount",amount);
                        i.putExtra("currency",publicCurrency);
                        // Started without a result, so coming back from this path does not trigger
                        // the reload in onActivityResult.
                        startActivity(i);
                    }

                }catch (NumberFormatException e){
                    Toast.makeText(this,getResources().getString(R.string.invalid_value), Toast.LENGTH_SHORT).show();

                }
                break;
            case R.id.plan_add_funds :
                try {
                    // Same validation as the no-plan branch, but reading the amount field shown
                    // above the package list.
                    int amountPlan=Integer.parseInt(planEnterAmount.getText().toString());
                    if (amountPlan == 0) {
                        Toast.makeText(this, getResources().getString(R.string.invalid_value), Toast.LENGTH_SHORT).show();
                    }else {
                        Intent viewIntentPlan = new Intent(PaymentRechargeActivity.this,SelectPaymentActivity.class);
                        viewIntentPlan.putExtra("amount",amountPlan);
                        viewIntentPlan.putExtra("currency",publicCurrency);
                        startActivity(viewIntentPlan);
                    }

                }catch (NumberFormatException e){
                    Toast.makeText(this,getResources().getString(R.string.invalid_value), Toast.LENGTH_SHORT).show();

                }
                break;
        }
    }
    private void showProgress() {
        loading.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        loading.setVisibility(View.GONE);
    }

    private void initFont(){
        SetFont.setNeoSansProRegular(this,noPlanAddFunds);
        SetFont.setNeoSansProBold(this,currentBalanceValue);
        SetFont.setNeoSansRegular(this,currentBalanceTitle);
        SetFont.setNeoSansRegular(this,currentCountry);
        SetFont.setNeoSansProRegular(this,noPlanEnterAmount);
        SetFont.setNeoSansRegular(this,noPlansAddFunds);
        SetFont.setNeoSansProRegular(this,rechargeWithValue);
        SetFont.setNeoSansProRegular(this,youCanEnter);
        SetFont.setNeoSansProRegular(this,planEnterAmount);
        SetFont.setNeoSansRegular(this,planAddFunds);
    }
    /**
     * Any FINISH_ACTIVITY broadcast finishes the enclosing activity; it is registered only between
     * onCreate and onDestroy.
     */
    class ActivityFinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("finishactivity","finishactivity");
            finish();

        }
    }
}
