package com.synelia.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps the map view and reports the user dragging it, leaving the events to the map.
 */
public class MapWrapperLayout extends FrameLayout {

	public interface OnMapDragListener {
		void onDrag(MotionEvent event);
	}

	private OnMapDragListener onMapDragListener;

	public MapWrapperLayout(Context context) {
		super(context);
	}

	public void setOnMapDragListener(OnMapDragListener onMapDragListener) {
		this.onMapDragListener = onMapDragListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (onMapDragListener != null && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			onMapDragListener.onDrag(event);
		}
		return super.dispatchTouchEvent(event);
	}
}
