/*
 * Keeps one shared cache of Typefaces, keyed by asset path, and applies them to TextViews and
 * Buttons. Entries are held by weak references, so a Typeface no longer used by any view can be
 * collected. getTypeface reloads it from assets on the next request. The Font enum and the String
 * overloads both end in getTypeface, so every setter goes through the same cache.
 */
package com.synelia.taxiexchange.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Button;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class TypefaceMap {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static TypefaceMap instance = new TypefaceMap();

    /**
     * Values are weak, so an entry can outlive its Typeface. A present key does not mean a usable
     * font, and getTypeface checks for this.
     */
    private Map<String, WeakReference<Typeface>> typefaceMap = new HashMap<>();

    private TypefaceMap() {
    }

    @NonNull
    public static TypefaceMap getInstance() {
        return instance;
    }

    @NonNull
    public Typeface getTypeface(@NonNull Context context, @NonNull String path) {
        Typeface newTypeface;
        WeakReference<Typeface> typeface = typefaceMap.get(path);
        if (typeface != null && typeface.get() != null) {
            newTypeface = typeface.get();
        } else {
            newTypeface = Typeface.createFromAsset(context.getAssets(), path);
            typefaceMap.put(path, new WeakReference<>(newTypeface));
        }
        return newTypeface;
    }

    @Nullable
    public Typeface removeTypeface(@NonNull String path) {
        WeakReference<Typeface> typeface = typefaceMap.remove(path);
        if (typeface != null) {
            return typeface.get();
        } else {
            return null;
        }
    }

    public void setTypefaceToTextView(@NonNull TextView view, @NonNull Context context, @NonNull Font font) {
        setTypefaceToTextView(view, context, font.path);
    }

    public void setTypefaceToTextView(@NonNull TextView view, @NonNull Context context, @NonNull String path) {
        Typeface typeface = getTypeface(context, path);
        view.setTypeface(typeface);
    }

    public void setTypefaceToButton(@NonNull Button view, @NonNull Context context, @NonNull Font font) {
        setTypefaceToButton(view, context, font.path);
    }

    public void setTypefaceToButton(@NonNull Button view, @NonNull Context context, @NonNull String path) {
        Typeface typeface = getTypeface(context, path);
        view.setTypeface(typeface);
    }

    /**
     * Each constant carries the asset path that the Font overloads pass on to getTypeface.
     */
    public enum Font {
        NeoSansProRegular("fonts/NeoSansPro-Regular.ttf"), NeoSansProMedium("fonts/NeoSansPro-Medium.ttf"), NeoSansProLight("fonts/NeoSansPro-Light.ttf"), NeoSansProBold("fonts/NeoSansPro-Bold.ttf");

        final String path;

        Font(String path) {
            this.path = path;
        }
    }
}
