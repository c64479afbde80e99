/*
 * Frame layout base class: subclasses inflate their content with inflateView and then receive
 * RoboGuice member injection. The four constructors only forward to FrameLayout.
 */
package com.synelia.taxiexchange.widgets.roboguice;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import roboguice.RoboGuice;

public class RoboFrameLayout extends FrameLayout {
    public RoboFrameLayout(Context context) {
        super(context);
    }

    public RoboFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoboFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoboFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Injection runs after inflation. It is skipped in edit mode, when layout preview tools render
     * the view rather than a running app.
     */
    protected void inflateView(Context context, int resId, ViewGroup viewGroup) {
        inflate(context, resId, viewGroup);
        if (!this.isInEditMode()){
            RoboGuice.injectMembers(context,this);
        }
    }
}
