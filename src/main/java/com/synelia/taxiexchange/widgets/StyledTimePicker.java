package com.synelia.taxiexchange.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

/**
 * Time picker of the calendar screen (only the type is used).
 */
public class StyledTimePicker extends TimePicker {

    public StyledTimePicker(Context context) {
        super(context);
    }

    public StyledTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
