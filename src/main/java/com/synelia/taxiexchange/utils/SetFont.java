/*
 * Sets a TextView's typeface to one of several bundled font files. Each method differs only in the
 * asset path it loads from the app's assets folder. Every call reads and builds a fresh Typeface
 * from the asset, with no caching between calls, so calling these while binding many views repeats
 * the same file load each time. TypefaceMap offers a cached path for the NeoSansPro files.
 */
package com.synelia.taxiexchange.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class SetFont {

    /**
     * The three Roboto variants load condensed TrueType files. The path must match the asset name
     * exactly, including the dots in the file name, or createFromAsset fails.
     */
    public static void setRobotoRegular(Context context, TextView textView) {
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/roboto-condensed.regular.ttf");
        textView.setTypeface(type);
    }

    public static void setRobotoBold(Context context, TextView textView) {
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/roboto-condensed.bold.ttf");
        textView.setTypeface(type);
    }

    public static void setRobotoLight(Context context, TextView textView) {
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/roboto-condensed.light.ttf");
        textView.setTypeface(type);
    }

    /**
     * The NeoSansPro methods load the same four .ttf paths that TypefaceMap.Font names. Routing
     * them through TypefaceMap would reuse one loaded Typeface instead of reading the file again.
     */
    public static void setNeoSansProRegular(Context context, TextView textView) {
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/NeoSansPro-Regular.ttf");
        textView.setTypeface(type);
    }

    public static void setNeoSansProLight(Context context, TextView textView) {
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/NeoSansPro-Light.ttf");
        textView.setTypeface(type);
    }

    public static void setNeoSansProMedium(Context context, TextView textView) {
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/NeoSansPro-Medium.ttf");
        textView.setTypeface(type);
    }

    public static void setNeoSansProBold(Context context, TextView textView) {
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/NeoSansPro-Bold.ttf");
        textView.setTypeface(type);
    }

    /**
     * This is the same asset that AutoCompleteAddressWidget loads through TypefaceMap for its
     * address field.
     */
    public static void setNeoSansCyrRegular(Context context, TextView textView) {
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/NeoSansCyr-Regular.ttf");
        textView.setTypeface(type);
    }

    /**
     * The plain NeoSans family is loaded from .otf files rather than .ttf files, unlike the Pro
     * variants above.
     */
    public static void setNeoSansBold(Context context, TextView textView) {
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/NeoSans-Bold.otf");
        textView.setTypeface(type);
    }

    public static void setNeoSansLight(Context context, TextView textView) {
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/NeoSans-Light.otf");
        textView.setTypeface(type);
    }

    /**
     * The regular weight has no weight suffix in its file name, unlike the other NeoSans files.
     */
    public static void setNeoSansRegular(Context context, TextView textView) {
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/NeoSans.otf");
        textView.setTypeface(type);
    }

    public static void setNeoSansMedium(Context context, TextView textView) {
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/NeoSans-Medium.otf");
        textView.setTypeface(type);
    }

    public static void setNeoSansStdRegular(Context context, TextView textView) {
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/NeoSansStd-Regular.otf");
        textView.setTypeface(type);
    }

}
