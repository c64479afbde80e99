/*
 * Frame layout that calls the callback on ACTION_DOWN and ACTION_UP and then dispatches every
 * event as usual.
 */
package com.synelia.map;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps the map view and reports touches going down and up, leaving the events to the map.
 */
public class TouchableWrapper extends FrameLayout {

    private final UpdateMapAfterTouchEvent updateMapAfterTouchEvent;

    public TouchableWrapper(Context context, UpdateMapAfterTouchEvent updateMapAfterTouchEvent) {
        super(context);
        this.updateMapAfterTouchEvent = updateMapAfterTouchEvent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // getAction is compared whole, so pointer actions of a second finger, which carry an
        // index, match neither case and are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                updateMapAfterTouchEvent.onActionDown();
                break;
            case MotionEvent.ACTION_UP:
                updateMapAfterTouchEvent.onActionUp();
                break;
        }
        // Returns the normal dispatch result, so the map consumes events as it would without the
        // wrapper.
        return super.dispatchTouchEvent(event);
    }
}
