/*
 * Lets the user set up or stop a monthly ride plan: home and work addresses, departure and return
 * times, cab type, travel profile, one-way or two-way travel, and holidays. On start it fetches
 * any existing plan and, alongside that, reverse-geocodes the current location to a country and
 * city, then loads plan types and keeps the two discount texts of the first type serving that
 * place. Addresses, cab choices and holidays come back from other screens under request codes 100
 * to 102. Times come from a dialog of three number pickers and are kept both as text and as
 * seconds since midnight. The setup button checks six shown fields before sending one request
 * built from the shared fields, and the stop button sends the id of the plan last received.
 */
package com.synelia.taxiexchange.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.m4b.maps.model.LatLng;
import com.google.inject.Inject;
import com.synelia.api2.Api;
import com.synelia.async.NetworkSubscriber;
import com.synelia.models.LeavingLocation;
import com.synelia.models.OrderPlan;
import com.synelia.models.OrderPlanRequest;
import com.synelia.models.OrderPlanRequestBody;
import com.synelia.models.OrderPlanType;
import com.synelia.models.Response;
import com.synelia.navigation.CurrentLocationListener;
import com.synelia.navigation.LocationProvider;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.adapters.DiscountAdapter;
import com.synelia.taxiexchange.utils.SetFont;
import com.synelia.taxiexchange.widgets.HeaderWidget;
import com.synelia.taxiexchange.widgets.nonscrollablelistview.ExpandableListView;
import com.synelia.utils.ObservableUtils;

import java.io.IOException;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.text.WordUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func0;

@ContentView(R.layout.monthly_bookings)
public class SettingsMonthlyActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SettingsMonthlyActivity";
    @Inject
    private Api api;
    @InjectView(R.id.header)
    private HeaderWidget headerWidget;
    @Inject
    private PreferencesStorage preferencesStorage;
    @InjectView(R.id.travel_route_daily)
    private TextView travelRoutedaily;
    @InjectView(R.id.advance_bookings)
    private TextView advanceBookings;
    @InjectView(R.id.pickup_from_home)
    private TextView pickupFromHome;
    @InjectView(R.id.pickup_from_work)
    private TextView pickupFromWork;
    @InjectView(R.id.pickup_home_value)
    private TextView pickupHomeValue;
    @InjectView(R.id.pickup_work_value)
    private TextView pickupWorkValue;
    @InjectView(R.id.requested_cabs_value)
    private TextView requestedCabsValue;
    @InjectView(R.id.travel_profile_value)
    private TextView travelProfileValue;
    @InjectView(R.id.travel_ride_for)
    private TextView travelRideFor;
    @InjectView(R.id.mark_holidays_text)
    private TextView markHolidaysText;
    @InjectView(R.id.home_adds_field)
    private TextView homeAddsFields;
    @InjectView(R.id.work_adds_field)
    private TextView workAddsFields;
    @InjectView(R.id.home_label)
    private TextView homeLabel;
    @InjectView(R.id.work_label)
    private TextView workLabel;
    @InjectView(R.id.order_plan_setup)
    private TextView orderPlanSetup;
    @InjectView(R.id.order_plan_stop)
    private TextView orderPlanStop;
    @InjectView(R.id.loading)
    private ProgressBar loading;
    @InjectView(R.id.departure_time)
    private RelativeLayout departureTime;
    @InjectView(R.id.return_time)
    private RelativeLayout returnTime;
    @InjectView(R.id.requested_cabs)
    private RelativeLayout requestedCabs;
    @InjectView(R.id.travel_profile)
    private RelativeLayout travelProfile;
    @InjectView(R.id.monthly_travel_selection)
    private RelativeLayout monthlyTravelSelection;
    @InjectView(R.id.mark_holidays)
    private RelativeLayout markHolidaysLayout;
    @Inject
    private LocationProvider locationProvider;
    /**
     * Country and city of the current location, filled by the geocoding callback in locality() and
     * read when that stream completes to choose the plan type.
     */
    private String cityName;
    private String countryName;
    /**
     * The six time strings start empty so the departure-equals-return check in the time dialog
     * cannot match until both times have been picked at least once.
     */
    String departureHour = "";
    String departureMinute = "";
    String departurePMStatus = "";
    String returnHour = "";
    String returnMinute = "";
    String returnPMStatus = "";
    /**
     * Seconds since midnight sent in the plan request; the picker math keeps them between 0 and
     * 85500 (11:45 PM is 11*3600 + 3*900 + 43200).
     */
    int departureSecond = 0;
    int returnSecond = 0;
    /**
     * True means one-way; set by the travel-way list, where row 0 is one-way and row 1 is two-way.
     */
    boolean oneWay = true;
    /**
     * Built from the home (start) and work (end) picker results; both go into the request body as
     * they are, with no check here that they were ever set.
     */
    LeavingLocation startLocation;
    LeavingLocation endLocation;
    /**
     * Holiday strings as returned by the holidays screen; starts as an empty list and is passed
     * back to that screen so earlier picks are shown again.
     */
    ArrayList<String> holidays;
    /**
     * Parallel lists: the label at index i is shown in the cab popup and the value at the same
     * index is what gets sent. They are replaced whenever the home picker returns a result.
     */
    ArrayList<String> cabLabels;
    ArrayList<String> cabValues;
    /**
     * Cab type values sent with the request; filled from an existing plan or replaced with the
     * single value picked in the cab popup.
     */
    ArrayList<String> requestedCabTypes;
    /**
     * Travel profile sent with the request: either the stored mark of a fetched plan or the exact
     * title of the picked popup item.
     */
    String orderMark;
    NumberPicker np1;
    NumberPicker np2;
    NumberPicker np3;
    Button timeSet;
    AlertDialog alertDialog;
    TextView timeTitle;

    /**
     * Discount texts of the matched plan type, one-way at index 0 and two-way at index 1;
     * listView() and its click handler rely on that order.
     */
    private List<String> travelWayList;
    private ArrayAdapter<String> adapter;
    private DiscountAdapter discountAdapter;
    /**
     * Id of the plan type matched in orderPlanType; stays null if no type covers the current
     * country and city.
     */
    private String orderPlanTypesId;
    private ExpandableListView listView;

    private double homeLogitude;
    private double homeLatitude;
    private String newHomeLocation;
    private double workLogitude;
    private double workLatitude;
    private String newWorkLocation;
    /**
     * Id of the plan currently on the server, taken from the last fetched or created plan and
     * passed to requestStop.
     */
    private String activeId;
    @InjectView(R.id.requested_cabs_dropdown) private ImageView requestedCabsDropdown;
    @InjectView(R.id.travel_profile_dropdown) private ImageView travelProfileDropdown;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets up the shared header with this screen's single title and no extra actions.
        headerWidget.initialize(
                this,
                preferencesStorage,
                "single_mode",
                true,
                new ArrayList<String>(Arrays.asList(getResources().getString(R.string.monthly_bookings))),
                null,
                null);

        homeAddsFields.setOnClickListener(this);
        workAddsFields.setOnClickListener(this);
        markHolidaysLayout.setOnClickListener(this);
        monthlyTravelSelection.setOnClickListener(this);
        orderPlanSetup.setOnClickListener(this);
        orderPlanStop.setOnClickListener(this);
        departureTime.setOnClickListener(this);
        returnTime.setOnClickListener(this);
        requestedCabs.setOnClickListener(this);
        travelProfile.setOnClickListener(this);

        // Created before the requests below are fired, because their callbacks add to
        // travelWayList and read the lists.
        listView = (ExpandableListView) findViewById(R.id.travel_way);
        listView.setDivider(null);
        travelWayList = new ArrayList<String>();
        holidays = new ArrayList<>();
        cabLabels = new ArrayList<>();
        cabValues = new ArrayList<>();
        requestedCabTypes = new ArrayList<>();
        discountAdapter = new DiscountAdapter(this);


        // Fetches the existing plan, if any, to prefill the form; the lookup of location and plan
        // types runs separately.
        orderPlanList();
        // Starts the location lookup that ends by loading plan types for the resolved country and
        // city.
        locality();
        initFont();




    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes match the ones used in onClick: 100 is the home picker, 101 the work
        // picker, 102 the holidays screen. Any other code or a cancelled result changes nothing.
        Log.d(TAG, "onActivityResult Request Code: " + requestCode + ", Result Code: " + resultCode);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // Missing coordinate extras fall back to 0.0; the "logitude" key has to match what the
            // picker screen puts in.
            homeLatitude = data.getDoubleExtra("latitude", 0.0);
            homeLogitude = data.getDoubleExtra("logitude", 0.0);
            newHomeLocation = data.getStringExtra("location");
            // The home picker also returns the cab labels and values; until it has returned, the
            // cab popup has no items to offer.
            cabLabels = data.getStringArrayListExtra("cabLabels");
            cabValues = data.getStringArrayListExtra("cabValues");

            startLocation = new LeavingLocation(homeLatitude, homeLogitude, newHomeLocation);

            homeAddsFields.setText(newHomeLocation);
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            workLatitude = data.getDoubleExtra("latitude", 0.0);
            workLogitude = data.getDoubleExtra("logitude", 0.0);
            newWorkLocation = data.getStringExtra("location");

            endLocation = new LeavingLocation(workLatitude, workLogitude, newWorkLocation);
            workAddsFields.setText(newWorkLocation);
        } else if (requestCode == 102 && resultCode == RESULT_OK) {
            // Replaces the whole holiday list with the screen's result rather than merging into
            // it.
            holidays = data.getStringArrayListExtra("holidays");
        }
    }

    /**
     * Opens the time dialog for one of the two times: (true, false) edits departure and (false,
     * true) edits return. Any other pair dismisses the dialog without storing anything.
     */
    public void showTimePicker(final boolean departureTime, final boolean returnTime) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.select_time, null);
        dialogBuilder.setView(dialogView);
        alertDialog = dialogBuilder.create();
        // The returned attributes are not used; the dialog is shown before its pickers are set up,
        // which works because they are filled in right after.
        alertDialog.getWindow().getAttributes();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

        np1 = (NumberPicker) dialogView.findViewById(R.id.numberPicker1);
        np2 = (NumberPicker) dialogView.findViewById(R.id.numberPicker2);
        np3 = (NumberPicker) dialogView.findViewById(R.id.numberPicker3);
        timeTitle = (TextView) dialogView.findViewById(R.id.pickup_title);
        timeSet = (Button) dialogView.findViewById(R.id.set_time_for_book);

        // Picker indexes map to text: hour index i shows i+1, minute index j shows j*15, and index
        // 0/1 of the third wheel is AM/PM. The click handler relies on this mapping.
        String[] stringHoursArray = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
        String[] stringMinutesArray = {"00", "15", "30", "45"};
        String[] stringAmPmArray = {"AM", "PM"};

        np1.setMaxValue(stringHoursArray.length - 1);
        np1.setMinValue(0);
        np1.setDisplayedValues(stringHoursArray);

        // Takes the device's current local hour (0 to 23) and minute to preselect the wheels.
        int hours = new Time(System.currentTimeMillis()).getHours();
        int minutes = new Time(System.currentTimeMillis()).getMinutes();
        int timeHourIndex;
        // Turns the 24-hour clock into an index of the 12-hour list: 13:00 gives 0 ("01"), 19:00
        // gives 6 ("07"), 12:00 gives (23 % 12) = 11 ("12"), 0:00 gives 11 ("12"), and 7:00 gives
        // 6 ("07").
        if (hours > 12) {
            timeHourIndex = hours - 13;
        } else {
            timeHourIndex = (hours + 11) % 12;
        }
        np1.setValue(timeHourIndex);

        // Round the current minute to the nearest quarter hour
        int timeMinuteIndex;
        // For example, 20 minutes falls in the second band and selects index 1, shown as "15";
        // from 37 minutes on, index 3 ("45") is chosen.
        if (minutes < 8) {
            timeMinuteIndex = 0;
        } else if (minutes >= 8 && minutes < 23) {
            timeMinuteIndex = 1;
        } else if (minutes >= 23 && minutes < 37) {
            timeMinuteIndex = 2;
        } else {
            timeMinuteIndex = 3;
        }

        np2.setMaxValue(stringMinutesArray.length - 1);
        np2.setMinValue(0);
        np2.setDisplayedValues(stringMinutesArray);
        np2.setValue(timeMinuteIndex);

        // The AM/PM wheel is not preselected from the current hour and starts at index 0, which is
        // "AM".
        np3.setMaxValue(stringAmPmArray.length - 1);
        np3.setMinValue(0);
        np3.setDisplayedValues(stringAmPmArray);

        // Lets hours run from 12 back to 01 and minutes from 45 back to 00 without stopping at the
        // ends.
        np1.setWrapSelectorWheel(true);
        np2.setWrapSelectorWheel(true);

        SetFont.setNeoSansRegular(this, timeTitle);
        SetFont.setNeoSansRegular(this, timeSet);

        timeSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before validation, so a clash is reported by a toast after the
                // dialog is already gone.
                alertDialog.dismiss();

                if (departureTime && !returnTime) {
                    // Zero-pads single-digit hours so the text always reads "hh": index 6 gives
                    // "07" and index 9 gives "10".
                    if (np1.getValue() + 1 < 10) {
                        departureHour = "0" + String.valueOf(np1.getValue() + 1);
                    } else {
                        departureHour = String.valueOf(np1.getValue() + 1);
                    }


                    // Index 0 is written as "00" because 0 * 15 would print as "0"; other indexes
                    // give "15", "30" or "45".
                    if (np2.getValue() == 0) {
                        departureMinute = "00";
                    } else {
                        departureMinute = String.valueOf(np2.getValue() * 15);
                    }

                    if (np3.getValue() == 0) {
                        departurePMStatus = "AM";
                    } else {
                        departurePMStatus = "PM";
                    }

                    // Rejects a departure identical to the return time by comparing the three
                    // strings. On a clash only the toast is shown, while departureSecond and the
                    // displayed label keep their earlier values.
                    if (departureHour.equals(returnHour) && departureMinute.equals(returnMinute) && departurePMStatus.equals(returnPMStatus)) {
                        Toast.makeText(SettingsMonthlyActivity.this, "Departure time and return time can not be same.", Toast.LENGTH_SHORT).show();
                    } else {
                        if (departurePMStatus.equals("AM")) {
                            // Seconds since midnight from the 12-hour picks: hour is index+1 (12 as 0),
                            // minute is index*15, and PM adds 43200. For example, 07:30 PM is
                            // index 6, 2 and 1, giving 7*3600 + 2*900 + 43200 = 70200.
                            departureSecond = ((((np1.getValue() + 1) % 12) * 60 * 60) + (np2.getValue() * 15 * 60));
                        } else {
                            // Same sum as the AM branch plus 12 hours; 12:00 PM works out as 0 +
                            // 43200, which is noon.
                            departureSecond = ((((np1.getValue() + 1) % 12) * 60 * 60) + (np2.getValue() * 15 * 60) + (12 * 60 * 60));
                        }
                        // The label shows the 12-hour text, for example "07:30 PM", while
                        // departureSecond holds the value that is sent.
                        pickupHomeValue.setText(departureHour + ":" + departureMinute + " " + departurePMStatus);
                    }
                } else if (!departureTime && returnTime) {

                    // Mirrors the departure branch for the return time, writing the return fields,
                    // returnSecond and the work pickup label.
                    if (np1.getValue() + 1 < 10) {
                        returnHour = "0" + String.valueOf((np1.getValue() + 1));
                    } else {
                        returnHour = String.valueOf(np1.getValue() + 1);
                    }

                    if (np2.getValue() == 0) {
                        returnMinute = "00";
                    } else {
                        returnMinute = String.valueOf((np2.getValue() * 15));
                    }

                    if (np3.getValue() == 0) {
                        returnPMStatus = "AM";
                    } else {
                        returnPMStatus = "PM";
                    }

                    // The same clash check from the return side: it compares against the departure
                    // strings picked so far.
                    if (departureHour.equals(returnHour) && departureMinute.equals(returnMinute) && departurePMStatus.equals(returnPMStatus)) {
                        Toast.makeText(SettingsMonthlyActivity.this, "Departure time and return time can not be same.", Toast.LENGTH_SHORT).show();
                    } else {
                        if (returnPMStatus.equals("AM")) {
                            returnSecond = ((((np1.getValue() + 1) % 12) * 60 * 60) + (np2.getValue() * 15 * 60));
                        } else {
                            returnSecond = ((((np1.getValue() + 1) % 12) * 60 * 60) + (np2.getValue() * 15 * 60) + (12 * 60 * 60));
                        }
                        pickupWorkValue.setText(returnHour + ":" + returnMinute + " " + returnPMStatus);

                    }


                }
            }
        });


    }

    /**
     * Shows the one-way/two-way choice list, refilled from travelWayList each time so reopening it
     * does not duplicate rows. It stays empty until orderPlanType has matched a plan type.
     */
    private void listView() {
        listView.setVisibility(View.VISIBLE);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, travelWayList);
        discountAdapter.clear();
        discountAdapter.addAll(travelWayList);
        discountAdapter.notifyDataSetChanged();
        listView.setAdapter(discountAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {

                // pos is the tapped row, so 0 is the one-way discount text and 1 is the two-way
                // text, following the order in which orderPlanType added them.
                Log.e("reali", "clicked " + pos + " - " + travelWayList.get(pos));
                String first = getResources().getString(R.string.one_way_monthly);

                String second = getResources().getString(R.string.two_way_monthly);

                // Builds both labels as HTML so the discount part, for example " (10% discount)",
                // shows in green after the plain one-way or two-way text. The row index also reads
                // travelWayList, so the list needs both entries.
                String firtNext = first + "<font color='#00a364'> (" + travelWayList.get(0) + " " + getResources().getString(R.string.discount_monthly) + ")</font>";
                String secondNext = second + "<font color='#00a364'> (" + travelWayList.get(1) + " " + getResources().getString(R.string.discount_monthly) + ")</font>";


                if (pos == 0) {
                    travelRideFor.setText(Html.fromHtml(firtNext));
                } else if (pos == 1) {
                    travelRideFor.setText(Html.fromHtml(secondNext));
                }

                // oneWay is only changed by a tap on row 0 or 1; any other position leaves it as
                // it was.
                if (pos == 0) {
                    oneWay = true;
                } else if (pos == 1) {
                    oneWay = false;
                }

                // The list hides after a pick, so the row only shows the chosen label until the
                // selection row is tapped again.
                listView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Chains the steps for plan types: one location fix, then reverse geocoding, then
     * orderPlanType once the geocoding stream completes. That completion comes after onNext, so
     * countryName and cityName are set by the time they are read.
     */
    private void locality() {
        locationProvider.requestSingleLocationUpdate(new CurrentLocationListener() {
            @Override
            public void onNewCurrentLocation(@NonNull LatLng location) {
                getUserAddress(location)
                        .compose(ObservableUtils.<List<Address>>applyIoSchedulers())
                        .doOnSubscribe(new Action0() {
                            @Override
                            public void call() {
                                // Progress shows when geocoding starts and is hidden when
                                // orderPlanType finishes, or here on error, in which case plan
                                // types are never loaded.
                                showProgress();
                            }
                        })
                        .doOnCompleted(new Action0() {
                            @Override
                            public void call() {
                                orderPlanType(countryName, cityName);
                            }
                        })
                        .subscribe(new NetworkSubscriber<List<Address>>(SettingsMonthlyActivity.this) {
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                hideProgress();
                            }
                            @Override
                            public void onNext(List<Address> addressList) {
                                // An empty or null result leaves country and city unset, so
                                // orderPlanType still runs but cannot match any type.
                                if (addressList != null && !addressList.isEmpty()) {
                                    Address address = addressList.get(0);
                                    countryName = address.getCountryName();
                                    cityName = address.getLocality();
                                    // Shortened to the "UAE" that the plan types use.
                                    if ("United Arab Emirates".equals(countryName)) {
                                        countryName = "UAE";
                                    }
                                }
                            }
                        });
            }
        });
    }


    /**
     * Sends everything chosen on the screen in one request: the two times in seconds, the trip
     * direction, the matched plan type id, the profile, the cab types, the holidays and both
     * locations.
     */
    private void orderPlanRequest() {
        OrderPlanRequestBody orderPlanRequestBody = new OrderPlanRequestBody(departureSecond, returnSecond, oneWay, orderPlanTypesId, orderMark, requestedCabTypes, holidays, startLocation, endLocation);
        final OrderPlanRequest orderPlanRequest = new OrderPlanRequest(orderPlanRequestBody);
        api.getOrdersApi().requestOrderPlan(orderPlanRequest)
                .compose(ObservableUtils.<OrderPlan>applyIoSchedulers())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showProgress();
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        // Success is shown only when the stream completes; an error goes to
                        // onError instead and resets the buttons to setup.
                        hideProgress();
                        Toast.makeText(SettingsMonthlyActivity.this, getResources().getString(R.string.monthly_booking_success), Toast.LENGTH_SHORT).show();
                    }
                }).subscribe(new NetworkSubscriber<OrderPlan>(SettingsMonthlyActivity.this) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                hideProgress();
                orderPlanSetup.setVisibility(View.VISIBLE);
                orderPlanStop.setVisibility(View.GONE);
                Toast.makeText(SettingsMonthlyActivity.this, "Please open this page again. Something is wrong.", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onNext(OrderPlan orderPlan) {
                Log.d("orderplan", "orderplan");
                // Keeps the new plan's id so the stop button can cancel it later.
                activeId = orderPlan.getId();
                homeAddsFields.setText(orderPlan.getStartLocation().getAddress());
                // The end location is optional in a returned plan; when it is absent, the work
                // field keeps whatever text it had.
                if (orderPlan.getEndLocation() != null) {
                    workAddsFields.setText(orderPlan.getEndLocation().getAddress());
                }
                pickupHomeValue.setText(orderPlan.getDepartTimeText());
                pickupWorkValue.setText(orderPlan.getReturnTimeText());
                travelProfileValue.setText(capitalize(orderPlan.getOrderMark()));
                orderMark = orderPlan.getOrderMark();
                // Shows only the first requested cab name, even if the plan lists more than one.
                requestedCabsValue.setText(orderPlan.getRequestedDisplayNames().get(0));

                // Rebuilds the travel-way label from the discount text of the plan's own type, so
                // it matches the saved plan rather than the type found by location.
                if (orderPlan.isOneWay()) {
                    String first = getResources().getString(R.string.one_way_monthly);
                    String next = "<font color='#00a364'> (" + orderPlan.getOrderPlanType().getOne_way_discount_text() + " " + getResources().getString(R.string.discount_monthly) + ")</font>";
                    travelRideFor.setText(Html.fromHtml(first + next));

                } else {
                    String first = getResources().getString(R.string.two_way_monthly);
                    String next = "<font color='#00a364'> (" + orderPlan.getOrderPlanType().getTwo_way_discount_text() + " " + getResources().getString(R.string.discount_monthly) + ")</font>";
                    travelRideFor.setText(Html.fromHtml(first + next));
                }

                // A saved plan switches the screen to its stop state and hides the dropdown arrows
                // for cab type and profile.
                orderPlanSetup.setVisibility(View.GONE);
                orderPlanStop.setVisibility(View.VISIBLE);
                requestedCabsDropdown.setVisibility(View.GONE);
                travelProfileDropdown.setVisibility(View.GONE);

            }
        });
    }



    /**
     * Loads the user's current plan at start to prefill the form; when the call fails, the screen
     * stays in setup state.
     */
    private void orderPlanList() {
        api.getOrdersApi().getOrderPlan()
                .compose(ObservableUtils.<OrderPlan>applyIoSchedulers())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // No progress is shown for this call, but hideProgress runs when it
                        // completes, which can hide the spinner the location lookup has shown.
                        Log.d("orderplan1", "orderplan1");
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        hideProgress();
                    }
                }).subscribe(new NetworkSubscriber<OrderPlan>(SettingsMonthlyActivity.this) {

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                hideProgress();
                orderPlanSetup.setVisibility(View.VISIBLE);
                orderPlanStop.setVisibility(View.GONE);
            }

            @Override
            public void onNext(OrderPlan orderPlan) {
                activeId = orderPlan.getId();
                // Unlike the result of a new request, a fetched plan also restores
                // requestedCabTypes, so the same cab selection is sent again if the plan is
                // re-created.
                requestedCabTypes = orderPlan.getRequestedCabTypes();
                homeAddsFields.setText(orderPlan.getStartLocation().getAddress());
                if (orderPlan.getEndLocation() != null) {
                    workAddsFields.setText(orderPlan.getEndLocation().getAddress());
                }
                pickupHomeValue.setText(orderPlan.getDepartTimeText());
                pickupWorkValue.setText(orderPlan.getReturnTimeText());
                travelProfileValue.setText(capitalize(orderPlan.getOrderMark()));
                orderMark = orderPlan.getOrderMark();
                requestedCabsValue.setText(orderPlan.getRequestedDisplayNames().get(0));

                if (orderPlan.isOneWay()) {
                    String first = getResources().getString(R.string.one_way_monthly);
                    String next = "<font color='#00a364'> (" + orderPlan.getOrderPlanType().getOne_way_discount_text() + " " + getResources().getString(R.string.discount_monthly) + ")</font>";
                    travelRideFor.setText(Html.fromHtml(first + next));

                } else {
                    String first = getResources().getString(R.string.two_way_monthly);
                    String next = "<font color='#00a364'> (" + orderPlan.getOrderPlanType().getTwo_way_discount_text() + " " + getResources().getString(R.string.discount_monthly) + ")</font>";
                    travelRideFor.setText(Html.fromHtml(first + next));
                }
                orderPlanSetup.setVisibility(View.GONE);
                orderPlanStop.setVisibility(View.VISIBLE);
                requestedCabsDropdown.setVisibility(View.GONE);
                travelProfileDropdown.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads every plan type and keeps the first one whose country list contains the given country
     * and whose city list contains the given city. If none matches, travelWayList stays empty and
     * orderPlanTypesId stays null.
     */
    private void orderPlanType(final String country, final String city) {
        api.getOrdersApi().getOrderPlanType()
                .compose(ObservableUtils.<List<OrderPlanType>>applyIoSchedulers())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        Log.d("orderplan1", "orderplan1");
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        hideProgress();
                    }
                }).subscribe(new NetworkSubscriber<List<OrderPlanType>>(SettingsMonthlyActivity.this) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                hideProgress();
            }

            @Override
            public void onNext(List<OrderPlanType> orderPlanTypes) {

                flat_loop:   for (int i = 0; i < orderPlanTypes.size(); i++) {

                    if (orderPlanTypes.get(i).getCountries().contains(country) && orderPlanTypes.get(i).getCities().contains(city)) {
                        // Adds one-way first and two-way second; listView() and its click handler
                        // rely on this order.
                        travelWayList.add(orderPlanTypes.get(i).getOne_way_discount_text());
                        travelWayList.add(orderPlanTypes.get(i).getTwo_way_discount_text());
                        orderPlanTypesId = orderPlanTypes.get(i).getId();
                        // Stops at the first match so exactly two entries are added per call.
                        break flat_loop;
                    }

                }

            }
        });

    }

    /**
     * Asks the server to stop the plan with the given id; a null activeId, meaning no plan was
     * ever loaded, is passed through as it is.
     */
    private void requestStop(String activeId) {
        api.getOrdersApi().requestStop(activeId)
                .compose(ObservableUtils.<Response>applyIoSchedulers())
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
                }).subscribe(new NetworkSubscriber<Response>(this) {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                hideProgress();
            }

            @Override
            public void onNext(Response activeBooking) {
                // A successful stop empties the shown fields, so the six-field check blocks setup
                // until they are filled again; the stored times, locations and lists are not reset
                // here.
                homeAddsFields.setText("");
                workAddsFields.setText("");
                pickupHomeValue.setText("");
                pickupWorkValue.setText("");
                travelRideFor.setText("");
                orderPlanSetup.setVisibility(View.VISIBLE);
                orderPlanStop.setVisibility(View.GONE);
                requestedCabsValue.setText("");
                travelProfileValue.setText("");
                // Shows the dropdown arrows again so cab type and travel profile can be picked for
                // a new plan.
                requestedCabsDropdown.setVisibility(View.VISIBLE);
                travelProfileDropdown.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Wraps the blocking Geocoder call in defer so the lookup runs only on subscribe, on the
     * scheduler the caller's compose step supplies, not at the moment the observable is built.
     */
    @NonNull
    private Observable<List<Address>> getUserAddress(@NonNull final LatLng location) {
        return Observable.defer(new Func0<Observable<List<Address>>>() {
            @Override
            public Observable<List<Address>> call() {
                Observable<List<Address>> observable;
                Geocoder geocoder = new Geocoder(SettingsMonthlyActivity.this, Locale.ENGLISH);
                try {
                    // Asks for at most one address; the list can still come back empty when
                    // nothing is found for the point.
                    List<Address> addressList = geocoder.getFromLocation(location.latitude, location.longitude, 1);
                    observable = Observable.just(addressList);
                } catch (IOException e) {
                    // An I/O failure of the geocoder becomes an error event, which ends in onError
                    // of the subscriber in locality().
                    observable = Observable.error(e);
                }
                return observable;
            }
        });
    }

    /**
     * Shows one menu item per cab label; the loop runs over cabValues and reads cabLabels at the
     * same index, so the two lists must be the same length.
     */
    private void showCabsList() {
        PopupMenu popup = new PopupMenu(this, requestedCabs);
        popup.getMenuInflater().inflate(R.menu.cabs_popup, popup.getMenu());
        for (int i = 0; i < cabValues.size(); i++) {
            popup.getMenu().add(cabLabels.get(i));
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Maps the tapped title back to its value through the label's index and replaces
                // the list with that single value. For labels [A, B] and values [x, y], tapping B
                // sends [y].
                requestedCabsValue.setText(item.getTitle());
                requestedCabTypes.clear();
                requestedCabTypes.add(cabValues.get(cabLabels.indexOf(item.getTitle())));
                return true;
            }
        });

        popup.show();
    }

    private void showTravelList() {
        // Both popups inflate the same menu resource and then add their own items to it.
        PopupMenu popup = new PopupMenu(this, travelProfile);
        popup.getMenuInflater().inflate(R.menu.cabs_popup, popup.getMenu());
        popup.getMenu().add(getResources().getString(R.string.settings_travel_personal));
        popup.getMenu().add(getResources().getString(R.string.settings_travel_business));
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                travelProfileValue.setText(item.getTitle());
                // The stored profile is the localized text of the tapped item, which is what goes
                // into the request.
                orderMark = (String) item.getTitle();
                return true;
            }
        });

        popup.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_adds_field:
                // Each picker receives the other address so it can be shown there; its result
                // comes back through onActivityResult under code 100 (home) or 101 (work).
                Intent intentHome = new Intent(SettingsMonthlyActivity.this, SettingsHomeActivity.class);
                intentHome.putExtra("workLocation", newWorkLocation);
                startActivityForResult(intentHome, 100);
                break;
            case R.id.work_adds_field:
                Intent intentWork = new Intent(SettingsMonthlyActivity.this, SettingsWorkActivity.class);
                intentWork.putExtra("homeLocation", newHomeLocation);
                startActivityForResult(intentWork, 101);
                break;
            case R.id.departure_time:
                // The two flags decide which time the dialog writes: departure here, return for
                // the return row.
                showTimePicker(true, false);
                break;
            case R.id.return_time:
                showTimePicker(false, true);
                break;
            case R.id.requested_cabs:
                showCabsList();
                break;
            case R.id.travel_profile:
                showTravelList();
                break;
            case R.id.monthly_travel_selection:
                listView();
                break;
            case R.id.mark_holidays:
                Intent intentHolidays = new Intent(SettingsMonthlyActivity.this, SettingsDaysActivity.class);
                // Passes the current holidays so the screen opens with them marked; it returns the
                // full new list under code 102.
                intentHolidays.putStringArrayListExtra("holidays", holidays);
                startActivityForResult(intentHolidays, 102);
                break;
            case R.id.order_plan_setup:
                // Checks the shown text of the six required fields in order, and the first empty
                // one stops the request with the same toast. Times, locations and plan type id are
                // taken from fields that these labels only mirror.
                if (TextUtils.isEmpty(homeAddsFields.getText().toString())) {
                    alertForEmptyFields(); break;
                } else if (TextUtils.isEmpty(workAddsFields.getText().toString())) {
                    alertForEmptyFields(); break;
                }  else if (TextUtils.isEmpty(pickupHomeValue.getText().toString())) {
                    alertForEmptyFields(); break;
                } else if (TextUtils.isEmpty(pickupWorkValue.getText().toString())) {
                    alertForEmptyFields(); break;
                }  else if (TextUtils.isEmpty(requestedCabsValue.getText().toString())) {
                    alertForEmptyFields(); break;
                }  else if (TextUtils.isEmpty(travelProfileValue.getText().toString())) {
                    alertForEmptyFields(); break;
                } else {
                    orderPlanRequest();
                }
                break;
            case R.id.order_plan_stop:
                // Uses the id of the plan last fetched or created; after a stop it is not cleared
                // here.
                requestStop(activeId);
                break;
        }
    }

    private void alertForEmptyFields() {
        Toast.makeText(this, getResources().getString(R.string.all_mandatory), Toast.LENGTH_SHORT).show();
    }

    /**
     * The spinner is shared by all requests, so any call's hide can end a spinner started by
     * another.
     */
    private void showProgress() {
        loading.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        loading.setVisibility(View.GONE);
    }

    /**
     * Upper-cases the first letter of each word, so "personal" becomes "Personal"; a null mark is
     * returned as null by WordUtils.
     */
    private String capitalize(String str) {
        return WordUtils.capitalize(str);
    }

    /**
     * Applies the app's fonts to this screen's static labels and value fields; the time dialog
     * sets its own fonts when it is built.
     */
    private void initFont() {
        SetFont.setNeoSansMedium(this, travelRoutedaily);
        SetFont.setNeoSansRegular(this, advanceBookings);
        SetFont.setNeoSansCyrRegular(this, pickupFromHome);
        SetFont.setNeoSansCyrRegular(this, pickupFromWork);
        SetFont.setNeoSansCyrRegular(this, pickupHomeValue);
        SetFont.setNeoSansCyrRegular(this, pickupWorkValue);
        SetFont.setNeoSansCyrRegular(this, requestedCabsValue);
        SetFont.setNeoSansCyrRegular(this, travelProfileValue);
        SetFont.setNeoSansProRegular(this, travelRideFor);
        SetFont.setNeoSansCyrRegular(this, markHolidaysText);
        SetFont.setNeoSansCyrRegular(this, homeAddsFields);
        SetFont.setNeoSansCyrRegular(this, workAddsFields);
        SetFont.setNeoSansCyrRegular(this, homeLabel);
        SetFont.setNeoSansCyrRegular(this, workLabel);
        SetFont.setNeoSansCyrRegular(this, orderPlanSetup);
        SetFont.setNeoSansCyrRegular(this, orderPlanStop);
    }
}
