/*
 * Shows a payment panel with a list of cash, saved cards and an add-card row, a list of wallet
 * balances, and a voucher entry field. The host must call initialize first, because it stores the
 * activity, preferences and handler and then inflates and wires the views. List rows report delete
 * and save clicks through handlers that carry the row position in msg.what. Saving marks one
 * method as selected, broadcasts it and, inside a PaymentActivity, updates the travel profile.
 * Deleting first asks for confirmation in a popup, and deleteCard1 later acts on the stored
 * position. Wallet balances are fetched as JSON and loaded into a separate adapter, both at
 * startup and after a voucher is redeemed.
 */
package com.synelia.taxiexchange.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synelia.entity.PaymentMethod;
import com.synelia.models.TravelProfileRequest;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.activities.GenericPopup;
import com.synelia.taxiexchange.activities.PaymentActivity;
import com.synelia.taxiexchange.activities.PaymentRechargeActivity;
import com.synelia.taxiexchange.activities.PopupScreenNew;
import com.synelia.taxiexchange.activities.PreferencesStorage;
import com.synelia.taxiexchange.adapters.PaymentAdapter;
import com.synelia.taxiexchange.adapters.WidgetsAdapter;
import com.synelia.taxiexchange.api.GetWalletsTask;
import com.synelia.taxiexchange.api.RedeemVoucherTask;
import com.synelia.taxiexchange.api.payment.DeleteCardTask;
import com.synelia.taxiexchange.api.payment.SetDefaultCardTask;
import com.synelia.taxiexchange.data.serverResponce;
import com.synelia.taxiexchange.utils.SetFont;
import com.synelia.taxiexchange.widgets.nonscrollablelistview.ExpandableListView;
import com.synelia.widget.ToastFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentMainWidget extends LinearLayout implements View.OnClickListener, TextWatcher {

    private static final String TAG = PaymentMainWidget.class.getSimpleName();

    private ExpandableListView listView;
    private PaymentAdapter adapter;
    private List<PaymentMethod> methods;
    private Activity parentActivity;
    private boolean finishOnSelectMethod, comeFromTravel;
    private Handler goCardAndRedeemHandler;
    private PreferencesStorage preferencesStorage;
    private boolean isDefaultPMCash;
    private PaymentMethod selected;
    private boolean selectedfromwheel = false;
    /**
     * Fixed first row of the list; type 1 is the value that setCardSelected treats as cash. Field
     * initializers run after the LinearLayout constructor, so getResources is already usable here.
     */
    private final PaymentMethod CASH = new PaymentMethod(1, getResources().getString(R.string.cash), "", true);
    /**
     * Fixed last row of the list; the item click listener relies on it always being at index
     * methods.size() - 1.
     */
    private final PaymentMethod ADD_CARD = new PaymentMethod(3, getResources().getString(R.string.add_credit_card), "", false);
    private EditText vouchCode;
    private RelativeLayout redeemButton;
    private ImageView isNameCompleteRefree;
    private TextView payment_credit, paymentRecharge;
    private TextView btn_sign_up;
    private TableLayout payment_bottom;
    /**
     * Position waiting for delete confirmation; -1 means no delete is pending.
     */
    private int deleteId = -1;
    /**
     * paymentDetails and cardToken hold the current selection as it is broadcast; they start as
     * cash until setCardSelected runs.
     */
    private String paymentDetails = "CASH";

    ListView listWidgets;
    WidgetsAdapter adapterWidgets;

    /**
     * Last text this widget wrote into the voucher field, so that afterTextChanged can tell its
     * own setText apart from user input.
     */
    private String myPreviousText;

    private String cardToken = "cash";

    JSONArray total_wallets;

    public static final int DIALOG_DELETE = 2;
    /**
     * Same value as Activity.RESULT_OK, passed to setResult when a method is picked during the
     * travel flow.
     */
    public static final int RESULT_OK = -1;

    public PaymentMainWidget(Context context) {
        super(context);
    }

    public PaymentMainWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaymentMainWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Saves the card in preferences under its token, using the part of its text after " - " as the
     * stored label. A text without " - " makes index 1 out of range and throws. The card is
     * inserted just before ADD_CARD in both methods and the adapter, so the two stay aligned. If
     * ADD_CARD is not found, nothing is inserted and indexOf returns -1.
     */
    public int addPaymentMethod(@NonNull PaymentMethod paymentMethod) {
        preferencesStorage.addCard(paymentMethod.getToken(), paymentMethod.getText().split(" - ")[1]);
        int addCardItemIdx = methods.indexOf(ADD_CARD);
        if (addCardItemIdx != -1) {
            methods.add(addCardItemIdx, paymentMethod);
            adapter.insert(paymentMethod, addCardItemIdx);
        }
        return methods.indexOf(paymentMethod);
    }

    private void init() {
        // Inflating with this as root attaches the layout's views to this LinearLayout, so the
        // findViewById calls below search those views.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_payment_main, this);
        vouchCode = (EditText) findViewById(R.id.et_vouch_code);
        if (vouchCode != null) {
            vouchCode.addTextChangedListener(this);
        }
        redeemButton = ((RelativeLayout) findViewById(R.id.redeem));

        btn_sign_up = ((TextView) findViewById(R.id.btn_sign_up));
        isNameCompleteRefree = ((ImageView) findViewById(R.id.isNameCompleteRefree));
        payment_credit = ((TextView) findViewById(R.id.payment_credit));
        paymentRecharge = (TextView) findViewById(R.id.payment_recharge);

        redeemButton.setOnClickListener(this);
        // This listener is replaced further down, because a View keeps only one click listener; in
        // the end only the redeem button reaches onClick and submitDetails.
        paymentRecharge.setOnClickListener(this);

        listView = (ExpandableListView) findViewById(R.id.listView3);
        listWidgets = (ExpandableListView) findViewById(R.id.currency_list);

        SetFont.setNeoSansMedium(getContext(), btn_sign_up);
        SetFont.setNeoSansMedium(getContext(), payment_credit);
        SetFont.setNeoSansCyrRegular(getContext(), vouchCode);
        SetFont.setNeoSansRegular(getContext(), paymentRecharge);

        // The list starts with only cash and add-card rows until updatePaymentMethods brings in
        // the saved cards.
        methods = new ArrayList<>();
        methods.add(CASH);
        methods.add(ADD_CARD);

        // The delete button handler puts the row position in msg.what. Returning false lets the
        // Handler go on to its own handleMessage as well.
        Handler.Callback hc = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Log.d("reali", "handleMessage = " + msg.what);
                deleteCard(msg.what);
                return false;
            }
        };

        Handler.Callback hc_save = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Log.d("reali_save", "handleMessage = " + msg.what);
                savePaymentMethodAsDefault(msg.what, false);
                return false;
            }
        };

        // comeFromTravel has to be set before this line, which initialize ensures by storing it
        // before it calls init.
        adapter = new PaymentAdapter(getContext(), comeFromTravel);
        adapter.addAll(methods);
        adapter.setOnDeleteClickedHandler(new Handler(hc));
        adapter.setOnSaveClickedHandler(new Handler(hc_save));
        listView.setAdapter(adapter);

        adapter.setOnButtonClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "click on list item " + position);
                // Only the last row, ADD_CARD, reacts here; message 1 asks the host to open card
                // entry.
                if (position == methods.size() - 1) {
                    goCardAndRedeemHandler.sendEmptyMessage(1);
                    Log.d("checkoutpayment", "go_card");
                }
            }
        });

        paymentRecharge.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PaymentRechargeActivity.class);
                getContext().startActivity(intent);
            }
        });
        initwallet();
    }

    /**
     * Picks the method at the given list position. In the travel flow it returns token and text to
     * the calling activity and closes it. Otherwise it becomes the selected method. Always returns
     * false.
     */
    public boolean savePaymentMethodAsDefault(int position, boolean dirty) {
        Log.d("reali_save", "handleMessage = " + position);
        PaymentMethod paymentMethod = methods.get(position);
        if (comeFromTravel) {
            Intent intent = new Intent();
            intent.putExtra("token", paymentMethod.getToken());
            intent.putExtra("text", paymentMethod.getText());
            parentActivity.setResult(RESULT_OK, intent);
            parentActivity.finish();
        } else {
            setCardSelected(paymentMethod, dirty, finishOnSelectMethod);
        }
        return false;
    }

    /**
     * Marks one method selected and clears the flag on every other entry in methods, comparing
     * with equals. The adapter was filled with these same objects, so notifyDataSetChanged at the
     * end redraws the new flags. The choice is also stored in preferences and broadcast as
     * SELECT_PAYMENT with text and token.
     */
    private void setCardSelected(PaymentMethod newPaymentMethod, boolean dirty, boolean finishOnSelectMethod) {
        newPaymentMethod.setSelected(true);
        preferencesStorage.setSelectedCard(newPaymentMethod.getToken());
        Log.d("wheelchecked1", "payment method type " + newPaymentMethod.getType());

        // Type 1 is cash. It is broadcast with the fixed text "CASH" and token "cash" instead of
        // the entry's own values.
        if (newPaymentMethod.getType() == 1) {
            paymentDetails = "CASH";
            cardToken = "cash";
        } else {
            paymentDetails = newPaymentMethod.getText();
            cardToken = newPaymentMethod.getToken();
        }

        for (PaymentMethod method : methods) {
            if (!method.equals(newPaymentMethod)) {
                method.setSelected(false);
            }
        }
        Intent intent = new Intent("SELECT_PAYMENT");
        intent.putExtra("paymentMethod", paymentDetails);
        intent.putExtra("card_token", cardToken);
        parentActivity.sendBroadcast(intent);

        if (parentActivity instanceof PaymentActivity) {
            PaymentActivity activity = (PaymentActivity) parentActivity;

            // For cash the travel profile gets an empty card token. A card sends its real token
            // and is also made the default card on the server.
            if (cardToken.equals("cash")) {
                TravelProfileRequest travelProfileRequest =
                        new TravelProfileRequest(preferencesStorage.getTravelEmail(), "");
                activity.updateTravelProfile(travelProfileRequest, preferencesStorage.getTravelProfile().toLowerCase());
            } else {
                TravelProfileRequest travelProfileRequest =
                        new TravelProfileRequest(preferencesStorage.getTravelEmail(), cardToken);
                activity.updateTravelProfile(travelProfileRequest, preferencesStorage.getTravelProfile().toLowerCase());
                // The card also becomes the server's default card, which the next card list reads.
                new SetDefaultCardTask(parentActivity, cardToken).execute();
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Entry point the host must call once. It stores the collaborators in the fields that init and
     * the click handlers read, then builds the views.
     */
    public void initialize(Activity activity, PreferencesStorage preferencesStorage, boolean finishOnSelectMethod, boolean comeFromTravel, Handler handler) {
        parentActivity = activity;
        this.preferencesStorage = preferencesStorage;
        this.finishOnSelectMethod = finishOnSelectMethod;
        this.comeFromTravel = comeFromTravel;
        goCardAndRedeemHandler = handler;
        init();
    }

    /**
     * Only records the position and opens the confirmation popup with request code DIALOG_DELETE.
     * The card is actually removed in deleteCard1.
     */
    private void deleteCard(int i) {
        deleteId = i;
        summonPopUp(true, true, getResources().getString(R.string.confirmation), getResources().getString(R.string.payment_are_you_sure_you_want_to_delete_card), false);
    }

    public void deleteCard1() {
        if (deleteId != -1) {
            // Checks that the stored position still points into the list before the entry is read.
            if (methods != null && methods.size() > 0 && deleteId < methods.size()) {

                PaymentMethod paymentMethod = methods.get(deleteId);
                new DeleteCardTask(parentActivity, paymentMethod.getToken()) {
                    @Override
                    protected void onSuccess(String res) throws Exception {
                        // Runs only after the server has deleted the card. It then removes the
                        // card from preferences, the adapter and methods. methods.remove uses
                        // deleteId as it stands when the response arrives.
                        preferencesStorage.deleteCard(paymentMethod.getToken());
                        adapter.remove(paymentMethod);
                        methods.remove(deleteId);
                        adapter.notifyDataSetChanged();
                        // If the removed card was the selected one, selection falls back to cash
                        // without finishing the activity.
                        if (paymentMethod.isSelected()) {
                            setCardSelected(CASH, false, false);
                        }
                    }
                }.execute();
            }
        }
    }

    public void setIsDefaultPMCash(boolean isDefaultPMCash) {
        this.isDefaultPMCash = isDefaultPMCash;
        // Sets the static flag on PaymentActivity and sends message 3 to the host handler.
        PaymentActivity.getCards = true;
        goCardAndRedeemHandler.sendEmptyMessage(3);
    }

    /**
     * Rebuilds the list as cash, then the given cards in order, then add-card. Cash is selected
     * only when none of the cards is. The adapter is cleared and refilled from the new list, so
     * list positions and adapter positions match again.
     */
    public void updatePaymentMethods(List<PaymentMethod> newMethods) {
        CASH.setSelected(!isAnyCardSelected(newMethods));
        methods = new ArrayList<>();
        methods.add(CASH);
        for (PaymentMethod pm : newMethods) {
            if (CASH.isSelected()) {
                pm.setSelected(false);
            }
            methods.add(pm);
        }
        methods.add(ADD_CARD);
        adapter.clear();
        adapter.addAll(methods);
        listView.setAdapter(adapter);
    }

    private boolean isAnyCardSelected(@NonNull List<PaymentMethod> paymentMethods) {
        for (PaymentMethod paymentMethod : paymentMethods) {
            if (paymentMethod.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first entry marked selected; with no selected entry, including an empty list, it
     * returns CASH.
     */
    @NonNull
    private PaymentMethod getSelectedPaymentMethod(@NonNull List<PaymentMethod> paymentMethods) {
        Iterator<PaymentMethod> iterator = paymentMethods.iterator();
        while (iterator.hasNext()) {
            PaymentMethod paymentMethod = iterator.next();
            if (paymentMethod.isSelected()) {
                return paymentMethod;
            }
        }
        return CASH;
    }

    /**
     * Same check as the overload above, but on the card list kept in preferences instead of a
     * given list.
     */
    private boolean isAnyCardSelected() {
        for (PaymentMethod paymentMethod : preferencesStorage.getCardList2()) {
            if (paymentMethod.isSelected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the generic popup with the chosen buttons and texts. Its result comes back to
     * parentActivity under request code DIALOG_DELETE (2).
     */
    private void summonPopUp(Boolean isYesBtnRequired,
                             Boolean isNoBtnRequired,
                             String title,
                             String mess,
                             Boolean isThisCancelMess) {
        Intent intent = new Intent(getContext(), GenericPopup.class);
        intent.putExtra("btn_yes", isYesBtnRequired);
        intent.putExtra("btn_no", isNoBtnRequired);
        intent.putExtra("title", title);
        intent.putExtra("mess", mess);
        intent.putExtra("is_cancel", isThisCancelMess);
        parentActivity.startActivityForResult(intent, DIALOG_DELETE);
        parentActivity.overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
    }

    /**
     * Fetches wallets and reads the "total" array. Each entry gives its "currency" and "amount"
     * strings to two parallel lists for WidgetsAdapter. For example
     * {"total":[{"currency":"EUR","amount":"12.50"}]} gives names ["EUR"] and amounts ["12.50"]. A
     * missing key makes the JSON calls throw.
     */
    public void initwallet() {
        new GetWalletsTask(getContext()) {

            @Override
            protected void onSuccess(String wallets) throws Exception {
                super.onSuccess(wallets);

                if (wallets != null) {
                    super.onSuccess(wallets);


                    final ArrayList<String> name_array = new ArrayList<String>();
                    final ArrayList<String> amount_array = new ArrayList<String>();
                    JSONObject wallet_json = new JSONObject(wallets);
                    total_wallets = wallet_json.getJSONArray("total");

                    for (int i = 0; i < total_wallets.length(); i++) {

                        JSONObject individual_json = total_wallets.getJSONObject(i);
                        name_array.add(individual_json.getString("currency"));
                        amount_array.add(individual_json.getString("amount"));

                    }
                    adapterWidgets = new WidgetsAdapter(getContext(), name_array, amount_array);

                    listWidgets.setAdapter(adapterWidgets);
                }

            }
        }.execute();
    }

    @Override
    public void onClick(View view) {
        {
            submitDetails(view);
        }
    }


    /**
     * Checks the voucher before sending it: an empty field, or any length other than 19
     * characters, shows a toast and puts focus back on the field.
     */
    public void submitDetails(View v) {
        if (TextUtils.isEmpty(vouchCode.getText())) {
            ToastFactory.generateStatic(getContext(), getResources().getString(R.string.payment_voucher_cannot_be_empty), Toast.LENGTH_SHORT).show();
            vouchCode.requestFocusFromTouch();

        }
        // 16 digits plus 3 separating spaces
        else if (vouchCode.getText().length() != 19) {
            ToastFactory.generateStatic(getContext(), getResources().getString(R.string.payment_enter_16_digits_voucher_code), Toast.LENGTH_SHORT).show();
            vouchCode.requestFocusFromTouch();

        } else {

            submitSignUp();
        }
    }

    /**
     * Sends the voucher text as typed, spaces included. On 200 it clears the field, shows success
     * and reloads the wallet list. On 400 it shows the server's "reason" field. On 404 it shows a
     * not-found message. Other status codes show nothing.
     */
    public void submitSignUp() {
        new RedeemVoucherTask(parentActivity, vouchCode.getText().toString()) {
            @Override
            protected void onSuccess(serverResponce res) throws Exception {
                super.onSuccess(res);
                Log.e("reali", "res - " + res.getText() + " code " + res.getStatusCode());

                // The nested wallet fetch repeats the parsing in initwallet, so the balance list
                // shows the redeemed amount.
                if (res.getStatusCode() == 200) {
                    vouchCode.setText("");
                    showOkPopup(getResources().getString(R.string.payment_voucher_successfully_proceed));

                    new GetWalletsTask(context) {

                        @Override
                        protected void onSuccess(String wallets) throws Exception {
                            super.onSuccess(wallets);

                            if (wallets != null) {
                                super.onSuccess(wallets);


                                final ArrayList<String> name_array = new ArrayList<String>();
                                final ArrayList<String> amount_array = new ArrayList<String>();
                                JSONObject wallet_json = new JSONObject(wallets);
                                total_wallets = wallet_json.getJSONArray("total");

                                for (int i = 0; i < total_wallets.length(); i++) {

                                    JSONObject individual_json = total_wallets.getJSONObject(i);
                                    name_array.add(individual_json.getString("currency"));
                                    amount_array.add(individual_json.getString("amount"));

                                }
                                adapterWidgets = new WidgetsAdapter(getContext(), name_array, amount_array);

                                listWidgets.setAdapter(adapterWidgets);
                            }

                        }
                    }.execute();
                } else if (res.getStatusCode() == 400) {
                    JSONObject jso = new JSONObject(res.getText());
                    showOkPopup("Error: " + jso.getString("reason"));
                } else if (res.getStatusCode() == 404) {
                    showOkPopup(getResources().getString(R.string.payment_voucher_was_not_found));
                }
            }
        }.execute();

    }

    /**
     * Same parsing as initwallet, but the task is built with the host activity as context instead
     * of the view's context.
     */
    public void refreshWallets() {
        new GetWalletsTask(parentActivity) {

            @Override
            protected void onSuccess(String wallets) throws Exception {
                super.onSuccess(wallets);

                if (wallets != null) {
                    super.onSuccess(wallets);


                    final ArrayList<String> name_array = new ArrayList<String>();
                    final ArrayList<String> amount_array = new ArrayList<String>();
                    JSONObject wallet_json = new JSONObject(wallets);
                    total_wallets = wallet_json.getJSONArray("total");

                    for (int i = 0; i < total_wallets.length(); i++) {

                        JSONObject individual_json = total_wallets.getJSONObject(i);
                        name_array.add(individual_json.getString("currency"));
                        amount_array.add(individual_json.getString("amount"));

                    }
                    adapterWidgets = new WidgetsAdapter(getContext(), name_array, amount_array);

                    listWidgets.setAdapter(adapterWidgets);
                }

            }
        }.execute();
    }

    private void showOkPopup(String msg) {
        Intent intent = new Intent(getContext(), PopupScreenNew.class);
        intent.putExtra("message", msg);
        // Request code 56 marks this popup's result for the host activity.
        parentActivity.startActivityForResult(intent, 56);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The checked icon is set when the text reaches 19 characters; nothing here sets it back
        // when the text gets shorter.
        if (vouchCode.getText().length() == 19) {
            isNameCompleteRefree.setImageResource(R.drawable.payment_checked_icon);
        }

        // Reformatting happens only while the field has focus, so setText calls made while it does
        // not are left as they are.
        if (parentActivity.getCurrentFocus() == vouchCode) {
            String str = editable.toString();
            // setText below starts this callback again; matching the text written last time ends
            // that second pass.
            if (str.equals(myPreviousText)) {   // prevent loop
                return;
            }

            // add a space after every 4 digits to get 16 digits + 3 spaces = 19
            // and reformat (must remove all before adding them)

            str = str.replace(" ", "");
            String newStr = "";
            // Strips all spaces, then adds one after each full group of four that is not at the
            // end. Example: "12345" gives "1234 5", and "12345678" gives "1234 5678" with no
            // trailing space, because at i == length the last group is added without a space and
            // substring(i) is empty.
            for (int i = 0; i <= str.length(); i += 4) {
                if (i > 3)
                    if (i != str.length()) newStr += str.substring(i - 4, i) + " ";
                    else newStr += str.substring(i - 4, i);
                if (str.length() - i < 4) {
                    newStr += str.substring(i);
                }
            }

            myPreviousText = newStr;
            vouchCode.setText(newStr);
            // setText moves the cursor to the start, so it is placed back at the end for continued
            // typing.
            vouchCode.setSelection(newStr.length());
        }
    }
}
