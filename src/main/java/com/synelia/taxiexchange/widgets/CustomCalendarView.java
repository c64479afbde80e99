package com.synelia.taxiexchange.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synelia.taxiexchange.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Month grid: a title with buttons to move to the previous or next month, a row of week day names
 * and six weeks of day cells. The days in the set last passed to updateCalendar are marked. A tap
 * on a day goes to the EventHandler, which decides what is marked by calling updateCalendar again.
 * The grid stays empty until the first updateCalendar.
 */
public class CustomCalendarView extends LinearLayout {

    public interface EventHandler {
        void onClickCell(Date date);
    }

    private static final int WEEKS = 6;
    private static final SimpleDateFormat DAY_KEY = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * The month shown, taken at the first updateCalendar: after NewCalendarAcitivity has read the
     * time of day it takes off a picked cell again. It keeps its time of day, so every cell's Date
     * carries it too, and that subtraction never lands before the picked day's start.
     */
    private Calendar currentDate;
    private final TextView[] cells = new TextView[WEEKS * 7];
    private final Date[] cellDates = new Date[WEEKS * 7];
    private HashSet<Date> events;
    private EventHandler eventHandler;
    private Button prevButton;
    private Button nextButton;
    private TextView monthTitle;

    public CustomCalendarView(Context context) {
        super(context);
        init();
    }

    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(getContext());
        header.setGravity(Gravity.CENTER_VERTICAL);
        prevButton = new Button(getContext());
        prevButton.setText("<");
        monthTitle = new TextView(getContext());
        monthTitle.setGravity(Gravity.CENTER);
        monthTitle.setTextColor(Color.BLACK);
        monthTitle.setTypeface(Typeface.DEFAULT_BOLD);
        nextButton = new Button(getContext());
        nextButton.setText(">");
        header.addView(prevButton);
        header.addView(monthTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(nextButton);
        addView(header);

        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDate.add(Calendar.MONTH, -1);
                updateCalendar(events);
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDate.add(Calendar.MONTH, 1);
                updateCalendar(events);
            }
        });

        String[] dayNames = new DateFormatSymbols().getShortWeekdays();
        LinearLayout namesRow = newRow();
        for (int i = 0; i < 7; i++) {
            TextView name = newCell();
            name.setText(dayNames[(Calendar.getInstance().getFirstDayOfWeek() - 1 + i) % 7 + 1]);
            namesRow.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }

        OnClickListener cellClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventHandler != null) {
                    eventHandler.onClickCell(cellDates[(Integer) v.getTag()]);
                }
            }
        };
        for (int week = 0; week < WEEKS; week++) {
            LinearLayout row = newRow();
            for (int day = 0; day < 7; day++) {
                int index = week * 7 + day;
                cells[index] = newCell();
                cells[index].setTag(index);
                cells[index].setOnClickListener(cellClick);
                row.addView(cells[index], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
        }
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView newCell() {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 12, 0, 12);
        return cell;
    }

    /**
     * Hides the previous/next month buttons, so only the current month can be picked.
     */
    public void removeMovingButton() {
        prevButton.setVisibility(GONE);
        nextButton.setVisibility(GONE);
    }

    public void setEventHandler(EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * Redraws the shown month and marks the days of events (null marks none). Days are compared by
     * date only, whatever their time of day.
     */
    public void updateCalendar(HashSet<Date> events) {
        if (currentDate == null) {
            currentDate = Calendar.getInstance();
        }
        this.events = events;
        Set<String> marked = new HashSet<String>();
        if (events != null) {
            for (Date event : events) {
                if (event != null) {
                    marked.add(DAY_KEY.format(event));
                }
            }
        }
        String today = DAY_KEY.format(new Date());
        monthTitle.setText(new SimpleDateFormat("MMMM yyyy").format(currentDate.getTime()));

        Calendar calendar = (Calendar) currentDate.clone();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int offset = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -offset);
        int month = currentDate.get(Calendar.MONTH);
        for (int i = 0; i < cells.length; i++) {
            Date date = calendar.getTime();
            String key = DAY_KEY.format(date);
            TextView cell = cells[i];
            cellDates[i] = date;
            cell.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
            cell.setTypeface(key.equals(today) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            if (marked.contains(key)) {
                cell.setBackgroundColor(getResources().getColor(R.color.mess_title_orange));
                cell.setTextColor(Color.WHITE);
            } else {
                cell.setBackgroundColor(Color.TRANSPARENT);
                cell.setTextColor(calendar.get(Calendar.MONTH) == month ? Color.BLACK
                        : getResources().getColor(R.color.mess_title_gray));
            }
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
    }
}
