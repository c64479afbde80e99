/*
 * Shows approximate cab fares for one country and city, either as point-to-point rates or as
 * hourly packages under the keys "2hrs", "4hrs", "8hrs" and "full". onCreateView builds a header
 * (country, city and fare-type pickers) and a footer (disclaimer), and onActivityCreated attaches
 * them to the list. It then starts a loader chain: the countries loader picks a default country,
 * and only then is the hourly loader started; that loader's finish calls loadCityList, which picks
 * a default city and fills FareAdapter. currentState, previousState, selectedCity and the cached
 * package visibility map are shared by the click handlers, and each country or city change resets
 * them.
 */
package com.synelia.taxiexchange.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.inject.Inject;
import com.synelia.api.StandardActionsErrorHandler;
import com.synelia.cabs.CarIconsForTypeProvider;
import com.synelia.cabs.CarNamesForTypeProvider;
import com.synelia.cabs.CarTypeNamesForJsonTypeProvider;
import com.synelia.fare.ApproximatedFareForType;
import com.synelia.fare.CityCabs;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.activities.BookingCabDetailsActivity;
import com.synelia.taxiexchange.activities.PopupChooseCity;
import com.synelia.taxiexchange.api.CityCabsApiConnector;
import com.synelia.taxiexchange.api.FileManager;
import com.synelia.taxiexchange.api.UserLocationAndHourlyPackages;
import com.synelia.taxiexchange.utils.SetFont;
import com.synelia.utils.DecimalFormating;
import com.synelia.utils.ProgressDialogFactory;
import com.synelia.widget.ToastFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import roboguice.content.RoboAsyncTaskLoader;
import roboguice.fragment.RoboListFragment;

/**
 * List fragment whose rows are fare entries; header and footer exist only after onCreateView, so
 * onActivityCreated must run after it.
 */
public class FareInfoFragment2 extends RoboListFragment {
    /**
     * Inflated without a parent and later attached to the ListView as header and footer rows.
     */
    private View header, footer;
    private RelativeLayout selectCityOpen, fareHoursLayout, fare2HoursLayout,
            fare4HoursLayout, fare8HoursLayout, fareFullDayLayout, cabTypeHeaderLayout , btn_pointToPoint , btn_hourlyPackages;
	private Button iv_open_driver_info, iv_open_country_list;
	private TextView tv_selectedCity, tv_fare2Hours, tv_fare4Hours,
			tv_fare8Hours, tv_fareFullDay, fareInfoDisclaimer,tv_btn_pointToPoint, tv_btn_hourlyPackages , tv_selectedCountry ;
	/**
	 * Request codes for the same popup activity; onActivityResult tells a city pick from a country
	 * pick only by these values.
	 */
	private int CHOOSE_CITY = 80;
    private int CHOOSE_COUNTRY = 81;
	/**
	 * Cities of the current country, replaced by loadCityList and read by openCitySelectClick to
	 * fill the popup.
	 */
	List<String> cities;
    List<String> countries;
    /**
     * Country names that offer hourly packages, replaced after the countries load and matched with
     * equals by isCountryHasHourlyPackages.
     */
    private ArrayList<String> countriesWithHourlyPackages = new ArrayList();
    private RelativeLayout selectCountryOpen;
    /**
     * Per-city cache of which of the four package keys have cab types; null means it must be
     * rebuilt, which makeHourlyMenuVisible does lazily.
     */
    private HashMap<String, Boolean> cityCabsHourlyVisibilityHashMap = null;
    /**
     * Keyed by package name; replaced only when the hourly loader returns non-null data, so while
     * empty every package counts as unavailable.
     */
    private HashMap<String, CityCabs> cityCabsHourlyHashMap =  new HashMap<String, CityCabs>();
    /**
     * Point-to-point fare data from the countries loader; stays null until that load succeeds.
     */
    private CityCabs cityCabsList;
    /**
     * The adapter only checks whether the state equals POINT_TO_POINT; any other value renders
     * rows in hourly form.
     */
    private static final String POINT_TO_POINT = "point_to_point";
    private static final String HOURLY_PACKAGES = "hourly_packages";
    /**
     * An empty string means no location or no selection yet; a country or city is picked only when
     * the name matches exactly.
     */
    private String userCity = "", userCountry = "" , selectedCity = "";
    /**
     * Loader ids passed to initLoader; the countries loader is started first and starts the hourly
     * one.
     */
    public static final int LOADER_COUNTRIES = 1;
    public static final int LOADER_CITYCANS_HOURLY = 2;
    /**
     * Count of the four packages without cab types for selectedCity; the value 4 hides the hourly
     * menu. It is reset to 0 before each rebuild.
     */
    private int countInvisibleHours =0;
    /**
     * previousState lets the hourly button tell a switch from point-to-point (which loads a
     * default package) from a repeated tap.
     */
    private String currentState = "", previousState = "";
    /**
     * isShowCabTypeLayout is set from isCountryHasHourlyPackages when a country is chosen and read
     * by onCitySelected.
     */
    private Boolean isHourlyFirstVisible = false, isShowCabTypeLayout ;
    /**
     * Stays empty until the countries load; the hourly callback loads cities only when it is
     * non-empty.
     */
    private String defaultCountryName ="";

    /**
     * Injected adapter, also set as the list adapter in onActivityCreated.
     */
    @Inject
	private FareAdapter adapter;

	public FareInfoFragment2() {
	}

	/**
	 * Inflates the header and footer separately from the returned fragment layout. The hourly menu
	 * and the disclaimer start hidden, and the mode starts as point-to-point.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		header = inflater
				.inflate(R.layout.item_fare_info_header_new, null);
		selectCityOpen = (RelativeLayout) header
				.findViewById(R.id.selectCityBlockLayout);
		tv_selectedCity = (TextView) header
				.findViewById(R.id.tv_city_selected_value);
		iv_open_driver_info = (Button) header.findViewById(R.id.iv_open_driver_info);
        selectCountryOpen = (RelativeLayout) header
                .findViewById(R.id.selectCountryBlockLayout);
        tv_selectedCountry = (TextView) header
                .findViewById(R.id.tv_country_selected_value);
        iv_open_country_list = (Button) header.findViewById(R.id.iv_open_country_list);


        cabTypeHeaderLayout = (RelativeLayout)header.findViewById(R.id.cabTabHeaderLayout);
        fareHoursLayout = (RelativeLayout) header
                .findViewById(R.id.fareHoursLayout);
        // Hidden until the hourly button calls makeHourlyMenuVisible with true.
        fareHoursLayout.setVisibility(View.GONE);
        fare2HoursLayout = (RelativeLayout) header
                .findViewById(R.id.hours_2_layout);
        fare4HoursLayout = (RelativeLayout) header
                .findViewById(R.id.hours_4_layout);
        fare8HoursLayout = (RelativeLayout) header
                .findViewById(R.id.hours_8_layout);
        fareFullDayLayout = (RelativeLayout) header
                .findViewById(R.id.hours_full_layout);
        tv_fare2Hours = (TextView)  header.findViewById(R.id.tv_fare_hours_2);
        tv_fare4Hours = (TextView)  header.findViewById(R.id.tv_fare_hours_4);
        tv_fare8Hours = (TextView)  header.findViewById(R.id.tv_fare_hours_8);
        tv_fareFullDay = (TextView)  header.findViewById(R.id.tv_fare_hours_full);

        // All four package rows share one listener, which dispatches on the clicked view's id.
        fare2HoursLayout.setOnClickListener(clickHourlyPackageType);
        fare4HoursLayout.setOnClickListener(clickHourlyPackageType);
        fare8HoursLayout.setOnClickListener(clickHourlyPackageType);
        fareFullDayLayout.setOnClickListener(clickHourlyPackageType);

        btn_pointToPoint = (RelativeLayout) header.findViewById(R.id.btn_point);
        btn_hourlyPackages = (RelativeLayout) header.findViewById(R.id.btn_hour);
        tv_btn_pointToPoint = (TextView)header.findViewById(R.id.tv_btn_point);
        tv_btn_hourlyPackages = (TextView)header.findViewById(R.id.tv_btn_hour);
        SetFont.setNeoSansRegular(getActivity(), tv_btn_pointToPoint);
        SetFont.setNeoSansRegular(getActivity(), tv_btn_hourlyPackages);
        SetFont.setNeoSansRegular(getActivity(), tv_selectedCountry);
        SetFont.setNeoSansRegular(getActivity(), tv_selectedCity);

        // Point-to-point starts selected, matching currentState set below.
        setPointButtonSelected(true);
        setHourlyButtonSelected(false);

        btn_pointToPoint.setOnClickListener(clickFareType);
        btn_hourlyPackages.setOnClickListener(clickFareType);

        footer = inflater.inflate(R.layout.item_fare_info_footer, null);

        fareInfoDisclaimer =  ((TextView) footer
                .findViewById(R.id.tv_info_fare_line1));

        // Shown by FareAdapter.swapData once it finds cab types for the city.
        fareInfoDisclaimer.setVisibility(View.GONE);

		// attachToRoot is false because the fragment host attaches the returned view itself.
		View fareInfo = inflater.inflate(R.layout.fragment_fare_info,
				container, false);

        // Both states are set equal, so the first hourly tap counts as a switch and loads a
        // default package.
        currentState = POINT_TO_POINT;
        previousState = currentState;

		return fareInfo;
	}

    /**
     * Highlights the point-to-point button with one of two border drawables and white or black
     * text; callers pair it with the opposite call on the hourly button.
     */
    private void setPointButtonSelected(boolean isSelected){
        if(isSelected){
            btn_pointToPoint.setBackgroundResource(R.drawable.faretype_border);
            tv_btn_pointToPoint.setTextColor(getActivity().getResources().getColor(R.color.white));
        }else{
            btn_pointToPoint.setBackgroundResource(R.drawable.faretype_border_hour);
            tv_btn_pointToPoint.setTextColor(getActivity().getResources().getColor(R.color.black));
        }
    }

    /**
     * Same highlighting rule as setPointButtonSelected, applied to the hourly packages button.
     */
    private void setHourlyButtonSelected(boolean isSelected){
        if(isSelected){
            btn_hourlyPackages.setBackgroundResource(R.drawable.faretype_border);
            tv_btn_hourlyPackages.setTextColor(getActivity().getResources().getColor(R.color.white));
        }else{
            btn_hourlyPackages.setBackgroundResource(R.drawable.faretype_border_hour);
            tv_btn_hourlyPackages.setTextColor(getActivity().getResources().getColor(R.color.black));
        }
    }

    /**
     * Any click not on btn_point is handled as the hourly button.
     */
    private View.OnClickListener clickFareType = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.btn_point){
                setPointButtonSelected(true);
                setHourlyButtonSelected(false);
                // Point-to-point hides the package menu and refills the list from cityCabsList for
                // selectedCity.
                makeHourlyMenuVisible(false , false);
                currentState = POINT_TO_POINT;
                previousState = currentState;
                adapter.swapData(cityCabsList,selectedCity,currentState,fareInfoDisclaimer);
            }else{
                setPointButtonSelected(false);
                setHourlyButtonSelected(true);
                // The hourly branch does not itself refill the list; makeHourlyMenuVisible does
                // when told to show a default package.
                currentState = HOURLY_PACKAGES;
                //check if previous state is hourly-packages menu
                if(!currentState.equals(previousState)){
                    makeHourlyMenuVisible(true , true);
                } else {
                    makeHourlyMenuVisible(true , false);
                }
                previousState = currentState;
            }
        }
    };

    /**
     * Shows or hides the hourly menu. When shown, it rebuilds the visibility cache if it is null,
     * hides the whole menu when none of the four packages exists for the city, otherwise shows
     * each available row and can load the first available package.
     */
    private void makeHourlyMenuVisible(Boolean isVisible, Boolean isShowDefaultValue){
        if(isVisible) {
            fareHoursLayout.setVisibility(View.VISIBLE);

            // Every label is reset to light first, so only the default chosen below ends up bold.
            SetFont.setNeoSansLight(getActivity(), tv_fare2Hours);
            SetFont.setNeoSansLight(getActivity(), tv_fare4Hours);
            SetFont.setNeoSansLight(getActivity(), tv_fare8Hours);
            SetFont.setNeoSansLight(getActivity(), tv_fareFullDay);

            // The counter is reset before the four probes because each probe only increments it.
            if (cityCabsHourlyVisibilityHashMap == null) {
                cityCabsHourlyVisibilityHashMap = new HashMap<String, Boolean>();
                countInvisibleHours = 0;
                defineCabCityHourlyPackageVisibility("2hrs");
                defineCabCityHourlyPackageVisibility("4hrs");
                defineCabCityHourlyPackageVisibility("8hrs");
                defineCabCityHourlyPackageVisibility("full");
            }
            if (countInvisibleHours == 4) {
                //don't have hourly packages in cityCabsHourlyHashMap for that city.
                fareHoursLayout.setVisibility(View.GONE);
            } else {
                showCabCityHourlyPackage("2hrs", fare2HoursLayout);
                showCabCityHourlyPackage("4hrs", fare4HoursLayout);
                showCabCityHourlyPackage("8hrs", fare8HoursLayout);
                showCabCityHourlyPackage("full", fareFullDayLayout);
                if (isShowDefaultValue) {
                    // Packages are tried in the order 2, 4, 8 hours. Example: if "2hrs" is missing
                    // and "4hrs" exists, "4hrs" is loaded and bolded. The final else is reached
                    // only when "full" is the one available package, since the count is below 4.
                    if(cityCabsHourlyVisibilityHashMap.get("2hrs").booleanValue()){
                        setDefaultHourlyPackageValue("2hrs", tv_fare2Hours);
                        SetFont.setNeoSansBold(getActivity(), tv_fare2Hours);
                    }else if(cityCabsHourlyVisibilityHashMap.get("4hrs").booleanValue()){
                        setDefaultHourlyPackageValue("4hrs", tv_fare4Hours);
                        SetFont.setNeoSansBold(getActivity(), tv_fare4Hours);
                    }else if(cityCabsHourlyVisibilityHashMap.get("8hrs").booleanValue()){
                        setDefaultHourlyPackageValue("8hrs", tv_fare8Hours);
                        SetFont.setNeoSansBold(getActivity(), tv_fare8Hours);
                    }else{
                        setDefaultHourlyPackageValue("full", tv_fareFullDay);
                        SetFont.setNeoSansBold(getActivity(), tv_fareFullDay);
                    }
                }
            }
        }else{
            fareHoursLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only the package name is used; the list is refilled with that package's fares.
     */
    private void setDefaultHourlyPackageValue(String nameHourlyPackage, TextView tv_hourly) {
        renewAdapterWithHourlyData(nameHourlyPackage);
    }

    /**
     * A package counts as available only when the hourly map has an entry for it and that entry
     * has cab types for selectedCity, so selectedCity must be set before calling. Each unavailable
     * package adds one to countInvisibleHours.
     */
    private void defineCabCityHourlyPackageVisibility(String nameHourlyPackage) {
        if(cityCabsHourlyHashMap.get(nameHourlyPackage) != null){
            if(cityCabsHourlyHashMap.get(nameHourlyPackage).getCabTypes(selectedCity) != null){
                cityCabsHourlyVisibilityHashMap.put(nameHourlyPackage, true);
            } else {
                cityCabsHourlyVisibilityHashMap.put(nameHourlyPackage, false);
                countInvisibleHours++;
            }
        }else{
            cityCabsHourlyVisibilityHashMap.put(nameHourlyPackage, false);
            countInvisibleHours++;
        }
    }



    /**
     * The map must already hold this key; makeHourlyMenuVisible and onCitySelected fill all four
     * keys before any call.
     */
    private void showCabCityHourlyPackage(String nameHourlyPackage, RelativeLayout layoutHourlyPackage) {
           if(cityCabsHourlyVisibilityHashMap.get(nameHourlyPackage).booleanValue()){
               layoutHourlyPackage.setVisibility(View.VISIBLE);
           }else{
               layoutHourlyPackage.setVisibility(View.GONE);
           }
    }

    //renew fare list with data for the selected hourly package
    private void renewAdapterWithHourlyData(String nameHourlyPackage) {
        // A package missing from the map passes null, so swapData clears the list and adds
        // nothing.
        adapter.swapData(cityCabsHourlyHashMap.get(nameHourlyPackage),selectedCity,HOURLY_PACKAGES,fareInfoDisclaimer
        );
    }

    /**
     * Loads the tapped package's fares and bolds only its label; any id other than the first three
     * is treated as the full-day row.
     */
    private View.OnClickListener clickHourlyPackageType = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            if (view.getId() == R.id.hours_2_layout) {
                renewAdapterWithHourlyData("2hrs");

                SetFont.setNeoSansBold(getActivity(), tv_fare2Hours);
                SetFont.setNeoSansLight(getActivity(), tv_fare4Hours);
                SetFont.setNeoSansLight(getActivity(), tv_fare8Hours);
                SetFont.setNeoSansLight(getActivity(), tv_fareFullDay);
            } else if (view.getId() == R.id.hours_4_layout) {
                renewAdapterWithHourlyData("4hrs");

                SetFont.setNeoSansLight(getActivity(), tv_fare2Hours);
                SetFont.setNeoSansBold(getActivity(), tv_fare4Hours);
                SetFont.setNeoSansLight(getActivity(), tv_fare8Hours);
                SetFont.setNeoSansLight(getActivity(), tv_fareFullDay);
            } else if (view.getId() == R.id.hours_8_layout) {
                renewAdapterWithHourlyData("8hrs");

                SetFont.setNeoSansLight(getActivity(), tv_fare2Hours);
                SetFont.setNeoSansLight(getActivity(), tv_fare4Hours);
                SetFont.setNeoSansBold(getActivity(), tv_fare8Hours);
                SetFont.setNeoSansLight(getActivity(), tv_fareFullDay);
            } else {
                renewAdapterWithHourlyData("full");

                SetFont.setNeoSansLight(getActivity(), tv_fare2Hours);
                SetFont.setNeoSansLight(getActivity(), tv_fare4Hours);
                SetFont.setNeoSansLight(getActivity(), tv_fare8Hours);
                SetFont.setNeoSansBold(getActivity(), tv_fareFullDay);
            }
        }
    };

    /**
     * Returns the first city; an empty list makes List.get throw IndexOutOfBoundsException.
     */
    private String setDefaultCity(List<String> cityNames) {
        String defCity = cityNames.get(0);
        return defCity;
    }

    /**
     * Returns the first country; an empty list throws in the same way as setDefaultCity.
     */
    private String setDefaultCountry(List<String> countriesNames) {
        String defCountry = countriesNames.get(0);
        return defCountry;
    }

    /**
     * Does nothing until point-to-point data is loaded. It resets to point-to-point and shows the
     * new city's fares. When the country offers hourly packages, it probes the four packages for
     * that city to decide whether the fare-type buttons are shown.
     */
    private void onCitySelected(String city) {
        if(cityCabsList != null) {
            currentState = POINT_TO_POINT;
            previousState = currentState;
            // The city is passed directly because selectedCity is updated only afterwards.
            adapter.swapData(cityCabsList,city,currentState,fareInfoDisclaimer);
            setPointButtonSelected(true);
            setHourlyButtonSelected(false);
            makeHourlyMenuVisible(false, false);
            // Must be set before the probes below, which read selectedCity.
            selectedCity = city;
            // Cleared so that a country without hourly packages leaves no stale visibility from
            // the previous city.
            cityCabsHourlyVisibilityHashMap = null;

            //check if Hourly Packages available for new city
            if (isShowCabTypeLayout) {
                cityCabsHourlyVisibilityHashMap = new HashMap<String, Boolean>();
                countInvisibleHours = 0;
                defineCabCityHourlyPackageVisibility("2hrs");
                defineCabCityHourlyPackageVisibility("4hrs");
                defineCabCityHourlyPackageVisibility("8hrs");
                defineCabCityHourlyPackageVisibility("full");
                if (countInvisibleHours == 4) {
                    //don't have hourly packages in cityCabsHourlyHashMap for that city.
                    cabTypeHeaderLayout.setVisibility(View.GONE);
                } else {
                    cabTypeHeaderLayout.setVisibility(View.VISIBLE);
                    //clear cityCabsHourlyVisibilityHashMap so makeHourlyMenuVisible rebuilds it
                    cityCabsHourlyVisibilityHashMap = null;
                }
            }
        }
    }

    /**
     * Opens BookingCabDetailsActivity with the row's fare item under the extra "cab_details"; a
     * new listener is made on each bind, so it holds that row's current item.
     */
    private static class MoreClickListener implements View.OnClickListener {
        private ApproximatedFareForType item;
        private Context context;
        public MoreClickListener(Context context, ApproximatedFareForType item) {
            this.item = item;
            this.context=context;
        }
        @Override
        public void onClick(View v) {
            Intent intent=new Intent(context, BookingCabDetailsActivity.class);
            intent.putExtra("cab_details",item);
            context.startActivity(intent);
        }
    }
	/**
	 * Array adapter for fare rows; resource id 0 is passed because getView inflates its own
	 * layout. swapData sets both the items and the mode used to render them.
	 */
	public static class FareAdapter extends ArrayAdapter<ApproximatedFareForType> {
		@Inject
		private CarTypeNamesForJsonTypeProvider types;
		@Inject
		private CarIconsForTypeProvider icons;
		@Inject
		private CarNamesForTypeProvider names;
		@Inject
		private LayoutInflater inflater;
		/**
		 * Null until the first swapData; getView treats null like point-to-point.
		 */
		private String currentState;

		@Inject
		public FareAdapter(Context context) {
			super(context, 0);
		}

		/**
		 * Reuses rows through a ViewCache stored in the view tag. Four flags are true when day and
		 * night values are the same or do not apply, and the day/night toggle is hidden only when
		 * all four are true.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			boolean initialFeeFlag, perKmCostFlag, hireTimeFareFlag = false, minFareFlag;
			ViewCache cache;

			// Fresh rows look up their views once, set fonts, and pick a toggle background by
			// language.
			if (view == null) {
				view = inflater
						.inflate(R.layout.fare_cab_list_item2, parent, false);

				cache = new ViewCache();
				cache.carIcon = ((ImageView) view.findViewById(R.id.car_icon));
				cache.carType = ((TextView) view.findViewById(R.id.cab_type_name));
				cache.carNames = ((TextView) view
						.findViewById(R.id.cab_name));


				cache.fareFirstValue = ((TextView) view
						.findViewById(R.id.fare_10_frst_value));
				cache.fareFirstKm = ((TextView) view.findViewById(R.id.min_km_value));
				cache.plus_initial_fee = (RelativeLayout) view
						.findViewById(R.id.plus_initial_fee);

				cache.fareKmAfter = ((TextView) view
						.findViewById(R.id.fare_after_min_km));
				cache.tv_cab_fare_extra = ((TextView) view
						.findViewById(R.id.tv_cab_fare_extra));
				cache.plus_extra_kms = (RelativeLayout) view
						.findViewById(R.id.plus_extra_kms);

				cache.fare_after_min_hr = (TextView) view
						.findViewById(R.id.fare_after_min_hr);
				cache.tv_fare_min_hour_unit = (TextView) view
						.findViewById(R.id.tv_fare_min_hour_unit);
				cache.dayNightToggle = (ToggleButton) view
						.findViewById(R.id.togglebuttonFare);
				cache.progress = (ProgressBar)view.findViewById(R.id.progressBar);
				cache.tv_cab_fare_details = (TextView) view
						.findViewById(R.id.tv_cab_fare_details);
				SetFont.setNeoSansRegular(getContext(), cache.fareFirstValue);
				SetFont.setNeoSansRegular(getContext(), cache.fareFirstKm);
				SetFont.setNeoSansRegular(getContext(), cache.carType);
				SetFont.setNeoSansRegular(getContext(), cache.carNames);
				SetFont.setNeoSansRegular(getContext(), cache.fareKmAfter);
				SetFont.setNeoSansRegular(getContext(), cache.tv_cab_fare_extra);
				SetFont.setNeoSansRegular(getContext(),
						cache.fare_after_min_hr);
				SetFont.setNeoSansRegular(getContext(),
						cache.tv_fare_min_hour_unit);
				SetFont.setNeoSansRegular(getContext(),
						cache.tv_cab_fare_details);
				// Language codes "az" and "tr" share one toggle background, "ru" has its own, and
				// all others use the default.
				if(Locale.getDefault().getLanguage().equals("az") || Locale.getDefault().getLanguage().equals("tr")){
					cache.dayNightToggle.setBackgroundResource(R.drawable.toggle_fare_bg_az);
					}
				else if(Locale.getDefault().getLanguage().equals("ru")){
					cache.dayNightToggle.setBackgroundResource(R.drawable.toggle_fare_bg_ru);
   	   	    	 	}
				else{
					cache.dayNightToggle.setBackgroundResource(R.drawable.toggle_fare_bg);
   	   	    	 	}
				
				cache.moreDetails=(RelativeLayout)view.findViewById(R.id.detailsLayout);
				// The stored cache lets recycled rows skip findViewById on later binds.
				view.setTag(cache);
			}

			final ApproximatedFareForType info = getItem(position);
			cache = (ViewCache) view.getTag();
			// The listener is replaced on every bind, so "more details" opens the item now at this
			// position.
			cache.moreDetails.setOnClickListener(new MoreClickListener(getContext(), info));
            FileManager.setImage(""+info.getImageID(), getContext(), cache.carIcon,cache.progress);
			cache.carType.setText(info.getDisplayCategoryName());
			// A cab model takes priority; otherwise the name resource from the injected provider
			// is used when it is not 0.
			if (info.getCabModel() != null)
				cache.carNames.setText(info.getCabModel());
			else if (names.get(info.getType()) != 0)
				cache.carNames.setText((names.get(info.getType())));
			Log.d("FARE", info.getType());

			// Day and night fees are compared as formatted strings, not as numbers. Example: day 5
			// and night 7 set the flag false, so the toggle is shown.
			if (info.getInitialFeeDay().intValue() > 0) {
				if (DecimalFormating.getStringFormatted(info.getInitialFeeDay()).equals(DecimalFormating.getStringFormatted(info.getInitialFeeNight())))
					initialFeeFlag = true;
				else
					initialFeeFlag = false;
				cache.fareFirstValue.setText(info.getCurrency()+" "+ 
						(cache.isDaySelected ? DecimalFormating.getStringFormatted(info.getInitialFeeDay())
								: DecimalFormating.getStringFormatted(info.getInitialFeeNight())));
				// A positive minimum shows "first N unit". Arabic with a KM unit uses the
				// localized km string instead of the raw unit; otherwise the flag-down text is
				// shown.
				if (info.getMinimum() > 0) {
					if( Locale.getDefault().getLanguage().equals("ar") 
							&& info.getDistanceUnit().equalsIgnoreCase("KM"))
					{
						cache.fareFirstKm.setText(getContext().getResources().getString(R.string.first)+" "+info.getMinimum()+" "+
								getContext().getResources().getString(R.string.km));
					}
					else{
						cache.fareFirstKm.setText(getContext().getResources().getString(R.string.first)+" "+info.getMinimum()+" "+info.getDistanceUnit());
					}
				}
				else
					cache.fareFirstKm.setText(R.string.flag_down);
			} else {
				// No initial fee counts as day equal to night. Its views are made INVISIBLE, not
				// GONE, so they keep their space in the layout.
				initialFeeFlag = true;
				cache.fareFirstValue.setVisibility(View.INVISIBLE);
				cache.fareFirstKm.setVisibility(View.INVISIBLE);
				cache.plus_initial_fee.setVisibility(View.INVISIBLE);
			}
			// The per-distance rate is always shown, as the day or night value depending on the
			// row's toggle choice.
			if (DecimalFormating.getStringFormatted(info.getPerKmCostDay()).equals(DecimalFormating.getStringFormatted(info.getPerKmCostNight())))
				perKmCostFlag = true;
			else
				perKmCostFlag = false;
				cache.fareKmAfter.setText(String.valueOf(info.getCurrency()+" "+
						(cache.isDaySelected ? DecimalFormating.getStringFormatted(info.getPerKmCostDay())
								: DecimalFormating.getStringFormatted(info.getPerKmCostNight()))));
		// Same Arabic rule as the first distance: a KM unit uses the localized per-km string.
		if(Locale.getDefault().getLanguage().equals("ar") 
					&& info.getSubsequentDistUnit().equalsIgnoreCase("KM"))
			{
				cache.tv_cab_fare_extra.setText(getContext().getResources().getString(R.string.per_km));
			}
			else{
				cache.tv_cab_fare_extra.setText(getContext().getResources().getString(R.string.per) + " "
						+info.getSubsequentDistUnit());
			}

			// Hourly mode shows the wait-time fare as the extra-hour price; day/night does not
			// apply, so both remaining flags are set true.
			if (currentState != null && !currentState.equals(POINT_TO_POINT)) {
				hireTimeFareFlag = true;
				minFareFlag = true;
				cache.fare_after_min_hr.setVisibility(View.VISIBLE);
				cache.tv_fare_min_hour_unit.setVisibility(View.VISIBLE);
				cache.plus_extra_kms.setVisibility(View.VISIBLE);
                cache.fare_after_min_hr.setText(info.getCurrency()+" "+DecimalFormating.getStringFormatted(info.getWaitTimeFare()));
                cache.tv_fare_min_hour_unit.setText(R.string.extra_hr);
			} else {
				// The minimum fare only affects toggle visibility. A null or zero day value counts
				// as equal; otherwise the formatted day and night values are compared.
				if (info.getMinFareDay() != null
						&& info.getMinFareDay().intValue() != 0){
					if (DecimalFormating.getStringFormatted(info.getMinFareDay())
							.equals(DecimalFormating.getStringFormatted(info.getMinFareNight()))){
						minFareFlag = true;
					} else{
						minFareFlag = false;
					}
				}else{
					minFareFlag = true;
				}
				
				// A non-zero hire-time fare shows the per-minute row; only a positive value is
				// compared and written as day or night text.
				if (info.getHireTimeFareDay() != null
						&& info.getHireTimeFareDay().signum() != 0) {
					cache.fare_after_min_hr.setVisibility(View.VISIBLE);
					cache.tv_fare_min_hour_unit.setVisibility(View.VISIBLE);
					cache.plus_extra_kms.setVisibility(View.VISIBLE);
					if (info.getHireTimeFareDay() != null
							&& info.getHireTimeFareDay().signum() > 0) {
						if (DecimalFormating.getStringFormatted(info.getHireTimeFareDay())
								.equals(DecimalFormating.getStringFormatted(info.getHireTimeFareNight())))
							hireTimeFareFlag = true;
						else
							hireTimeFareFlag = false;
							cache.fare_after_min_hr.setText(info.getCurrency()+ " "+
									(cache.isDaySelected ? DecimalFormating.getStringFormatted(info.getHireTimeFareDay())
											: DecimalFormating.getStringFormatted(info.getHireTimeFareNight())));
					cache.tv_fare_min_hour_unit.setText(R.string.per_min);
					}
				} else {
					// With no hire-time fare the row is removed with GONE and counts as day equal
					// to night.
					hireTimeFareFlag = true;
					cache.fare_after_min_hr.setVisibility(View.GONE);
					cache.tv_fare_min_hour_unit.setVisibility(View.GONE);
					cache.plus_extra_kms.setVisibility(View.GONE);
				}
		 }
		 //code to check the toggle box visibility
			if (initialFeeFlag && perKmCostFlag
					&& hireTimeFareFlag && minFareFlag) {
				cache.dayNightToggle.setVisibility(View.GONE);
			} else {
				cache.dayNightToggle.setVisibility(View.VISIBLE);
			}

			// A final copy is needed so the anonymous listener can reach this row's cache.
			final ViewCache cacheForListener = cache;
			// Checked means day. The choice is stored in this row view's ViewCache, and
			// notifyDataSetChanged rebinds the rows so the fare texts switch.
			cache.dayNightToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if (isChecked) {
						cacheForListener.isDaySelected = true;
					} else {
						cacheForListener.isDaySelected = false;
					}
					notifyDataSetChanged();
				}

			});

			Log.d("FARE", info.getMinimum() + "");
			return view;
		}

        /**
         * No row is enabled, so list item clicks are ignored; only the details layout's own
         * listener reacts.
         */
        @Override
        public boolean isEnabled(int position) {
                return false;
        }

        /**
         * Clears the list and stores the mode, then adds the city's cab types. The footer
         * disclaimer is filled from the first cab type. With null data the list is only cleared;
         * with no cab types for the city the disclaimer is left unchanged.
         */
        public void swapData(CityCabs data , String city , String currentState,TextView fareDisclaimer) {
			
            clear();
            this.currentState = currentState;
            if(data != null) {
                List<ApproximatedFareForType> cabTypes = data.getCabTypes(city);
                if (cabTypes != null) {
                    for (ApproximatedFareForType cabType : cabTypes) {
                        add(cabType);
                    }

                    // Assumes a non-empty list; an empty one makes get(0) throw.
                    ApproximatedFareForType cabType = cabTypes.get(0);
                    String disclaimer = getContext().getString(R.string.fare_info_footer_disclaimer);
                    // Night hour defaults to "23" plus the pm string, or "12" plus the am string
                    // when nightStartHr is 24; the day hour is dayStartHr plus the am string.
                    // Example: 24 and 6 give "12"+am and "6"+am.
                    String nightHr = "23" + getContext().getString(R.string.pm);
                    if (cabType.getNightStartHr() == 24) {
                        nightHr = "12" + getContext().getString(R.string.am);
                    }
                    String dayHr = "" + cabType.getDayStartHr() + getContext().getString(R.string.am);
                    // "$$" in the resource is replaced by the night hour and "##" by the day hour.
                    disclaimer = disclaimer.replace("$$", nightHr).replace("##", dayHr);
                    fareDisclaimer.setText(disclaimer);
                    fareDisclaimer.setVisibility(View.VISIBLE);
                }
                notifyDataSetChanged();
            }
	}
	}

	/**
	 * Row view holder; isDaySelected starts true, so new rows show day values until the toggle
	 * changes.
	 */
	static class ViewCache {
		ImageView carIcon;
        TextView  carNames,tv_cab_fare_details;
		TextView carType;
		TextView fareFirstValue;
		TextView fareFirstKm;
		TextView fareKmAfter;
		TextView waiting15Min;
		TextView waiting15Fees;
		TextView fare_after_min_hr;
		TextView tv_fare_min_hour_unit;
		TextView fareMinDistance;
		TextView tv_cab_fare_extra;
		RelativeLayout plus_initial_fee;
		RelativeLayout plus_extra_kms;
		public ProgressBar progress;		
		ToggleButton dayNightToggle;
		Boolean isDaySelected = true;
		public RelativeLayout moreDetails;

	}

	/**
	 * Delegates every error code to the base handler's message mapping.
	 */
	public static class FareInfoErrorHandler extends StandardActionsErrorHandler {

		@Override
		protected int getStringResForErrorCode(int errorCode) {
			return super.getStringResForErrorCode(errorCode);
		}
	}

	/**
	 * Loads point-to-point fares. The result is kept in a field, so a restart delivers it without
	 * a new request. On any exception it prints the stack trace and returns null, which
	 * onLoadFinished shows as a toast.
	 */
	public static class GetCountryList extends RoboAsyncTaskLoader<CityCabs> {

		private CityCabs citycabs;
		@Inject
		private CityCabsApiConnector apiConnector;
		@Inject
		private FareInfoErrorHandler fareInfoErrorHandler;

		public GetCountryList(Context context) {
			super(context);
		}

		@Override
		protected void onStartLoading() {
			super.onStartLoading();
			// The field stays null after a failed load, so the next start requests again.
			if (citycabs == null) {
				forceLoad();
			} else {
				deliverResult(citycabs);
			}
		}
		@Override
		public CityCabs loadInBackground() {
			try{
				citycabs = apiConnector.getCabFares();
				return citycabs;
			}  catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

    /**
     * Loads hourly fares keyed by package name, with the same caching as GetCountryList;
     * exceptions go to the injected error handler and give null.
     */
    public static class GetCountryListHourly extends RoboAsyncTaskLoader<HashMap<String, CityCabs>> {

        private HashMap<String, CityCabs> citycabs;
        @Inject
        private CityCabsApiConnector apiConnector;

        @Inject
        private FareInfoErrorHandler fareInfoErrorHandler;

        public GetCountryListHourly(Context context) {
            super(context);
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            if (citycabs == null) {
                forceLoad();
            } else {
                deliverResult(citycabs);
            }
        }
        @Override
        public HashMap<String, CityCabs> loadInBackground() {
            try{
                citycabs = apiConnector.getCabFaresHourly();
                return citycabs;
            }  catch (Exception e) {
                fareInfoErrorHandler.handleException(e);
            }
            return null;
        }
    }

	/**
	 * Sends the current cities as a String array under the extra "cities"; the picked value comes
	 * back in onActivityResult under CHOOSE_CITY.
	 */
	private View.OnClickListener openCitySelectClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), PopupChooseCity.class);
			String[] cityArr = new String[cities.size()];
			String[] cityArrResult = cities.toArray(cityArr);
			i.putExtra("cities", cityArrResult);
			// start the Popup Activity to set the city
			startActivityForResult(i, CHOOSE_CITY);
		}
	};

    /**
     * Reuses the city popup and the same "cities" extra key for countries; the result is told
     * apart only by CHOOSE_COUNTRY.
     */
    private View.OnClickListener openCountrySelectClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), PopupChooseCity.class);
            String[] countryArr = new String[countries.size()];
            String[] countryArrResult = countries.toArray(countryArr);
            i.putExtra("cities", countryArrResult);
            startActivityForResult(i, CHOOSE_COUNTRY);
        }
    };

	/**
	 * Adds the header and footer before setListAdapter, then reads the stored user location. The
	 * countries loader starts only when a network is connected; otherwise nothing loads and the
	 * pickers stay without listeners.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().addHeaderView(header);
		getListView().addFooterView(footer);
		setListAdapter(adapter);


        userCountry = UserLocationAndHourlyPackages.getUserLocationCountry(getActivity());
        userCity = UserLocationAndHourlyPackages.getUserLocationCity(getActivity());
        Log.d("FARE", "Country - " + userCountry+" , City - "+userCity);
        boolean isInternetConnected = isConnectingToInternet(getActivity());
        if(isInternetConnected){
            getLoaderManager().initLoader(LOADER_COUNTRIES, null, callbackCountries);
        } else{
            Log.d("ORDER", "No internet is available");
        }

	}

    /**
     * Returns true as soon as any network reports CONNECTED, and false when there is no service,
     * no info array or no connected network.
     */
    public boolean isConnectingToInternet(Context ctx){
        ConnectivityManager connectivity = (ConnectivityManager)
                ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++)
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }

        }
        return false;
    }

    /**
     * Shows a progress dialog while point-to-point fares load, then picks the default country and
     * starts the hourly loader.
     */
    LoaderManager.LoaderCallbacks<CityCabs> callbackCountries = new LoaderManager.LoaderCallbacks<CityCabs>(){

        private ProgressDialog progressDialog;

        @Override
        public Loader<CityCabs> onCreateLoader(int id, Bundle args) {
            progressDialog = ProgressDialogFactory.show(getActivity(), null, null);
            progressDialog.setContentView(new ProgressBar(getActivity()));
            return new GetCountryList(getActivity().getApplicationContext());
        }

        @Override
        public void onLoadFinished(Loader<CityCabs> loader, CityCabs data) {
            if (data != null) {
                cityCabsList = data;
                countries = data.getCountries();
                //get list of countries which has hourly packages
                countriesWithHourlyPackages = UserLocationAndHourlyPackages.getCountriesWithHourlyPackages(getActivity());
                if (countries != null) {
                    for (int j = 0; j < countries.size(); j++) {
                        Log.d("FARE", "Country " + j + countries.get(j).toString());
                        // A location reported as "United Arab Emirates" is changed to "UAE" before
                        // matching the country list.
                        if(userCountry.equals("United Arab Emirates")){
                            userCountry = "UAE";
                        }
                        if (countries.get(j).equals(userCountry)) {
                            defaultCountryName = userCountry;
                            Log.d("FARE", "Have default user's country");
                            break;
                        }
                    }
                    // Without a match, the first country is used. Example: an empty userCountry
                    // matches nothing, so countries.get(0) is used.
                    if (defaultCountryName.equals("")) {
                        defaultCountryName = setDefaultCountry(countries);
                        Log.d("FARE", "Don't have default user's country - because user's country is " + userCountry);
                    }

                    //set default country name, check if countryName has hourly packages
                    isShowCabTypeLayout = isCountryHasHourlyPackages(defaultCountryName);
                    showCabTypeLayout(isShowCabTypeLayout);

                    tv_selectedCountry.setText(defaultCountryName.toUpperCase());
                    selectCountryOpen.setOnClickListener(openCountrySelectClick);
                    iv_open_country_list.setOnClickListener(openCountrySelectClick);
                }
            } else
                ToastFactory.generateStatic(getActivity(), getString(R.string.unknown_api_error),
                        Toast.LENGTH_LONG).show();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Starts even when the countries load failed; city loading waits for this second
            // loader to finish.
            getLoaderManager().initLoader(LOADER_CITYCANS_HOURLY, null, callbackHourly);
        }

        @Override
        public void onLoaderReset(Loader<CityCabs> loader) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    };

    /**
     * Stores the hourly map, then loads cities for the default country from cityCabsList. This
     * step is skipped when no country was picked.
     */
    LoaderManager.LoaderCallbacks<HashMap<String, CityCabs>> callbackHourly = new LoaderManager.LoaderCallbacks<HashMap<String,CityCabs>>(){

        private ProgressDialog progressDialog;

        @Override
        public Loader<HashMap<String, CityCabs>> onCreateLoader(int id, Bundle args) {
            progressDialog = ProgressDialogFactory.show(getActivity(), null, null);
            progressDialog.setContentView(new ProgressBar(getActivity()));
            return new GetCountryListHourly(getActivity().getApplicationContext());
        }

        @Override
        public void onLoadFinished(Loader<HashMap<String, CityCabs>> loader, HashMap<String, CityCabs> data) {
            if (data != null) {
                //keep list of cabs for hourly packages
                cityCabsHourlyHashMap = data;
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (!defaultCountryName.equals("")) {
                loadCityList(cityCabsList, defaultCountryName);
            }
        }

        @Override
        public void onLoaderReset(Loader<HashMap<String, CityCabs>> loader) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    };

    /**
     * Showing the fare-type buttons also selects point-to-point and hides the package menu; hiding
     * only removes the buttons.
     */
    private void showCabTypeLayout(Boolean isShow){
        if(isShow){
            cabTypeHeaderLayout.setVisibility(View.VISIBLE);
            setPointButtonSelected(true);
            setHourlyButtonSelected(false);
            makeHourlyMenuVisible(false, false);
        } else {
            cabTypeHeaderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Exact, case-sensitive linear search of countriesWithHourlyPackages.
     */
    private Boolean isCountryHasHourlyPackages(String country){
        Boolean isShowCabTypeLayout = false;
        for(int i =0; i < countriesWithHourlyPackages.size() ; i++){
            if(countriesWithHourlyPackages.get(i).equals(country)){
                isShowCabTypeLayout = true;
                break;
            }
        }
        return isShowCabTypeLayout;
    }

	/**
	 * resultCode 1 marks a pick, and both picks read the extra "city". A city updates its label
	 * and calls onCitySelected; a country reloads its cities first and then recomputes the
	 * fare-type buttons.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == CHOOSE_CITY) {
			if (resultCode == 1) {
				final String city = data.getExtras().getString("city");
				tv_selectedCity.setText(city.toUpperCase());
				onCitySelected(city);
			}
		}
        else if (requestCode == CHOOSE_COUNTRY) {
            if (resultCode == 1) {
                String country = data.getExtras().getString("city"); // "city" is a name of a field in data Intent
                Log.d("FARE", "Selected country: " + country);
                tv_selectedCountry.setText(country.toUpperCase());
                loadCityList(cityCabsList,country);
                isShowCabTypeLayout = isCountryHasHourlyPackages(country);
                showCabTypeLayout(isShowCabTypeLayout);
            }
        }
	}

    /**
     * Needs loaded fares and a non-null city list for the country. It picks the user's city if
     * listed, else the first, resets the mode and cache, and shows that city's fares;
     * onCitySelected then repeats the swap and probes hourly packages.
     */
    private void loadCityList(CityCabs cityCabs , String country) {
        cities = cityCabs.getCityList(country);
        String defaulfCityName ="";
        for (int j = 0; j < cities.size(); j++) {
            Log.d("FARE", "City " + j + cities.get(j).toString());
            if (cities.get(j).equals(userCity)) {
                defaulfCityName = userCity;
                Log.d("FARE", "Have default user's city");
                break;
            }
        }
        if (defaulfCityName.equals("")) {
            defaulfCityName = setDefaultCity(cities);
            Log.d("FARE", "Don't have default user's city - because user's city is " + userCity);
        }

        selectedCity = defaulfCityName;
        // Cleared so the next time the hourly menu opens it probes packages for the new city.
        cityCabsHourlyVisibilityHashMap = null;
        currentState = POINT_TO_POINT;
        previousState = currentState;
        adapter.swapData(cityCabs, defaulfCityName, currentState,fareInfoDisclaimer);
        tv_selectedCity.setText(defaulfCityName.toUpperCase());

        onCitySelected(defaulfCityName);

        // City picker listeners are attached only here, after cities is filled, so the popup never
        // opens with an unset list.
        selectCityOpen.setOnClickListener(openCitySelectClick);
        iv_open_driver_info.setOnClickListener(openCitySelectClick);
    }

}
