/*
 * Abstract linear layout base class: subclasses inflate their content with inflateView and then
 * receive RoboGuice member injection. The four constructors only forward to LinearLayout.
 */
package com.synelia.taxiexchange.widgets.roboguice;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import roboguice.RoboGuice;

public abstract class RoboLinearLayout extends LinearLayout {
    public RoboLinearLayout(Context context) {
        super(context);
    }

    public RoboLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoboLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoboLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Injection runs only after the resource is inflated. It is skipped in edit mode, when layout
     * preview tools render the view.
     */
    protected void inflateView(Context context, int resId, ViewGroup viewGroup) {
        inflate(context, resId, viewGroup);
        if (!isInEditMode()){
            RoboGuice.injectMembers(context,this);
        }
    }
}
