/*
 * Lets the user pick a pickup date on a calendar and a time from three wheels (hour 01–12,
 * quarter-hour minute, AM/PM). It returns the combined timestamp through an activity result. The
 * date part lives in datepicker_time and is set in onCreate and on each cell tap. pickuptime, the
 * layout's button handler, adds the wheel time in timepicker_time and accepts the result only if
 * it is not in the past.
 */
package com.synelia.taxiexchange.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.utils.SetFont;
import com.synelia.taxiexchange.widgets.CustomCalendarView;
import com.synelia.taxiexchange.widgets.StyledTimePicker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;

/**
 * Calendar Picker Pixi
 * 
 */
public class NewCalendarAcitivity extends Activity {

	/**
	 * Result extra key: the chosen pickup moment in epoch milliseconds.
	 */
	static final public String TAG_SELECTED_TIME = "selectedTime";// Calendar return
																	// time
	static final public String TAG_TODAY = "today";
	private Button calendarSelectedResult;

	/**
	 * Sent under TAG_TODAY. It becomes true when the chosen moment falls on the current calendar
	 * day.
	 */
	private boolean isToday = true;

	/**
	 * Date part in milliseconds; the time of day is added later from the wheels.
	 */
	long datepicker_time;
	/**
	 * Time of day from the wheels, in milliseconds after the date part.
	 */
	long timepicker_time;

	/**
	 * Time of day captured when the screen opened; cell taps subtract it from the tapped date.
	 */
	int hour;
	int minite;
	int second;

	NumberPicker np1;
	NumberPicker np2;
	NumberPicker np3;

	private StyledTimePicker timePicker1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_newcalendar);

		calendarSelectedResult = (Button) findViewById(R.id.calendar_selected_result);
		SetFont.setNeoSansMedium(this, calendarSelectedResult);

		np1 = (NumberPicker) findViewById(R.id.numberPicker1);
		np2 = (NumberPicker) findViewById(R.id.numberPicker2);
		np3 = (NumberPicker) findViewById(R.id.numberPicker3);

		// Wheel index i shows hour i+1, so index 11 is "12"; minute index m means m×15 minutes.
		final String[] stringHoursArray = { "01", "02", "03", "04", "05", "06",
				"07", "08", "09", "10", "11", "12" };
		final String[] stringMinutesArray = { "00", "15", "30", "45" };
		final String[] stringAmPmArray = { "AM", "PM" };

		np1.setMaxValue(stringHoursArray.length - 1);
		np1.setMinValue(0);
		np1.setDisplayedValues(stringHoursArray);

		np2.setMaxValue(stringMinutesArray.length - 1);
		np2.setMinValue(0);
		np2.setDisplayedValues(stringMinutesArray);

		np3.setMaxValue(stringAmPmArray.length - 1);
		np3.setMinValue(0);
		np3.setDisplayedValues(stringAmPmArray);

		// Only the hour and minute wheels wrap; AM/PM stops at its ends.
		np1.setWrapSelectorWheel(true);
		np2.setWrapSelectorWheel(true);

		Date today = new Date(System.currentTimeMillis());

		hour = today.getHours();
		minite = today.getMinutes();
		second = today.getSeconds();

		// Strips the current time of day. At 14:30:20 it subtracts (50400+1800+20)×1000 =
		// 52,220,000 ms, leaving local midnight plus the leftover milliseconds.
		datepicker_time = today.getTime() - ((hour * 60 * 60) + (minite * 60) + second) * 1000;

		final HashSet<Date> events = new HashSet<Date>();

		final CustomCalendarView cv = (CustomCalendarView) this.findViewById(R.id.calendar_view);
		// Draws the calendar with no highlighted date.
		cv.updateCalendar(null);

		cv.setEventHandler(new CustomCalendarView.EventHandler() {
			@Override
			public void onClickCell(Date date){
				SimpleDateFormat.getDateInstance();
				// Applies the same time-of-day offset captured in onCreate to the tapped date's
				// timestamp, then highlights only that date.
				datepicker_time= date.getTime() - ((NewCalendarAcitivity.this.hour * 60 * 60) + (NewCalendarAcitivity.this.minite * 60) + NewCalendarAcitivity.this.second) * 1000;
				events.clear();
				events.add(date);
				cv.updateCalendar(events);
			}

		});

	}

	public void pickuptime(View v) {

		if (np3.getValue() == 0) {

			// "12 AM" is midnight, so only the quarter-hours count. Index 6 ("07") with minute
			// index 2 gives 7h + 30min = 27,000,000 ms.
			if(np1.getValue() == 11){
				timepicker_time = np2.getValue() * 15 * 60 *1000;
			}else{
				timepicker_time =  (np1.getValue() + 1) * 60 * 60 *1000 + np2.getValue() * 15 * 60 *1000;
			}

		} else if (np3.getValue() == 1) {

			if(np1.getValue() == 11){
				// 12 PM is noon
				timepicker_time = 12 * 60 * 60 *1000 + np2.getValue() * 15 * 60 *1000;
			}else{
				// PM adds 12 hours: "07 PM" is index 6, so (6+12+1) = 19 hours = 68,400,000 ms.
				timepicker_time = (np1.getValue() + 12 + 1) * 60 * 60 *1000 + np2.getValue() * 15 * 60 *1000;
			}

		}

		Date today = new Date(System.currentTimeMillis());

		Date Calendar_time = new Date(datepicker_time + timepicker_time);

		// Compares day, month and year with now to set the today flag.
		if (Calendar_time.getDate() == today.getDate()
				&& Calendar_time.getMonth() == today.getMonth()
				&& Calendar_time.getYear() == today.getYear()) {
			isToday = true;
		} else {
			isToday = false;
		}

		// Times earlier than the current moment are refused with a toast and the screen stays
		// open; otherwise result code 1 carries the timestamp and flag.
		if (datepicker_time + timepicker_time >= System.currentTimeMillis()) {
			Intent data = new android.content.Intent();
			data.putExtra(TAG_SELECTED_TIME, datepicker_time + timepicker_time);
			data.putExtra(TAG_TODAY, isToday);
			setResult(1, data);
			finish();
		} else {
			Toast.makeText(NewCalendarAcitivity.this,
					"Please check the time setting again.", Toast.LENGTH_SHORT)
					.show();
		}

	}
}
