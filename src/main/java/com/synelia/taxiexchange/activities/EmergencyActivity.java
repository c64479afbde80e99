/*
 * Shows the emergency screen for a ride, where the user keeps a short list of trusted contacts on
 * the server, alerts them about the current order, and calls a local police number. onCreate
 * starts four asynchronous loads that do not wait for each other. The first is a location fix that
 * is reverse-geocoded to a country and city and then matched against the server's police phone
 * list. The others load the user's orders, load the trusted contacts, and take a second location
 * fix that is kept for the alert. Because currentOrder and trustedContactsList can arrive in
 * either order, each loader calls updateEmergencyButton, which checks both. Loading, adding and
 * deleting contacts each rebuild the list adapter when their request completes.
 */
package com.synelia.taxiexchange.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.m4b.maps.model.LatLng;
import com.google.inject.Inject;
import com.synelia.activities.CallerActivityRunner;
import com.synelia.api2.Api;
import com.synelia.async.NetworkSubscriber;
import com.synelia.entity.Order;
import com.synelia.models.Contact;
import com.synelia.models.ContactDetails;
import com.synelia.models.PolicePhone;
import com.synelia.models.Response;
import com.synelia.models.TrustedContact;
import com.synelia.navigation.CurrentLocationListener;
import com.synelia.navigation.LocationProvider;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.adapters.TrustedContactsAdapter;
import com.synelia.taxiexchange.api.cached.CachingOrderManager;
import com.synelia.taxiexchange.emergency.EmergencyNotifier;
import com.synelia.taxiexchange.utils.SetFont;
import com.synelia.taxiexchange.widgets.HeaderWidget;
import com.synelia.utils.ObservableUtils;
import com.synelia.widget.ToastFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func0;

import timber.log.Timber;

@ContentView(R.layout.activity_emergency)
public class EmergencyActivity extends BaseActivity {

    private static final String TAG = EmergencyActivity.class.getSimpleName();

    /**
     * Replaced with a new adapter every time showContactsList runs, built over whatever
     * trustedContactsList holds at that moment.
     */
    private TrustedContactsAdapter trustedContactsAdapter;
    /**
     * Request code for the system contact picker; onActivityResult acts only on this code.
     */
    private static final int REQUEST_PICK_CONTACT = 10;

    @Inject
    private CachingOrderManager orderManager;

    @Inject
    private Api api;

    @Inject
    private EmergencyNotifier emergencyNotifier;

    @Inject
    private CallerActivityRunner callerActivityRunner;

    @Inject
    private LocationProvider locationProvider;

    @Inject
    private PreferencesStorage preferencesStorage;

    @InjectView(R.id.header)
    private HeaderWidget header;

    @InjectView(R.id.call_local)
    private TextView callLocal;

    @InjectView(R.id.progress_bar)
    private ProgressBar progressBar;

    @InjectView(R.id.trusted_list)
    private ListView truestedList;

    @InjectView(R.id.emergency_contacts)
    private RelativeLayout emergencyContacts;

    @InjectView(R.id.emergency_empty_ic)
    private ImageView emergencyEmpty;

    @InjectView(R.id.emergency_contacts_text)
    private TextView emergencyContactsText;

    @InjectView(R.id.can_add_contacts)
    private TextView canAddContacts;

    @InjectView(R.id.not_have_trusted)
    private TextView notHaveTrusted;

    @InjectView(R.id.will_alerts_contacts)
    private TextView willAlertsContacts;

    @InjectView(R.id.add_contacts)
    private TextView addContacts;

    /**
     * Latest contact list returned by the server, or null until the first load succeeds. Adapter
     * rows are built from this list, so a row position is a valid index into it for deleteContact.
     */
    private List<TrustedContact> trustedContactsList;

    /**
     * First order returned by orderManager, or null until it loads; the alert is sent only when
     * this is set.
     */
    private Order currentOrder;
    /**
     * Set only by the standalone one-shot location update in onCreate and passed along with the
     * alert. It is still null if no fix has arrived yet.
     */
    private LatLng lastUserLocation;


    /**
     * Filled from the first geocoded address; together with currentCity it is the exact key used
     * to pick a police phone entry.
     */
    private String currentCountry;
    private String currentCity;
    private List<PolicePhone> policePhones;
    /**
     * Entry matching the current country and city. callLocal is visible only when this has a
     * phone, and the call dialog checks it again before dialing.
     */
    private PolicePhone selectedPolicePhone;

    /**
     * Built in onCreate and wrapped in a new Handler each time showContactsList creates an
     * adapter, so delete taps in any adapter reach showDeleteConfirmation.
     */
    private Handler.Callback deleteCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        header.initialize(this, preferencesStorage,
                "single_mode", true,
                new ArrayList<String>(Arrays.asList(getResources().getString(
                        R.string.booking_emergency))), null, null);

        initFont();
        // Opens the system contact picker; the chosen contact comes back in onActivityResult with
        // REQUEST_PICK_CONTACT.
        addContacts.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(contactPickerIntent, REQUEST_PICK_CONTACT);
            }
        });
        getUserLocation();
        loadOrders();
        loadTrustedContacts();
        // msg.what carries the index of the contact to delete
        deleteCallback = new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                showDeleteConfirmation(msg.what);
                // Returning false lets the Handler also run its own handleMessage, which for a
                // plain Handler does nothing.
                return false;
            }
        };

        // A separate one-shot fix that only sets lastUserLocation, independent of the fix used for
        // geocoding in getUserLocation.
        locationProvider.requestSingleLocationUpdate(new CurrentLocationListener() {

            public void onNewCurrentLocation(LatLng currentPosition) {
                lastUserLocation = currentPosition;
            }
        });

        // Tapping the block only asks for confirmation; the alert itself is sent from the dialog's
        // Yes button.
        emergencyContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEmergencyAlertPopup();
            }
        });

        callLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCallPolicePopup();
            }
        });
    }

    /**
     * Takes one location fix, reverse-geocodes it off the main thread, stores the country and
     * city, then loads police phones so the match can use them.
     */
    private void getUserLocation() {
        locationProvider.requestSingleLocationUpdate(new CurrentLocationListener() {
            @Override
            public void onNewCurrentLocation(LatLng location) {
                getUserAddress(location)
                        .compose(ObservableUtils.<List<Address>>applyIoSchedulers())
                        .subscribe(new NetworkSubscriber<List<Address>>(EmergencyActivity.this) {

                            @Override
                            public void onError(Throwable error) {
                                super.onError(error);
                                Log.e(TAG, "error getting user address", error);
                            }

                            @Override
                            public void onNext(List<Address> addressList) {
                                // Only the first address is read, since getUserAddress asks the
                                // Geocoder for at most one result.
                                if (addressList != null && !addressList.isEmpty()) {
                                    Address address = addressList.get(0);
                                    currentCountry = address.getCountryName();
                                    currentCity = address.getLocality();
                                    // The Geocoder's full name for this country is replaced with
                                    // the short form before it is compared with police phone
                                    // entries. Other country names are kept exactly as returned.
                                    if ("United Arab Emirates".equals(currentCountry)) {
                                        currentCountry = "UAE";
                                    }
                                }
                                // Called whether or not an address was found, so police numbers
                                // are matched against whatever country and city are set at this
                                // point.
                                loadPolicePhones();
                            }
                        });
            }
        });
    }

    /**
     * Fetches the police phone list from the emergency API, keeps the entry matching the current
     * country and city, and shows or hides the call button accordingly.
     */
    private void loadPolicePhones() {
        api.getEmergencyApi().getPolicePhones()
                .compose(ObservableUtils.<List<PolicePhone>>applyIoSchedulers())
                .subscribe(new NetworkSubscriber<List<PolicePhone>>(this) {
                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        Log.e(TAG, "error getting user address", error);
                    }

                    @Override
                    public void onNext(List<PolicePhone> policePhones) {
                        EmergencyActivity.this.policePhones = policePhones;
                        selectedPolicePhone = findPolicePhone(policePhones, currentCountry, currentCity);
                        // Hidden both when no entry matches and when the matching entry has no
                        // number, so the button only appears when there is something to dial.
                        if ((selectedPolicePhone == null) || (selectedPolicePhone.getPhone() == null)) {
                            callLocal.setVisibility(View.GONE);
                        } else {
                            callLocal.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Linear scan that returns the first entry whose country and city both equal the given ones
     * exactly and case-sensitively, or null if none does. For example, with country "UAE" and city
     * C, an entry ("UAE", C) matches but ("UAE", D) does not. There is no fallback to a
     * country-only match.
     */
    @Nullable
    private PolicePhone findPolicePhone(@NonNull List<PolicePhone> policePhones, @NonNull String country, @NonNull String city) {
        PolicePhone policePhoneResult = null;
        for (PolicePhone policePhone : policePhones) {
            if (country.equals(policePhone.getCountry()) && city.equals(policePhone.getCity())) {
                policePhoneResult = policePhone;
                break;
            }
        }

        return policePhoneResult;
    }

    /**
     * Wraps the blocking Geocoder lookup in defer so it runs at subscription time, on whichever
     * scheduler the caller subscribes on (IO here through compose). An IOException becomes an
     * error signal; any list the Geocoder returns, empty or not, is emitted as-is.
     */
    @NonNull
    private Observable<List<Address>> getUserAddress(@NonNull final LatLng location) {
        return Observable.defer(new Func0<Observable<List<Address>>>() {
            @Override
            public Observable<List<Address>> call() {
                Geocoder geocoder;
                Observable<List<Address>> result;

                geocoder = new Geocoder(EmergencyActivity.this, Locale.getDefault());
                try {
                    List<Address> addressList = geocoder.getFromLocation(location.latitude, location.longitude, 1);
                    result = Observable.just(addressList);
                } catch (IOException e) {
                    result = Observable.error(e);
                }

                return result;
            }
        });
    }

    /**
     * Asks for confirmation before dialing the selected police number. The Yes handler re-checks
     * the number because it is read when the user taps, not when the dialog is built.
     */
    private void showCallPolicePopup() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.MyDialog)
                .setTitle(R.string.warning)
                .setMessage(R.string.emergency_call_police_confirmation)
                .setPositiveButton(R.string.btn_yes_label, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if ((selectedPolicePhone != null) && (selectedPolicePhone.getPhone() != null)) {
                            callerActivityRunner.startCallingActivity(selectedPolicePhone.getPhone());
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.btn_no_label, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        // The window exists once create() has returned, so the background can be set here, before
        // show().
        alertDialog.getWindow().setBackgroundDrawableResource(R.color.white);
        alertDialog.show();
    }

    /**
     * Confirms with the user before alerting trusted contacts about the current order.
     */
    private void showEmergencyAlertPopup() {

        final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.MyDialog)
                .setTitle(R.string.warning)
                .setMessage(R.string.tracking_emergency_alert_popup_message)
                .setPositiveButton(R.string.btn_yes_label, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a loaded order, Yes only closes the dialog and nothing is sent.
                        if (currentOrder != null)
                            sendMessage();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.btn_no_label, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.getWindow().setBackgroundDrawableResource(R.color.white);
        alertDialog.show();

    }

    /**
     * Sends the alert for currentOrder with the last known location. The progress bar is shown on
     * subscribe and hidden on completion or error, and a toast is shown for each emitted Response.
     */
    private void sendMessage() {
        emergencyNotifier.sendMessage(currentOrder, lastUserLocation)
                .compose(ObservableUtils.<Response>applyIoSchedulers())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showProgressBar();
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        hideProgressBar();
                    }
                })
                .subscribe(new NetworkSubscriber<Response>(EmergencyActivity.this) {

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        Timber.e(throwable, "Error sending a message to trusted contacts");
                        // Needed here because doOnCompleted does not run when the stream ends with
                        // an error.
                        hideProgressBar();
                    }

                    @Override
                    public void onNext(Response response) {
                        ToastFactory.generateStatic(EmergencyActivity.this,
                                getString(R.string.base_message_sent), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Loads the orders and keeps the first one as the current order
     */
    private void loadOrders() {
        // Only the first order is used. An empty list leaves currentOrder unchanged and does not
        // refresh the emergency button.
        orderManager.getOrders()
                .compose(ObservableUtils.<List<Order>>applyIoSchedulers())
                .subscribe(new NetworkSubscriber<List<Order>>(this) {
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        Log.e(TAG, "Error loading orders");
                    }

                    @Override
                    public void onNext(List<Order> orders) {
                        if (!orders.isEmpty()) {
                            currentOrder = orders.get(0);
                            updateEmergencyButton();
                        }
                    }
                });
    }

    /**
     * The emergency block is visible only when the current order is upcoming and at least one
     * trusted contact exists. For example, if orders arrive first with an upcoming order while
     * contacts are still null, the block stays hidden until the contact load calls this again.
     */
    public void updateEmergencyButton() {
        if ((currentOrder != null && currentOrder.isUpcoming()) && (trustedContactsList != null && !trustedContactsList.isEmpty())) {
            emergencyContacts.setVisibility(View.VISIBLE);
        } else {
            emergencyContacts.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the trusted contacts, stores them as the current list, hands them to the notifier
     * and rebuilds the list view.
     */
    private void loadTrustedContacts() {
        api.getEmergencyApi().getContacts()
                .compose(ObservableUtils.<List<TrustedContact>>applyIoSchedulers())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showProgressBar();
                    }
                })
                .doOnCompleted(new Action0() {
                    // Work that must follow a successful load goes here because the subscriber's
                    // own onCompleted is empty. doOnCompleted runs after onNext, so the adapter is
                    // built from the new list.
                    @Override
                    public void call() {
                        hideProgressBar();
                        showContactsList();
                    }
                })
                .subscribe(new NetworkSubscriber<List<TrustedContact>>(this) {
                    @Override
                    public final void onCompleted() {
                    }

                    @Override
                    public final void onError(Throwable throwable) {
                        // On error only the progress bar is hidden; the list, the adapter and the
                        // empty-state views stay as they were.
                        Log.e("Support", throwable.getMessage());
                        hideProgressBar();
                    }

                    @Override
                    public final void onNext(List<TrustedContact> t) {
                        // Empties the previous list object before the field is pointed at the new
                        // one.
                        if (trustedContactsList != null
                                && trustedContactsList.size() > 0) {
                            trustedContactsList.clear();
                        }
                        if (t.size() > 0) {
                            emergencyEmpty.setVisibility(View.GONE);
                            notHaveTrusted.setVisibility(View.GONE);
                        }
                        // Three or more contacts hide the add button; for example, a list of size
                        // 3 gives 3 > 2, so it is hidden. With 0 to 2 contacts its visibility is
                        // left as it was.
                        if (t.size() > 2) {
                            addContacts.setVisibility(View.GONE);
                        }
                        trustedContactsList = t;
                        // The alert's SMS fallback texts these contacts.
                        emergencyNotifier.setTrustedContacts(t);
                        updateEmergencyButton();
                    }
                });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the contact-picker request is handled, and only with RESULT_OK; a cancelled pick
        // does nothing.
        switch (requestCode) {
            case REQUEST_PICK_CONTACT:
                if (resultCode == Activity.RESULT_OK) {
                    extractDataAndCreateContact(data);
                }
                break;
        }
    }

    /**
     * Reads the picked contact's id and display name, looks up its phone rows, and passes the
     * first number with the name to createContact. A contact without a phone number produces
     * nothing.
     */
    public void extractDataAndCreateContact(Intent data) {
        if (data != null) {
            Uri contactData = data.getData();
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(contactData, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        // HAS_PHONE_NUMBER is "1" when the contact has at least one number; any
                        // other value skips the contact.
                        if (hasPhone.equalsIgnoreCase("1")) {
                            Cursor phones = null;
                            try {
                                // Selects the phone rows whose CONTACT_ID equals the picked
                                // contact's id; only the first row's number is used.
                                phones = getContentResolver().query(
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                                + " = " + id, null, null);
                                if (phones != null) {
                                    phones.moveToFirst();
                                    String cNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    // The name comes from the outer cursor, which is still
                                    // positioned on the picked contact.
                                    String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                                    createContact(cNumber, name);

                                }
                            } finally {
                                // Closed in finally so the phones cursor is released even if
                                // reading a column throws; the outer finally does the same for the
                                // contact cursor.
                                if (phones != null) {
                                    phones.close();
                                }
                            }
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Removes every non-word character from the number before sending it, so "+1 (555) 010-2000"
     * becomes "15550102000", while letters, digits and underscores stay. The server answers with
     * the full contact list, which is handled exactly as in loadTrustedContacts.
     */
    public void createContact(String phoneNumber, String name) {
        phoneNumber = phoneNumber.replaceAll("\\W", "");
        ContactDetails contactInfo = new ContactDetails(name, phoneNumber);
        Contact mContact = new Contact(contactInfo);
        api.getEmergencyApi().createContact(mContact)
                .compose(ObservableUtils.<List<TrustedContact>>applyIoSchedulers())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showProgressBar();
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        hideProgressBar();
                        showContactsList();
                    }
                })
                .subscribe(new NetworkSubscriber<List<TrustedContact>>(this) {


                    @Override
                    public final void onCompleted() {
                    }

                    @Override
                    public final void onError(Throwable throwable) {
                        Log.e("Support", throwable.getMessage());
                        hideProgressBar();
                    }

                    @Override
                    public final void onNext(List<TrustedContact> t) {
                        if (trustedContactsList != null
                                && trustedContactsList.size() > 0) {
                            trustedContactsList.clear();
                        }
                        if (t.size() > 0) {
                            emergencyEmpty.setVisibility(View.GONE);
                            notHaveTrusted.setVisibility(View.GONE);
                        }
                        if (t.size() > 2) {
                            addContacts.setVisibility(View.GONE);
                        }
                        trustedContactsList = t;
                        // The alert's SMS fallback texts these contacts.
                        emergencyNotifier.setTrustedContacts(t);
                        updateEmergencyButton();
                    }
                });

    }

    public void showContactsList() {

        // A new adapter is created rather than refreshing the old one, so it always reflects the
        // list the field currently references.
        trustedContactsAdapter = new TrustedContactsAdapter (this, trustedContactsList);
        // Delete taps in the adapter arrive as Messages whose what field is the row index, handled
        // by deleteCallback.
        trustedContactsAdapter.setOnDeleteClickedHandler(new Handler(deleteCallback));
        truestedList.setDivider(null);
        truestedList.setAdapter(trustedContactsAdapter);

        truestedList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    // Reads the name and number from the tapped row's views; only the name is
                    // logged.
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // get values from the clicked view
                        String contactname = ((TextView) view.findViewById(R.id.contact_name)).getText().toString();
                        String contactnumber = ((TextView) view.findViewById(R.id.contact_number)).getText().toString();
                        Log.d("contactname", contactname);
                    }
                }
        );

    }

    /**
     * Deletes the contact at the given row index only after the user confirms with Yes.
     */
    private void showDeleteConfirmation(final int index) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.MyDialog)
                .setTitle(R.string.warning)
                .setMessage(R.string.emergency_delete_confirmation)
                .setPositiveButton(R.string.btn_yes_label, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteContact(index);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.btn_no_label, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.getWindow().setBackgroundDrawableResource(R.color.white);
        alertDialog.show();
    }

    /**
     * Asks the server to delete the contact at the given index, then removes it from the local
     * list and updates the empty state, the add button and the emergency button.
     */
    private void deleteContact(final int index) {
        if (trustedContactsList != null
                && trustedContactsList.size() > 0) {
            // The index comes from an adapter row built over this same list, so it is expected to
            // be within range here.
            String contactId = trustedContactsList.get(index).getId();
            api.getEmergencyApi().deleteContact(contactId)
                    .compose(ObservableUtils.<List<TrustedContact>>applyIoSchedulers())
                    .doOnSubscribe(new Action0() {
                        @Override
                        public void call() {
                            showProgressBar();
                        }
                    })
                    .doOnCompleted(new Action0() {
                        @Override
                        public void call() {
                            hideProgressBar();
                            showContactsList();
                        }
                    })
                    .subscribe(new NetworkSubscriber<List<TrustedContact>>(this) {


                        @Override
                        public final void onCompleted() {
                        }

                        @Override
                        public final void onError(Throwable throwable) {
                            Log.e("Support", throwable.getMessage());
                            hideProgressBar();
                        }

                        @Override
                        public final void onNext(List<TrustedContact> t) {
                            // The list returned by the server is not used; the local list drops
                            // the entry at the index, provided the index is still in range. For
                            // example, with 3 contacts, deleting index 1 leaves 2 and the
                            // empty-state views stay hidden.
                            if (trustedContactsList != null) {
                                if (trustedContactsList.size() > index) {
                                    trustedContactsList.remove(index);
                                }
                                if (trustedContactsList.isEmpty()) {
                                    emergencyEmpty.setVisibility(View.VISIBLE);
                                    notHaveTrusted.setVisibility(View.VISIBLE);
                                }
                            }
                            // Shown after every successful delete, whatever number of contacts
                            // remains.
                            addContacts.setVisibility(View.VISIBLE);
                            updateEmergencyButton();
                        }
                    });
        }
    }


    /**
     * Applies the app's custom typefaces to the screen's static text views.
     */
    public void initFont() {
        SetFont.setNeoSansBold(this, emergencyContactsText);
        SetFont.setNeoSansCyrRegular(this, notHaveTrusted);
        SetFont.setNeoSansRegular(this, willAlertsContacts);
        SetFont.setNeoSansRegular(this, addContacts);
        SetFont.setNeoSansRegular(this, callLocal);
        SetFont.setNeoSansRegular(this, canAddContacts);

    }

    /**
     * One progress bar serves every request. It is a plain visibility toggle, so whichever request
     * finishes first hides it.
     */
    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

}
