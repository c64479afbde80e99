/*
 * Shows a fare breakdown for one cab type in a full-width, wrap-height window with a transparent
 * background. It reads every value from a single fare object passed in with the launching intent.
 * Each row is filled, relabelled or hidden depending on which amounts are present and non-zero.
 * The layout follows a display mode: mode 2 shows two compact day and night rate texts, while any
 * other mode fills the detailed day and night fare rows. Tapping the close area finishes the
 * activity.
 */
package com.synelia.taxiexchange.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synelia.fare.ApproximatedFareForType;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.api.FileManager;
import com.synelia.taxiexchange.utils.SetFont;
import com.synelia.utils.DecimalFormating;

import java.util.Locale;

import roboguice.inject.InjectExtra;

/**
 * Builds its whole screen once in onCreate and keeps no state beyond the injected fare object.
 */
public class BookingCabDetailsActivity extends BaseCustomerRoboActivity {
	/**
	 * Filled from the launching intent's extra named cab_details. Every read below dereferences it
	 * without a null check, so the screen needs that extra to be present.
	 */
	@InjectExtra(value="cab_details") private ApproximatedFareForType cab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay ahead of the next line.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cab_details_new);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Copies the current window attributes first so that only width and height change. The
		// window then spans the screen width and is only as tall as its content, with the
		// transparent background from the line above.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(layoutParams);

		final ImageView cabImage = (ImageView) findViewById(R.id.cabType);
		final ProgressBar progress = (ProgressBar) findViewById(R.id.progressBar);
		final TextView cabCategoryName = (TextView) findViewById(R.id.cabCategoryName);
		final TextView cabModel = (TextView) findViewById(R.id.cabDetailModels);
		final TextView view = (TextView) findViewById(R.id.cabDetailWaitingCharges);
		final TextView tv_cab_wt_fare_first_2min = (TextView) findViewById(R.id.tv_cab_wt_fare_first_2min);
		final TextView tv_cab_wt_first_2min = (TextView) findViewById(R.id.tv_cab_wt_first_2min);
		final TextView tv_cab_wt_fare_per_min = (TextView) findViewById(R.id.tv_cab_wt_fare_per_min);
		final TextView tv_cab_wt_fare_unit = (TextView) findViewById(R.id.tv_cab_wt_fare_unit);
		final TextView tv_waitTimeText = (TextView) findViewById(R.id.tv_waitTimeText);
		final TextView dayRate = (TextView) findViewById(R.id.cabDetailDayRate);
		final TextView nightRate = (TextView) findViewById(R.id.cabDetailNightRate);
		
		final LinearLayout driverChargesLayout = (LinearLayout) findViewById(R.id.driverChargesLayout);
		final LinearLayout cabDetailDayFareLayout = (LinearLayout) findViewById(R.id.cabDetailDayFareLayout);
		final LinearLayout cabDetailNightFareLayout = (LinearLayout) findViewById(R.id.cabDetailNightFareLayout);
		final LinearLayout waitTimeCharges = (LinearLayout) findViewById(R.id.waitTimeCharges);
		final LinearLayout bookingCharges = (LinearLayout) findViewById(R.id.bookingCharges);
		final RelativeLayout cab_night_fare_min = (RelativeLayout) findViewById(R.id.cab_night_fare_min);
		final RelativeLayout cab_day_fare_min = (RelativeLayout) findViewById(R.id.cab_day_fare_min);
		
		final TextView minDayFare = (TextView) findViewById(R.id.min_day_fare);
		final TextView minNightFare = (TextView) findViewById(R.id.min_night_fare);
		
		final TextView tv_cab_day_fare_first_3km = (TextView) findViewById(R.id.tv_cab_day_fare_first_3km);
		final TextView tv_cab_day_first_3km = (TextView) findViewById(R.id.tv_cab_day_first_3km);
		final TextView tv_cab_day_fare_per_km = (TextView) findViewById(R.id.tv_cab_day_fare_per_km);
		final TextView tv_cab_day_fare_min = (TextView) findViewById(R.id.tv_cab_day_fare_min);
		final TextView tv_day_fare_min_text = (TextView) findViewById(R.id.tv_day_fare_min_text);
		final TextView tv_cab_day_fare_unit = (TextView) findViewById(R.id.tv_cab_day_fare_unit);
		
		final TextView tv_cab_night_fare_first_3km = (TextView) findViewById(R.id.tv_cab_night_fare_first_3km);
		final TextView tv_cab_night_first_3km = (TextView) findViewById(R.id.tv_cab_night_first_3km);
		final TextView tv_cab_night_fare_per_km = (TextView) findViewById(R.id.tv_cab_night_fare_per_km);
		final TextView tv_cab_night_fare_min = (TextView) findViewById(R.id.tv_cab_night_fare_min);
		final TextView tv_night_fare_min_text = (TextView) findViewById(R.id.tv_night_fare_min_text);
		final TextView tv_cab_night_fare_unit = (TextView) findViewById(R.id.tv_cab_night_fare_unit);
		
		final TextView booking_fee = (TextView) findViewById(R.id.booking_fee);
		final TextView fare_details_close = (TextView) findViewById(R.id.fare_details_close);
		final TextView day_fare_title = (TextView) findViewById(R.id.day_fare_title);
		final TextView night_fare_title = (TextView) findViewById(R.id.night_fare_title);
		final TextView minimum_fare_title = (TextView) findViewById(R.id.minimum_fare_title);
		final TextView booking_fee_title = (TextView) findViewById(R.id.booking_fee_title);
				
		// Fonts are applied before any text is set; the medium weight goes on the amount fields
		// and the regular weight on the labels and titles.
		SetFont.setNeoSansRegular(BookingCabDetailsActivity.this,cabCategoryName);
		SetFont.setNeoSansRegular(BookingCabDetailsActivity.this,cabModel);
		SetFont.setNeoSansMedium(BookingCabDetailsActivity.this, booking_fee);
		SetFont.setNeoSansMedium(BookingCabDetailsActivity.this, tv_cab_wt_fare_per_min);
		SetFont.setNeoSansMedium(BookingCabDetailsActivity.this, tv_cab_wt_fare_first_2min);
		SetFont.setNeoSansMedium(BookingCabDetailsActivity.this, minDayFare);
		SetFont.setNeoSansMedium(BookingCabDetailsActivity.this, minNightFare);
		SetFont.setNeoSansMedium(BookingCabDetailsActivity.this, tv_cab_night_fare_min);
		SetFont.setNeoSansMedium(BookingCabDetailsActivity.this, tv_cab_night_fare_per_km);
		SetFont.setNeoSansMedium(BookingCabDetailsActivity.this, tv_cab_night_fare_first_3km);
		SetFont.setNeoSansMedium(BookingCabDetailsActivity.this, tv_cab_day_fare_min);
		SetFont.setNeoSansMedium(BookingCabDetailsActivity.this, tv_cab_day_fare_per_km);
		SetFont.setNeoSansMedium(BookingCabDetailsActivity.this, tv_cab_day_fare_first_3km);
		SetFont.setNeoSansRegular(BookingCabDetailsActivity.this, tv_cab_wt_fare_unit);
		SetFont.setNeoSansRegular(BookingCabDetailsActivity.this, tv_cab_wt_first_2min);
		SetFont.setNeoSansRegular(BookingCabDetailsActivity.this, tv_cab_night_fare_unit);
		SetFont.setNeoSansRegular(BookingCabDetailsActivity.this, tv_cab_day_fare_unit);
		SetFont.setNeoSansRegular(BookingCabDetailsActivity.this, tv_cab_night_first_3km);
		SetFont.setNeoSansRegular(BookingCabDetailsActivity.this, tv_day_fare_min_text);
		SetFont.setNeoSansRegular(BookingCabDetailsActivity.this, tv_night_fare_min_text);
		SetFont.setNeoSansRegular(BookingCabDetailsActivity.this, tv_cab_day_first_3km);
		SetFont.setNeoSansMedium(BookingCabDetailsActivity.this, fare_details_close);
		SetFont.setNeoSansRegular(BookingCabDetailsActivity.this, day_fare_title);
		SetFont.setNeoSansRegular(BookingCabDetailsActivity.this, night_fare_title);
		SetFont.setNeoSansRegular(BookingCabDetailsActivity.this, minimum_fare_title);
		SetFont.setNeoSansRegular(BookingCabDetailsActivity.this, booking_fee_title);
		SetFont.setNeoSansRegular(BookingCabDetailsActivity.this, tv_waitTimeText);

		// The numeric image ID is turned into a string by concatenation with an empty string, and
		// the progress bar is handed to FileManager alongside the target view.
		FileManager.setImage("" + cab.getImageID(), this, cabImage, progress);
		// Category name and model are upper-cased with the device's default locale.
		cabCategoryName.setText(cab.getDisplayCategoryName().toUpperCase());
		cabModel.setText(cab.getCabModel().toUpperCase());
		
		// A null or zero booking fee hides the whole booking-charges row; otherwise it shows as
		// currency, a space, then the formatted amount.
		if(cab.getFee() != null && cab.getFee().signum() != 0)
			booking_fee.setText(cab.getCurrency() + " " + DecimalFormating.getStringFormatted(cab.getFee()));
		else
			bookingCharges.setVisibility(View.GONE);
			
		// Mode 2 shows a single day and night rate text instead of the detailed fare layouts
		if (cab.getShowTotalFare() == 2) {
			cabDetailDayFareLayout.setVisibility(View.GONE);
			cabDetailNightFareLayout.setVisibility(View.GONE);
			dayRate.setVisibility(View.VISIBLE);
			nightRate.setVisibility(View.VISIBLE);
			
			// Label placed before the initial fee on the second line of both compact rate texts.
			String minText = getResources().getString(R.string.min_fare);

			// Two lines per rate: the per-KM cost, then the min-fare label followed by the initial
			// fee. With currency AED, the day text reads "AED <perKmCostDay>/KM", a newline, then
			// "<min_fare> AED <initialFeeDay>". The "/KM" suffix is fixed and does not follow the
			// cab's distance unit.
			dayRate.setText(cab.getCurrency() + " " + DecimalFormating.getStringFormatted(cab.getPerKmCostDay()) // Daily
					+ "/KM" + "\n" + minText + " "
					+ cab.getCurrency() + " "
					+ DecimalFormating.getStringFormatted(cab.getInitialFeeDay()));

			nightRate
					.setText(cab.getCurrency()
							+ " "
							+ DecimalFormating
									.getStringFormatted(cab.getPerKmCostNight())
							+ "/KM" + "\n" + minText + " "+ 
							cab.getCurrency() + " "
							+ DecimalFormating.getStringFormatted(cab.getInitialFeeNight()));

		} else {
			// Detailed mode: the fare layouts are shown and the two compact texts are hidden, the
			// reverse of mode 2.
			cabDetailDayFareLayout.setVisibility(View.VISIBLE);
			cabDetailNightFareLayout.setVisibility(View.VISIBLE);
			dayRate.setVisibility(View.GONE);
			nightRate.setVisibility(View.GONE);			
			
			tv_cab_day_fare_first_3km.setText(cab.getCurrency() + " " + DecimalFormating.getStringFormatted(cab.getInitialFeeDay() ));
			// A non-zero minimum distance labels the initial fee with that distance; zero labels
			// it as a flag-down fee instead. This block writes both the day and night labels, and
			// the night block below writes them again with the same text.
			if(cab.getMinimum() != 0){
				String days = cab.getDays();
				if(days == null){
					// Arabic locale with a KM unit swaps the raw unit for the localized km string;
					// any other pair shows the unit as given, e.g. "<first> 3 MILES".
					if( (Locale.getDefault().getLanguage().equals("ar")) && cab.getDistanceUnit().equalsIgnoreCase("KM") ){
						tv_cab_day_first_3km.setText(getString(R.string.first)+ " " + cab.getMinimum() + " " + getString(R.string.km));
						tv_cab_night_first_3km.setText(getString(R.string.first)+ " " + cab.getMinimum() + " " + getString(R.string.km));
					}else{
						tv_cab_day_first_3km.setText(getString(R.string.first)+ " " + cab.getMinimum() + " " + cab.getDistanceUnit());
						tv_cab_night_first_3km.setText(getString(R.string.first)+ " " + cab.getMinimum() + " " + cab.getDistanceUnit());
					}
				}else{
					// When a day count is present the label reads distance@days. For example,
					// minimum 3, unit KM and days "1" in English gives "3 KM@1 DAY". Any
					// non-English locale uses the localized days string whatever the count.
					String dayString = "DAYS";
					if(days.equals("1")){
						dayString = "DAY";
					}
					if(!Locale.getDefault().getLanguage().equals("en")){
						dayString = getString(R.string.days);
					}
					tv_cab_day_first_3km.setText(cab.getMinimum() + " " + cab.getDistanceUnit() + "@" + days + " " + dayString);
					tv_cab_night_first_3km.setText(cab.getMinimum() + " " + cab.getDistanceUnit() + "@" + days + " " + dayString);
				}
			}else{
				// Only the day label gets the flag-down text here; the night block sets its own.
				tv_cab_day_first_3km.setText(getString(R.string.flag_down));
			}
			tv_cab_day_fare_per_km .setText(cab.getCurrency() + " " + DecimalFormating.getStringFormatted(cab.getPerKmCostDay()));
			// Same Arabic/KM substitution as above, applied to the unit for distance after the
			// initial stretch.
			if( (Locale.getDefault().getLanguage().equals("ar")) && cab.getSubsequentDistUnit().equalsIgnoreCase("KM") ){
				tv_cab_day_fare_unit.setText(getString(R.string.per_km));
			}else{
				tv_cab_day_fare_unit.setText(getString(R.string.per)+ " " +  cab.getSubsequentDistUnit());
			}
			// The third day row has three possible states. A non-zero per-minute hire fare is
			// shown with a per-minute label. Otherwise the day minimum fare is shown. If neither
			// applies, the row is hidden. The minimum-fare test uses intValue, which truncates, so
			// a minimum of 0.75 counts as zero and hides the row.
			if(cab.getHireTimeFareDay() != null && cab.getHireTimeFareDay().signum() != 0){
				tv_cab_day_fare_min .setText(cab.getCurrency() + " " + DecimalFormating.getStringFormatted(cab.getHireTimeFareDay()) );
				tv_day_fare_min_text.setText(R.string.per_min);
			}else{
				if(cab.getMinFareDay().intValue() != 0){
					tv_cab_day_fare_min .setText(cab.getCurrency() + " " + DecimalFormating.getStringFormatted(cab.getMinFareDay()) );
				}else{
					cab_day_fare_min.setVisibility(View.GONE);
				}
			}
			
			
			// Night side mirrors the day side field for field, using the night amounts.
			tv_cab_night_fare_first_3km.setText(cab.getCurrency() + " " + DecimalFormating.getStringFormatted(cab.getInitialFeeNight() ));
			if(cab.getMinimum() != 0){
				String days = cab.getDays();
				if(days == null){
					if( (Locale.getDefault().getLanguage().equals("ar")) && cab.getDistanceUnit().equalsIgnoreCase("KM") ){
						tv_cab_day_first_3km.setText(getString(R.string.first)+ " " + cab.getMinimum() + " " + getString(R.string.km));
						tv_cab_night_first_3km.setText(getString(R.string.first)+ " " + cab.getMinimum() + " " + getString(R.string.km));
					}else{
						tv_cab_day_first_3km.setText(getString(R.string.first)+ " " + cab.getMinimum() + " " + cab.getDistanceUnit());
						tv_cab_night_first_3km.setText(getString(R.string.first)+ " " + cab.getMinimum() + " " + cab.getDistanceUnit());
					}
				}else{
					String dayString = "DAYS";
					if(days.equals("1")){
						dayString = "DAY";
					}
					if(!Locale.getDefault().getLanguage().equals("en")){
						dayString = getString(R.string.days);
					}
					tv_cab_day_first_3km.setText(cab.getMinimum() + " " + cab.getDistanceUnit() + "@" + days + " " + dayString);
					tv_cab_night_first_3km.setText(cab.getMinimum() + " " + cab.getDistanceUnit() + "@" + days + " " + dayString);
				}
			}else{
				// Sets the flag-down text from the resource ID directly, unlike the day side,
				// which resolves the string first.
				tv_cab_night_first_3km.setText(R.string.flag_down);
			}
			tv_cab_night_fare_per_km .setText(cab.getCurrency() + " " + DecimalFormating.getStringFormatted(cab.getPerKmCostNight()) );
			if( (Locale.getDefault().getLanguage().equals("ar")) && cab.getSubsequentDistUnit().equalsIgnoreCase("KM") ){
				tv_cab_night_fare_unit.setText(getString(R.string.per_km));
			}else{
				tv_cab_night_fare_unit.setText(getString(R.string.per)+ " " + cab.getSubsequentDistUnit());
			}
			// Same three-state choice as the day side: night hire fare per minute, else night
			// minimum fare, else the row is hidden.
			if(cab.getHireTimeFareNight() != null && cab.getHireTimeFareNight().signum() != 0){
				tv_cab_night_fare_min .setText(cab.getCurrency() + " " + DecimalFormating.getStringFormatted(cab.getHireTimeFareNight()) );
				tv_night_fare_min_text.setText(R.string.per_min);
			}else{
				if(cab.getMinFareNight().intValue() != 0){
				tv_cab_night_fare_min .setText(cab.getCurrency() + " " + DecimalFormating.getStringFormatted(cab.getMinFareNight()) );
				}else{
					cab_night_fare_min.setVisibility(View.GONE);
				}
			}
			
		}
			
		// The driver-charges section appears when either minimum fare has a non-zero integer part.
		// When shown, it prints both the day and night minimums, so one of them may read as zero.
		// For example, day 50 and night 0 still shows the section.
		if((cab.getMinFareDay() != null && cab.getMinFareDay().intValue() != 0) || (cab.getMinFareNight() != null && cab.getMinFareNight().intValue() != 0)){
			driverChargesLayout.setVisibility(View.VISIBLE);
			minDayFare.setText(cab.getCurrency() + " " + DecimalFormating.getStringFormatted(cab.getMinFareDay()));
			minNightFare.setText(cab.getCurrency() + " " + DecimalFormating.getStringFormatted(cab.getMinFareNight()));
		}else{
			driverChargesLayout.setVisibility(View.GONE);
		}
		
		// A non-zero wait fare shows the wait-time rows. The optional initial wait charge gets its
		// own pair of fields, which are hidden when that charge is null or zero.
		if(cab.getWaitTimeFare().signum() != 0){
			if(cab.getWaitTimeInitialFare() != null && cab.getWaitTimeInitialFare().signum() != 0){
				tv_cab_wt_fare_first_2min.setText(cab.getCurrency() + " " + DecimalFormating.getStringFormatted(cab.getWaitTimeInitialFare()));
				// Units MINS and SEC, in any case, map to localized words. Any other unit is
				// printed as given. The count always comes from getWaitTimeInitialMinutes, even
				// when the unit is seconds.
				if(cab.getWaitTimeInitialUnit().equalsIgnoreCase("MINS")){
					tv_cab_wt_first_2min.setText(getString(R.string.first) + " " + cab.getWaitTimeInitialMinutes() + " " + getString(R.string.minutes));
				}else if(cab.getWaitTimeInitialUnit().equalsIgnoreCase("SEC")){
					tv_cab_wt_first_2min.setText(getString(R.string.first) + " " + cab.getWaitTimeInitialMinutes() + " " + getString(R.string.seconds_s ));
				}else{
					tv_cab_wt_first_2min.setText(getString(R.string.first) + " " + cab.getWaitTimeInitialMinutes() + " " + cab.getWaitTimeInitialUnit());
				}
			}else{
				tv_cab_wt_fare_first_2min.setVisibility(View.GONE);
				tv_cab_wt_first_2min.setVisibility(View.GONE);
			}
			// The recurring wait charge is labelled "for <n> <unit>", with the same unit mapping
			// as the initial charge and the count taken from getWaitTimeMinutes.
			tv_cab_wt_fare_per_min.setText(cab.getCurrency() + " " + DecimalFormating.getStringFormatted(cab.getWaitTimeFare()));
			if(cab.getWaitTimeUnit().equalsIgnoreCase("MINS")){
				tv_cab_wt_fare_unit.setText(getString(R.string.for_s) + " " + cab.getWaitTimeMinutes() +" " + getString(R.string.minutes));
			}else if(cab.getWaitTimeUnit().equalsIgnoreCase("SEC")){
				tv_cab_wt_fare_unit.setText(getString(R.string.for_s) + " " + cab.getWaitTimeMinutes() +" " + getString(R.string.seconds_s));
			}else{
				tv_cab_wt_fare_unit.setText(getString(R.string.for_s) + " " + cab.getWaitTimeMinutes() +" " + cab.getWaitTimeUnit());
			}
			}else{
				// Reached when the wait fare is zero. The wait section stays only if the day hire
				// fare is non-zero and the wait fare has a non-zero integer part; in every other
				// case the whole section is hidden.
				if(cab.getHireTimeFareDay() != null && cab.getHireTimeFareDay().signum() != 0){
					if(cab.getWaitTimeFare() != null && cab.getWaitTimeFare().intValue() != 0){
						tv_cab_wt_fare_first_2min.setVisibility(View.GONE);
						tv_cab_wt_first_2min.setVisibility(View.GONE);
						tv_cab_wt_fare_unit.setVisibility(View.GONE);
						tv_cab_wt_fare_per_min.setText(cab.getCurrency() + " " + DecimalFormating.getStringFormatted(cab.getWaitTimeFare()));
					}else{
						waitTimeCharges.setVisibility(View.GONE);
					}
				}else{
					waitTimeCharges.setVisibility(View.GONE);
				}
		}
		
		// The close area only finishes the activity and returns nothing to the caller.
		findViewById(R.id.closeLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
}
