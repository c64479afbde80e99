/*
 * Shows the booking-help screen, where the user picks a country and city from a support list
 * fetched from the server and then emails, calls or live-chats that city's support. onCreate
 * starts three independent async loads: the most recent order id, the support list, and a one-shot
 * location fix that is reverse-geocoded into a country, city and address. The location and
 * support-list results can arrive in either order, so each callback checks whether the other has
 * already filled currentCountry or supportArrangedCountryList, and then corrects the selection to
 * a supported country and city. The dropdowns rebuild their rows from supportGlobalList on each
 * click, and setCountry and setCity keep the labels and the current* fields in step.
 */
package com.synelia.taxiexchange.activities;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.m4b.maps.model.LatLng;
import com.google.inject.Inject;
import com.synelia.api2.Api;
import com.synelia.async.NetworkSubscriber;
import com.synelia.entity.Order;
import com.synelia.models.SupportModel;
import com.synelia.navigation.CurrentLocationListener;
import com.synelia.navigation.LocationProvider;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.api.cached.CachingOrderManager;
import com.synelia.taxiexchange.utils.SetFont;
import com.synelia.taxiexchange.widgets.HeaderWidget;
import com.synelia.utils.ObservableUtils;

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

@ContentView(R.layout.activity_help)
public class HelpActivity extends BaseActivity {

    private static final String TAG = HelpActivity.class.getSimpleName();

    @InjectView(R.id.header)
    private HeaderWidget headerWidget;
    @Inject
    private PreferencesStorage preferencesStorage;
    @Inject
    private CachingOrderManager orderManager;
    @Inject
    private Api api;
    @Inject
    private LocationProvider locationProvider;

    @InjectView(R.id.livechat)
    private ViewGroup liveChat;
    @InjectView(R.id.email_text)
    private TextView emailText;
    @InjectView(R.id.call_text)
    private TextView callText;
    @InjectView(R.id.support_cities)
    private TextView supportCities;
    @InjectView(R.id.support_countries)
    private TextView supportCountries;
    @InjectView(R.id.livechat_text)
    private TextView liveChatText;
    @InjectView(R.id.country_group_layout)
    private LinearLayout countryGroupLayout;
    @InjectView(R.id.city_group_layout)
    private LinearLayout cityGroupLayout;

    @InjectView(R.id.support_dropdown)
    private ImageView supportDropdown;

    @InjectView(R.id.progress_bar)
    private ProgressBar progressBar;

    /**
     * Selected country. It is null until geocoding or a dropdown pick sets it, and the live chat
     * button does nothing while it is null.
     */
    private String currentCountry;

    /**
     * Support entries as returned by the server, each carrying a country, city, email and phone.
     * It is null until loadCountries succeeds.
     */
    private List<SupportModel> supportGlobalList;
    /**
     * Receives each entry that matches the current country whenever the city dropdown is built.
     */
    private ArrayList<SupportModel> supportLocalList;
    /**
     * Distinct countries from supportGlobalList in order of first appearance, built by
     * getCountries. It stays null until the support list arrives, and getUserLocation uses that
     * null to tell whether the list has loaded.
     */
    private List<String> supportArrangedCountryList;

    private String emailUrl;
    private String phoneNumber;
    private String currentCity;
    /**
     * Id of the first order returned by the order manager. It stays null if there are no orders or
     * the fetch fails, and is then left out of the live chat intent.
     */
    private Long lastOrderId;
    /**
     * All address lines of the geocoded location joined with no separator between them.
     */
    private String userAddress;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        headerWidget.initialize(this, preferencesStorage, "single_mode", true,
                new ArrayList<>(Arrays.asList(getResources().getString(R.string.booking_help))), null, null);

        // Created before any dropdown can open, because showCities adds to it.
        supportLocalList = new ArrayList<>();

        fontinit();

        // The order, support-list and location loads below run concurrently, and none of them
        // waits for another.
        loadLastOrder();

        liveChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before both country and city are known do nothing, because
                // openLiveChatActivity needs both.
                if (currentCountry != null && currentCity != null) {
                    Intents.openLiveChatActivity(HelpActivity.this, currentCountry, currentCity, userAddress, lastOrderId);
                }
            }
        });

        loadCountries();
        getUserLocation();
    }

    /**
     * Requests a single location fix, reverse-geocodes it off the calling path, and uses the first
     * address to preselect the country and city and to store userAddress. The progress bar shows
     * on subscribe and hides on completion.
     */
    private void getUserLocation() {
        locationProvider.requestSingleLocationUpdate(new CurrentLocationListener() {
            @Override
            public void onNewCurrentLocation(LatLng coords) {
                getUserAddress(coords)
                        .compose(ObservableUtils.<List<Address>>applyIoSchedulers())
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
                        .subscribe(new NetworkSubscriber<List<Address>>(HelpActivity.this) {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                Log.e(TAG, "error getting user address", e);
                            }

                            @Override
                            public void onNext(List<Address> addresses) {
                                // A null or empty geocoder result leaves the selection and
                                // userAddress untouched.
                                if (addresses != null && !addresses.isEmpty()) {
                                    Address address = addresses.get(0);

                                    String country = address.getCountryName();
                                    // Renamed to the short form before it is looked up in the
                                    // supported-country list.
                                    if ("United Arab Emirates".equals(country)) {
                                        country = "UAE";
                                    }

                                    // With the support list not loaded yet, the geocoded country
                                    // and city are kept for loadCountries to check. The geocoded
                                    // city is taken here without checking it against the list.
                                    if (supportArrangedCountryList == null || supportArrangedCountryList.indexOf(country) != -1) {
                                        currentCountry = country;
                                        currentCity = address.getLocality();
                                        supportCities.setText(currentCity);
                                        supportCountries.setText(currentCountry);
                                    } else if (supportArrangedCountryList != null && !supportArrangedCountryList.isEmpty()) {
                                        country = supportArrangedCountryList.get(0);
                                        setCountry(country);
                                        setCityIfNeeded();
                                    }

                                    StringBuilder sb = new StringBuilder();
                                    // getMaxAddressLineIndex is -1 for an address with no lines,
                                    // so the loop is skipped and userAddress becomes an empty
                                    // string.
                                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                                        sb.append(address.getAddressLine(i));
                                    }
                                    userAddress = sb.toString();
                                }
                            }
                        });
            }
        });
    }

    /**
     * Fetches orders from the caching order manager and keeps the id of the first element as the
     * order passed to live chat.
     */
    private void loadLastOrder() {
        orderManager
                .getOrders()
                .compose(ObservableUtils.<List<Order>>applyIoSchedulers())
                .subscribe(new NetworkSubscriber<List<Order>>(this) {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Log.e(TAG, "Wasn't able to fetch orders");
                    }

                    @Override
                    public void onNext(List<Order> orders) {
                        // An empty list leaves lastOrderId null.
                        if (!orders.isEmpty()) {
                            lastOrderId = orders.get(0).getOrderId();
                        }
                    }
                });
    }

    /**
     * Fetches the support list, stores it, derives the distinct country list, and reconciles any
     * selection already made from geocoding.
     */
    private void loadCountries() {
        api.getSupportApi()
                .getSupport()
                .compose(ObservableUtils.<List<SupportModel>>applyIoSchedulers())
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
                .subscribe(new NetworkSubscriber<List<SupportModel>>(this) {
                    @Override
                    public final void onCompleted() {
                    }

                    @Override
                    public final void onError(Throwable e) {
                        // The error path skips doOnCompleted, so the progress bar is hidden here.
                        // Unlike the other subscribers in this class, this one does not call
                        // super.onError.
                        Log.e("Support", e.getMessage());
                        hideProgressBar();
                    }

                    @Override
                    public final void onNext(List<SupportModel> sm) {
                        supportGlobalList = sm;

                        supportArrangedCountryList = getCountries();

                        // If geocoding finished first with a country the list lacks, this switches
                        // to the first supported country, and setCountry also selects that
                        // country's first city. If geocoding has not finished, currentCountry is
                        // null and this step is skipped.
                        if (currentCountry != null && supportArrangedCountryList.indexOf(currentCountry) == -1) {
                            currentCountry = supportArrangedCountryList.get(0);
                            setCountry(currentCountry);
                        }

                        // Keeps a geocoded city that appears anywhere in the list; otherwise it
                        // picks the first city of currentCountry, if there is one.
                        setCityIfNeeded();
                    }
                });
    }

    /**
     * Replaces currentCity with the first city of currentCountry when no support entry has
     * currentCity. If currentCountry has no entries, the field and label stay as they are. Both
     * callers reach this only after supportGlobalList is set, which getCityForSelectedCountry
     * relies on.
     */
    private void setCityIfNeeded() {
        boolean isCityInTheList =  isCityInList(currentCity);
        if (!isCityInTheList) {
            String city = getCityForSelectedCountry();
            if (city != null) {
                setCity(city);
            }
        }
    }

    /**
     * Returns the city of the first support entry whose country equals currentCountry, or null
     * when none matches.
     */
    @Nullable
    private String getCityForSelectedCountry() {
        String city = null;
        for (SupportModel sm : supportGlobalList) {
            if (sm.getCountry().equals(currentCountry)) {
                city = sm.getCity();
                break;
            }
        }
        return city;
    }

    /**
     * Matches against the cities of every country, not only currentCountry, and returns false
     * while supportGlobalList is null.
     */
    private boolean isCityInList(@NonNull String city) {
        boolean isCityInTheList = false;
        if (supportGlobalList != null) {
            for (SupportModel sm : supportGlobalList) {
                if (sm.getCity().equals(city)) {
                    isCityInTheList = true;
                    break;
                }
            }
        }
        return isCityInTheList;
    }

    /**
     * Applies the regular typeface to the fixed labels; dropdown rows get it as they are inflated.
     */
    private void fontinit() {
        SetFont.setNeoSansCyrRegular(this, liveChatText);
        SetFont.setNeoSansCyrRegular(this, emailText);
        SetFont.setNeoSansCyrRegular(this, callText);
        SetFont.setNeoSansCyrRegular(this, supportCities);
        SetFont.setNeoSansCyrRegular(this, supportCountries);
    }

    /**
     * To listen clicks on countries dropdown
     */
    public void showCountries(View view) {
        // Both popups are emptied first, so reopening rebuilds the rows instead of appending
        // duplicates.
        clearCountriesPopup();
        clearCitiesPopup();

        Log.d("visibilitycountries", "visibilitycountries");
        // Relies on loadCountries having already set supportArrangedCountryList.
        if (supportArrangedCountryList.size() != 0) {
            for (int k = 0; k < supportArrangedCountryList.size(); k++) {
                final String country = supportArrangedCountryList.get(k);
                View dropdownView = LayoutInflater.from(this).inflate(R.layout.item_dropdown_default, countryGroupLayout, false);
                TextView title = (TextView)dropdownView.findViewById(R.id.title);
                SetFont.setNeoSansCyrRegular(this, title);
                title.setText(country);
                countryGroupLayout.addView(dropdownView);

                // A one-pixel separator goes between rows, so N countries produce N rows and N-1
                // separators.
                if (k < supportArrangedCountryList.size() - 1) {
                    View view1 = new View(HelpActivity.this);
                    LinearLayout.LayoutParams lparamsphone = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            1);
                    view1.setLayoutParams(lparamsphone);
                    view1.setBackgroundResource(R.drawable.default_horizontal_separator);
                    countryGroupLayout.addView(view1);
                }

                // Each listener captures its own row's country through the final local variable.
                dropdownView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clearCountriesPopup();
                        clearCitiesPopup();
                        setCountry(country);
                    }
                });
            }
        }
        Log.d("visibilitycountries", String.valueOf(supportArrangedCountryList.size()));
        countryGroupLayout.setVisibility(View.VISIBLE);
    }

    /**
     * This is method to set Country Name
     */
    public void setCountry(String country) {
        // Closes the country popup, then selects the new country's first city, so the city label
        // follows the country whenever the support list has a city for it.
        countryGroupLayout.setVisibility(View.GONE);
        supportCountries.setText(country);
        currentCountry = country;
        showCityForSelectedCountry(currentCountry);
    }

    /**
     * Removes duplicate countries while keeping first-appearance order. For each entry after the
     * first, s counts the list members that differ from its country, and the country is appended
     * only when s equals the list size, meaning nothing matched. For example, countries UAE,
     * Qatar, UAE give [UAE, Qatar]. It reads supportGlobalList, so that must be set first, and an
     * empty support list gives an empty result.
     */
    @NonNull
    public ArrayList<String> getCountries() {
        ArrayList<String> supportArrangedCountryList = new ArrayList<>();

        int s;
        for (int i = 0; i < supportGlobalList.size(); i++) {
            if (supportArrangedCountryList.size() == 0) {
                // The result list is empty only on the first pass, when i is 0, so get(0) is the
                // current entry.
                supportArrangedCountryList.add(supportGlobalList.get(0).getCountry());
            } else {
                s = 0;
                for (int j = 0; j < supportArrangedCountryList.size(); j++) {
                    if (!supportGlobalList.get(i).getCountry().equals(supportArrangedCountryList.get(j))) {
                        s++;
                    }
                }
                if (s == supportArrangedCountryList.size()) {
                    supportArrangedCountryList.add(supportGlobalList.get(i).getCountry());
                }
            }
        }
        return supportArrangedCountryList;
    }


    /**
     * This is method to clear the layout
     */
    public void clearCountriesPopup() {
        if (countryGroupLayout.getChildCount() > 0) {
            countryGroupLayout.removeAllViews();
        }
    }

    /**
     * Shows and selects the first city listed for the country. Does nothing if the country or the
     * support list is null.
     */
    public void showCityForSelectedCountry(String country) {

        if (country != null && supportGlobalList != null) {
            for (int i = 0; i < supportGlobalList.size(); i++) {
                if (supportGlobalList.get(i).getCountry().equals(country)) {
                    setCity(supportGlobalList.get(i).getCity());
                    break;
                }
            }
        }
    }

    /**
     * This is method to listen to clicks on city dropdown and select city for the particular selected country
     */
    public void showCities(View view) {
        clearCountriesPopup();
        clearCitiesPopup();

        // With no selected country or no loaded list, the popup opens with no rows.
        if (currentCountry != null && supportGlobalList != null) {
            for (int i = 0; i < supportGlobalList.size(); i++) {
                if (supportGlobalList.get(i).getCountry().equals(currentCountry)) {
                    supportLocalList.add(supportGlobalList.get(i));
                    final String city = supportGlobalList.get(i).getCity();

                    View dropdownView = LayoutInflater.from(this).inflate(R.layout.item_dropdown_default, countryGroupLayout, false);
                    TextView title = (TextView)dropdownView.findViewById(R.id.title);
                    SetFont.setNeoSansCyrRegular(this, title);
                    title.setText(city);
                    cityGroupLayout.addView(dropdownView);

                    if (i < supportGlobalList.size() - 1) {
                        View view1 = new View(HelpActivity.this);
                        LinearLayout.LayoutParams lparamsphone = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                1);
                        view1.setLayoutParams(lparamsphone);
                        view1.setBackgroundResource(R.drawable.default_horizontal_separator);
                        cityGroupLayout.addView(view1);
                    }

                    // Picking a row closes both popups and changes only the city, leaving the
                    // selected country as it is.
                    dropdownView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clearCountriesPopup();
                            clearCitiesPopup();
                            setCity(city);
                        }
                    });
                }
            }
        }
        cityGroupLayout.setVisibility(View.VISIBLE);
    }

    /**
     * This is method to set city name
     */
    public void setCity(String city) {
        // The label set here is what supportEmail and supportCall read back to choose a contact.
        currentCity = city;
        cityGroupLayout.setVisibility(View.GONE);
        supportCities.setText(city);
    }

    /**
     * This is method to clear the layout
     */
    public void clearCitiesPopup() {
        if (cityGroupLayout.getChildCount() > 0) {
            cityGroupLayout.removeAllViews();
        }
    }

    /**
     * This is email onclick method to get the selected city email and redirect
     **/

    public void supportEmail(View view) {
        Log.d("supportEmail", "supportEmail");
        if (supportGlobalList != null) {
            for (int i = 0; i < supportGlobalList.size(); i++) {
                // Takes the email of the first entry whose city equals the city label text, so the
                // label, not currentCity, decides which address is used.
                if (supportCities.getText().toString().equals(supportGlobalList.get(i).getCity())) {
                    emailUrl = supportGlobalList.get(i).getEmail();
                    break;
                }
            }
            // A null or empty email shows the not-available toast instead.
            if (emailUrl != null && !emailUrl.equals("")) {
                // ACTION_SENDTO with a mailto URI limits the handlers to email apps. The intent is
                // wrapped in a chooser with an empty subject and body.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailUrl, null));
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(sendIntent, "Choose an Email client :"));
            } else {
                Toast.makeText(HelpActivity.this, "Not available for email support here", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(HelpActivity.this, "Not available for email support here", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This is call onclick method to get the selected city phone number and redirect
     **/

    public void supportCall(View view) {

        Log.d("supportCall", supportCities.getText().toString());


        if (supportGlobalList != null) {
            for (int i = 0; i < supportGlobalList.size(); i++) {
                // Same lookup as supportEmail, matching on the city label text.
                if (supportCities.getText().toString().equals(supportGlobalList.get(i).getCity())) {
                    phoneNumber = supportGlobalList.get(i).getPhone();
                    break;
                }
            }
            if (phoneNumber != null && !phoneNumber.equals("")) {
                // ACTION_CALL places the call directly instead of opening the dialer, which
                // Android permits only with the CALL_PHONE permission.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + phoneNumber));
                startActivity(callIntent);
            } else {
                Toast.makeText(HelpActivity.this, "Not available for phonecall support here", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(HelpActivity.this, "Not available for phonecall support here", Toast.LENGTH_LONG).show();
        }
    }

    @NonNull
    private Observable<List<Address>> getUserAddress(@NonNull final LatLng coords) {
        // defer postpones the blocking Geocoder lookup until subscription, so it runs on the
        // scheduler chosen by the caller's composition rather than on the thread that builds the
        // observable. An IOException becomes an onError signal.
        return Observable.defer(new Func0<Observable<List<Address>>>() {
            @Override
            public Observable<List<Address>> call() {
                Geocoder geocoder = new Geocoder(HelpActivity.this, Locale.getDefault());
                try {
                    // Asks for at most one result.
                    List<Address> addresses = geocoder.getFromLocation(coords.latitude, coords.longitude, 1);
                    return Observable.just(addresses);
                } catch (IOException e) {
                    return Observable.error(e);
                }
            }
        });
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }
}
