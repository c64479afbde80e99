/*
 * Calendar screen for picking holiday dates. It starts from a "holidays" list of yyyy-MM-dd
 * strings in the intent, marks those dates, and adds each tapped date to both the marked set and
 * the string list, skipping strings already in the list. The mark button returns the full list
 * under "holidays" with RESULT_OK and closes the screen.
 */
package com.synelia.taxiexchange.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.inject.Inject;
import com.synelia.taxiexchange.R;
import com.synelia.taxiexchange.utils.SetFont;
import com.synelia.taxiexchange.widgets.CustomCalendarView;
import com.synelia.taxiexchange.widgets.HeaderWidget;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.monthly_bookings_days)
public class SettingsDaysActivity extends BaseActivity implements View.OnClickListener{

    @InjectView(R.id.header)
    private HeaderWidget headerWidget;

    @InjectView(R.id.holidays_mark)
    private TextView holidaysMark;

    @Inject
    private PreferencesStorage preferencesStorage;

    /**
     * The dates passed in plus those tapped on this screen, each once.
     */
    ArrayList<String> holidaysList = new ArrayList<>(); // to send
    /**
     * Replaced in onCreate by the caller's "holidays" extra, which is expected to be present.
     */
    ArrayList<String> preholidays = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        headerWidget.initialize(this,preferencesStorage, "single_mode", true, new ArrayList<String>
                (Arrays.asList(getResources().getString(R.string.select_holidays))), null, null);

        holidaysList = new ArrayList<String>();
        preholidays = new ArrayList<String>();

        preholidays = getIntent().getStringArrayListExtra("holidays");
        // The list starts as a copy of the caller's dates, so the result includes them even if
        // none are tapped again.
        holidaysList.addAll(preholidays);


        holidaysMark.setOnClickListener(this);

        SetFont.setNeoSansCyrRegular(this, holidaysMark);

        final HashSet<Date> events = new HashSet<Date>();
        // Both names point to the same HashSet, not a copy.
        final HashSet<Date> preDates = events;
        final CustomCalendarView cv = (CustomCalendarView)findViewById(R.id.calendar_view);
        cv.removeMovingButton();
        // The first draw marks no dates. The seeded dates are drawn at the end of onCreate.
        cv.updateCalendar(null);
        cv.setEventHandler(new CustomCalendarView.EventHandler() {
            @Override
            public void onClickCell(Date date) {
                // This value is replaced right away by the explicit yyyy-MM-dd pattern, which
                // matches the format convert parses.
                DateFormat fmtOut = SimpleDateFormat.getDateInstance();
                fmtOut = new SimpleDateFormat("yyyy-MM-dd");
                String holidays = fmtOut.format(date);

                // The string check keeps each day once in the list. The Date set removes equal
                // Dates by itself.
                if (!holidaysList.contains(holidays)) {
                    holidaysList.add(holidays);
                }

                events.add(date);
                // Redraws with every marked date so far, seeded and tapped.
                cv.updateCalendar(events);


            }
        });

        // Marks the dates passed in by the caller; they stay marked when a tap redraws the calendar.
        for (int i=0; i<preholidays.size(); i++){
            preDates.add(convert(preholidays.get(i)));
        }

        cv.updateCalendar(preDates);

    }

    /**
     * Parses a yyyy-MM-dd string. On a parse failure it prints the stack trace and returns null.
     */
    private Date convert(String dateString) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date convertedDate = null;
        try {
            convertedDate = formatter.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return convertedDate;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.holidays_mark:

                // Returns the whole list, earlier and newly tapped dates, with RESULT_OK.
                Intent intent = new Intent();
                // Sends back the seeded dates plus the newly tapped ones. Tapping again does not
                // remove a date.
                intent.putStringArrayListExtra("holidays",holidaysList);
                setResult(RESULT_OK, intent);

                finish();

                break;
        }
    }




}
