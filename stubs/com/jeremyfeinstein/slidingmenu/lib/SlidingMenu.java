// Stand-in for the SlidingMenu library: a plain overlay instead of a sliding one. attachToActivity
// puts it over the whole window (in the window's decor view), so the menu's views can be found
// through the window; toggle() shows or hides the menu at its side. No drag gestures, no
// animation. A tap outside the shown menu hides it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int SLIDING_WINDOW = 0;

    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private float behindScrollScale;
    private Activity activity;
    private View menu;

    public SlidingMenu(Context context) {
        super(context);
        setBackgroundColor(0x66000000);
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMenuShowing()) {
                    toggle();
                }
            }
        });
    }

    public void setMode(int mode) {
        this.mode = mode;
        layoutMenu();
    }

    /** Kept only: there are no drag gestures. */
    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public void setBehindWidthRes(int dimenRes) {
        behindWidth = getResources().getDimensionPixelSize(dimenRes);
        layoutMenu();
    }

    /** Kept only: nothing slides. */
    public void setBehindScrollScale(float scale) {
        behindScrollScale = scale;
    }

    /** Lays this view over the activity's whole window. */
    public void attachToActivity(Activity activity, int slideStyle) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Inflates the menu layout (with the activity's theme once attached). */
    public void setMenu(int layoutRes) {
        if (menu != null) {
            removeView(menu);
        }
        Context context = activity != null ? activity : getContext();
        menu = LayoutInflater.from(context).inflate(layoutRes, this, false);
        menu.setClickable(true);
        addView(menu);
        layoutMenu();
    }

    public boolean isMenuShowing() {
        return getVisibility() == VISIBLE;
    }

    public void toggle() {
        setVisibility(isMenuShowing() ? GONE : VISIBLE);
        if (isMenuShowing()) {
            bringToFront();
        }
    }

    private void layoutMenu() {
        if (menu != null) {
            menu.setLayoutParams(new LayoutParams(behindWidth, ViewGroup.LayoutParams.MATCH_PARENT,
                    mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT));
        }
    }
}
