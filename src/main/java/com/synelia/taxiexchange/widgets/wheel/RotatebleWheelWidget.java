package com.synelia.taxiexchange.widgets.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Cab type wheel (only the type is used, by an unused field of BottomRecConfirmFragment).
 */
public class RotatebleWheelWidget extends View {

    public RotatebleWheelWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
