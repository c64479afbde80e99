/*
 * Turns a layout into a marker bitmap. createBitmapFromView inflates it without a parent and sets
 * the text on the first TextView that findFirstTextView finds depth-first. It then measures, lays
 * out and draws the view by hand, since the view never joins a window.
 */
package com.synelia.taxiexchange.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Helpers for drawing map markers.
 */
public class MapUtils {

    /**
     * Inflates the layout, puts the text into its first TextView, measures it at its own size and
     * draws it into a new bitmap.
     */
    public static Bitmap createBitmapFromView(Context context, int layoutRes, String text) {
        // With a null parent, the root's layout_width and layout_height are not applied.
        View view = LayoutInflater.from(context).inflate(layoutRes, null);
        TextView textView = findFirstTextView(view);
        if (textView != null) {
            textView.setText(text);
        }
        // UNSPECIFIED lets the view take its natural size in both directions.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        // createBitmap rejects a zero width or height, so a view that measures 0x0 yields a 1x1
        // bitmap.
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        // Layout is required before draw, or the children have no positions.
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static TextView findFirstTextView(View view) {
        // Pre-order search: for a root holding an ImageView, then a FrameLayout with TextView A,
        // then TextView B, A is returned. Buttons and EditTexts count too, as they extend
        // TextView.
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findFirstTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // With no TextView in the layout, the text is not shown and the bitmap is drawn as
        // inflated.
        return null;
    }
}
